/*
 * Edits one of two shared contacts, chosen by the "contactKey" intent extra: App.guardianContact
 * or App.kidContact. specificCode picks the contact and calls loadContact, which fills the name
 * fields and the picture button and adds one inflated row per phone number and mail address. Each
 * row goes just before the last child of its container, and addPhone and addMail add empty rows
 * the same way. selectContactImage starts an image picker, and onActivityResult decodes the chosen
 * image into the contact's picture. saveContact reads every row back, replaces all numbers and
 * mails on the contact, saves it, and for the kid contact also calls Api.sendVCard.
 */
package de.garletix.KiOApp.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.App;
import de.garletix.KiOApp.R;
import de.garletix.KiOApp.Util.ThemeManager;
import de.garletix.KiOApp.Util.VCardContacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactEditorActivity extends AbstractKiOActivity{

	/**
	 * Request code that links the picker started in selectContactImage to its result in
	 * onActivityResult.
	 */
	private static final int PICK_PHOTO_FOR_AVATAR = 0;
	/**
	 * Holds the same object as App.guardianContact or App.kidContact, not a copy, so every setter
	 * here changes that shared object; a picked picture is set on it before saveContact runs.
	 */
	private VCardContacts contact;
	/**
	 * Set in loadContact and used later by addPhone and addMail. The last child of each container
	 * is its add button, and rows are always inserted before it.
	 */
	private LinearLayout phoneContainer, mailContainer;
	private Button deleteContactButton;
	private ThemeManager tm;
	
	@Override
	protected void setLayout(Bundle savedInstanceState) {
		tm = ThemeManager.getInstance(this);
		
		setContentView(tm.getView(this, R.layout.kids_activity_contact_editor));
		Button addPhoneNumberButton = (Button) findViewById(R.id.addPhoneNumberButton);
		addPhoneNumberButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		Button addEmailAdressButton = (Button) findViewById(R.id.addEmailAdressButton);
		addEmailAdressButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		Button removeContactButton = (Button) findViewById(R.id.removeContactButton);
		removeContactButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
	}

	@Override
	protected void specificCode(Bundle savedInstanceState) {
		deleteContactButton= (Button) findViewById(R.id.removeContactButton);
		// Only "KEY_GUARDIAN_VCARD" and "KEY_KID_VCARD" are accepted. The guardian contact shows
		// the delete button and the kid contact hides it.
		String contactKey = this.getIntent().getExtras().getString("contactKey", null);
		if("KEY_GUARDIAN_VCARD".equals(contactKey)){	//load guardian contact
			contact = App.guardianContact;
			deleteContactButton.setVisibility(View.VISIBLE);
		}else if("KEY_KID_VCARD".equals(contactKey)){//load kid contact
			contact = App.kidContact;
			deleteContactButton.setVisibility(View.INVISIBLE);
		}else{
			Log.e(this.getClass().getName(), "MISSING EXTRA:: @"+this.getIntent().getAction()+", contactKey");
			finish();
			return;
		}
		loadContact();
	}

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // A cancelled picker or another request code is ignored, and the current picture stays.
	    if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == RESULT_OK) {
	        if (data != null) {
	            try {
	                // Opens the chosen content URI, decodes it to a bitmap, stores it on the
	                // contact and shows it on the button. An IOException is only printed and
	                // leaves the picture as it was.
	                InputStream inputStream = this.getContentResolver().openInputStream(data.getData());
	                Bitmap imgBit = BitmapFactory.decodeStream(inputStream);
	                inputStream.close();
	                contact.setPicture(imgBit);
	                ImageButton imgBtn = (ImageButton) this.findViewById(R.id.contactImageButton);
	        		Drawable drawable = new BitmapDrawable(getResources(), imgBit);
	        		imgBtn.setImageDrawable(drawable);
	        		
	            } catch (IOException e) {
	                e.printStackTrace();
	            }  
	        }
	    }
	 }
	
	public void leftActionBtnClick(View v){
		this.onBackPressed();
	}
	
	public void selectContactImage(View v){
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PICK_PHOTO_FOR_AVATAR);
	}
	
	private void loadContact(){
		ImageButton imgBtn = (ImageButton) this.findViewById(R.id.contactImageButton);
		// Wraps the contact's stored bitmap so the image button shows the current picture.
		Drawable drawable = new BitmapDrawable(getResources(), contact.getPicture());
		imgBtn.setImageDrawable(drawable);
		
		//set names
		phoneContainer = (LinearLayout)this.findViewById(R.id.PhoneLinearLayout);
		mailContainer = (LinearLayout)this.findViewById(R.id.MailLinearLayout);
		EditText firstnameField = (EditText)this.findViewById(R.id.firstnameEditText);
		EditText lastnameField = (EditText)this.findViewById(R.id.lastnameEditText);
		lastnameField.setText(contact.getLastname());
		firstnameField.setText(contact.getFirstname());
		
		//create adapter array
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.phoneTypes, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> typeAdapterMail = ArrayAdapter.createFromResource(this, R.array.mailTypes, android.R.layout.simple_spinner_item);
		
		//add phone-views
		LayoutInflater inflater = this.getLayoutInflater();
		// Each entry is a pair: index 0 holds the vCard type value, index 1 the number.
		for(ArrayList<String> nr : contact.getPhoneNumbers()){
			// Each stored number is a two-element list: its type at index 0 and its value at index
			// 1.
			RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.template_contact_phone, null);
			
			EditText et = (EditText) item.findViewById(R.id.phoneValueEditText);
			et.setText(nr.get(1));
			 
			Spinner sp = (Spinner) item.findViewById(R.id.phoneTypeSpinner);
			sp.setAdapter(typeAdapter);
			// getPosition looks for the stored type among the spinner items. A type that is not in
			// the phoneTypes array gives -1, so the row falls back to the position of the
			// phoneTypeOnUnknown entry.
			int pos = typeAdapter.getPosition(nr.get(0));
			if(pos==-1){
				String unknownType = this.getString(R.string.phoneTypeOnUnknown);
				pos = typeAdapter.getPosition(unknownType);
			}
			sp.setSelection(pos);
            // If the container holds only the add button, the count is 1 and the row goes in at
            // index 0. Each later row lands after the earlier rows and stays above the button.
            int i = phoneContainer.getChildCount() - 1;
            phoneContainer.addView(item, i);
		}
		
		//add mail-views
		for(ArrayList<String> m : contact.getMails()){
			RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.template_contact_mail, null);
			
			EditText et = (EditText) item.findViewById(R.id.emailValueEditText);
			et.setText(m.get(1));
			 
			Spinner sp = (Spinner) item.findViewById(R.id.emailTypeSpinner);
			sp.setAdapter(typeAdapterMail);
			// The mail type is matched the same way as the phone type, and mailTypeOnUnknown is
			// the fallback entry.
			int pos = typeAdapterMail.getPosition(m.get(0));
			if(pos==-1){
				String unknownType = this.getString(R.string.mailTypeOnUnknown);
				pos = typeAdapterMail.getPosition(unknownType);
			}
			sp.setSelection(pos);
            int i = mailContainer.getChildCount() - 1;
            mailContainer.addView(item, i);
		}
	}
	
	public void saveContact(View v){
		EditText me = (EditText)this.findViewById(R.id.firstnameEditText);
		contact.setFirstname(me.getText().toString());
		me = (EditText)this.findViewById(R.id.lastnameEditText);
		contact.setLastname(me.getText().toString());

		//get phone-numbers
		contact.removeAllPhoneNumbers();
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.PhoneLinearLayout);
		// Subtracting one skips the trailing add button. With three rows plus the button the count
		// is 4, so indices 0 to 2 are read.
		int i=0, len = ll.getChildCount()-1; //don't get "Plus-Button" View
		RelativeLayout rl;
		for(;i<len;i++){
			rl = (RelativeLayout)ll.getChildAt(i);
			EditText nrObj = (EditText)rl.findViewById(R.id.phoneValueEditText);
			String nr = nrObj.getText().toString();
			// Rows with an empty value are dropped, so a blank row added with addPhone creates no
			// entry. The spinner's selected label becomes the stored type.
			if(nr!=null && !nr.equals("")){
				Spinner sp = (Spinner)rl.findViewById(R.id.phoneTypeSpinner);
				String type = sp.getSelectedItem().toString();
				
				contact.addPhoneNumber(type, nr);
			}
		}
		
		
		//get mail-addresses
		contact.removeAllMailAdresses();
		ll = (LinearLayout)this.findViewById(R.id.MailLinearLayout);
		i=0;
		len = ll.getChildCount()-1;//don't get "Plus-Button" View
		// Same pass over mail rows, which again skips the trailing add button.
		for(;i<len;i++){
			rl = (RelativeLayout)ll.getChildAt(i);
			EditText mailObj = (EditText)rl.findViewById(R.id.emailValueEditText);
			String mail = mailObj.getText().toString();
			if(mail!=null && !mail.equals("")){
				Spinner sp = (Spinner)rl.findViewById(R.id.emailTypeSpinner);
				String type = sp.getSelectedItem().toString();
				
				contact.addMailAdress(type, mail);
			}
		}
		// The contact is saved first. Only the kid contact is then sent through Api.sendVCard
		// before the screen closes.
		contact.save();
		if(this.getIntent().getExtras().getString("contactKey", null).equals("KEY_KID_VCARD"))
			Api.sendVCard();
		this.onBackPressed();
	}
	
	public void deleteContact(View v){
		// Removal is handed entirely to Api.remove. This method does not change the contact object
		// or close the activity.
		Api.remove();
	}
	
	public void addPhone(View v){
		LayoutInflater inflater = this.getLayoutInflater();
		// A new row gets its own adapter and an empty value field. Its spinner starts on its
		// adapter's first item.
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.phoneTypes, android.R.layout.simple_spinner_item);
		RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.template_contact_phone, null);
        
        Spinner sp = (Spinner) item.findViewById(R.id.phoneTypeSpinner);
		sp.setAdapter(typeAdapter);
        int i = phoneContainer.getChildCount() - 1;	//add new view before last one (+-button)
        phoneContainer.addView(item, i);
	}
	
	public void addMail(View v){
		LayoutInflater inflater = this.getLayoutInflater();
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.mailTypes, android.R.layout.simple_spinner_item);
		RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.template_contact_mail, null);
        
        Spinner sp = (Spinner) item.findViewById(R.id.emailTypeSpinner);
		sp.setAdapter(typeAdapter);
        int i = mailContainer.getChildCount() - 1;	//add new view before last one (+-button)
        // The row's id is only logged and plays no part in where the row is inserted.
        int id = item.getId();
        Log.d(this.getClass().getName(), "new mail id:"+id);
        mailContainer.addView(item, i);
	}
}
