/*
 * Screen on which a kid picks or types its own profile and a guardian's email, then sends a
 * guardian request. setLayout loads the stored Guardian record and restores the fields from it.
 * Picks come back through onActivityResult, the clear buttons undo them, and both save the record
 * at once. sendRequestBtnClick runs saveGuardian, which validates the input, creates placeholder
 * phone contacts for anything not picked, reads both contacts as vCards and stores them under the
 * preference keys AbstractKiOActivity reads on start. The request is sent through Api only when
 * that succeeds.
 */
package de.garletix.KiOApp.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.DataAccess.GuardianDAO;
import de.garletix.KiOApp.Models.Guardian;
import de.garletix.KiOApp.Models.PhoneContact;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ContactHelper;
import de.garletix.KiOApp.Util.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity to add a guardian.
 *
 */
public class AddGuardianActivity extends AbstractKiOActivity implements WithHelp {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on the first two.
     */
    private static final int    PICK_OWN_PROFIL       = 1;
    private static final int    PICK_GUARDIAN_PROFIL  = 2;
    private static final int    VCARD_SAVED  = 3;

    /**
     * Loaded in setLayout and saved through GuardianDAO after every change; the ID and email
     * fields below mirror its values.
     */
    private Guardian            actualGuardian;
    private String              ownProfileId          = null;
    private String              guardianProfileId     = null;
    private TextView            textViewOwnProfil;
    private EditText            editTextOwnProfil;

    private EditText            editTextGuardianEmail;
    private ImageView           addOwnProfil;
    private ImageView           clearOwnProfil;

    private ImageView           addGuardianEmail;
    private ImageView           clearGuardianEmail;
    private ContactHelper       contactHelper;
    private String              requestEmail;

    /**
     * Filled by saveGuardian, then sent by sendRequestBtnClick; null until a request has passed
     * validation.
     */
    private String              guardianVCard;
    private String              kidVCard;

    float                       lastX;

    @Override
    protected void setLayout(Bundle savedInstanceState) {

        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_add_guardian));

        // Loaded before any listener is attached, because the clear handlers and onActivityResult
        // change and save this object.
        actualGuardian = GuardianDAO.getInstance(this).get();
        contactHelper = new ContactHelper(this);

        TextView textView = (TextView) findViewById(R.id.textViewEigenesProfil);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView) findViewById(R.id.textViewSchutzengelAuswaehlen);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView) findViewById(R.id.textViewProfilNameKontakt);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        EditText editText = (EditText) findViewById(R.id.editTextSchutzengelAuswaehlenEmail);
        editText.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        Button button = (Button) findViewById(R.id.buttonAnfrageSenden);
        button.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

        textViewOwnProfil = (TextView) findViewById(R.id.textViewProfilNameKontakt);
        editTextOwnProfil = (EditText) findViewById(R.id.editTextProfilNameKontakt);
        editTextGuardianEmail = (EditText)findViewById(R.id.editTextSchutzengelAuswaehlenEmail);

        addOwnProfil = (ImageView) findViewById(R.id.addEigenesProfil);
        addGuardianEmail = (ImageView) findViewById(R.id.addSchutzengelAuswaehlenEmail);
        clearOwnProfil = (ImageView) findViewById(R.id.clearEigenesProfil);
        // Undoes the own-profile pick: it switches back to the typed-name field and saves the
        // cleared ID at once, so the next send creates a new contact from the typed name.
        clearOwnProfil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ownProfileId = null;
                textViewOwnProfil.setText("");
                editTextOwnProfil.setText("");
                actualGuardian.setOwnProfileID(null);
                addOwnProfil.setVisibility(View.VISIBLE);
                clearOwnProfil.setVisibility(View.INVISIBLE);
                editTextOwnProfil.setVisibility(View.VISIBLE);
                textViewOwnProfil.setVisibility(View.INVISIBLE);
                GuardianDAO.getInstance(v.getContext()).saveOrUpdate(actualGuardian);

            }
        });
        clearGuardianEmail = (ImageView) findViewById(R.id.clearSchutzengelAuswaehlenEmail);
        // Clearing both the email and the guardian contact ID makes saveGuardian create a new
        // placeholder contact for whatever email is sent next.
        clearGuardianEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                requestEmail = null;
                editTextGuardianEmail.setText("");
                actualGuardian.setRequestEmail(null);
                actualGuardian.setGuardianProfileID(null);
                addGuardianEmail.setVisibility(View.VISIBLE);
                clearGuardianEmail.setVisibility(View.INVISIBLE);
                GuardianDAO.getInstance(v.getContext()).saveOrUpdate(actualGuardian);

            }
        });

        // A stored non-empty contact ID shows that contact's name in place of the editable name
        // field; otherwise the layout's default visibility stays.
        ownProfileId = actualGuardian.getOwnProfileID();

        if(ownProfileId != null && ownProfileId.length() >0) {

            textViewOwnProfil.setText(contactHelper.getContactName(ownProfileId));
            addOwnProfil.setVisibility(View.INVISIBLE);
            editTextOwnProfil.setVisibility(View.INVISIBLE);
            textViewOwnProfil.setVisibility(View.VISIBLE);
            clearOwnProfil.setVisibility(View.VISIBLE);

        }

        guardianProfileId = actualGuardian.getGuardianProfileID();

        if(guardianProfileId != null && guardianProfileId.length()>0) {

            addGuardianEmail.setVisibility(View.INVISIBLE);
            clearGuardianEmail.setVisibility(View.VISIBLE);

        }

        // An empty stored email is still copied into the field; only null is skipped.
        requestEmail = actualGuardian.getRequestEmail();

        if(requestEmail != null ) {

            editTextGuardianEmail.setText(requestEmail);

        }
    }

    public void leftActionBtnClick(View view) {
        openGuardianActivity(R.anim.right_out, R.anim.left_in);
    }

    @Override
    protected void specificCode(Bundle savedInstanceState) {

    }

    @Override
    public int getHelpScreen() {
        return ThemeManager.getInstance(this).getView(this,R.layout.kids_help_activity_guardian_add_guardian);
    }

    /**
     * Both pickers return a contact URI. It is queried, the display name is taken from the first
     * row, and the request code decides which other columns are read. Any result other than
     * RESULT_OK changes nothing. After either pick, the cursor is closed and the record saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String contactId;
        String name = "";

        if (resultCode == RESULT_OK) {

            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);

            if (c.moveToFirst()) {

                name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            }

            switch (requestCode) {

                case PICK_OWN_PROFIL:

                    // The picked row's _ID becomes the own profile ID, which saveGuardian later
                    // turns into a lookup value for the vCard.
                    contactId = c.getString(c.getColumnIndex(ContactsContract.Data._ID));
                    ownProfileId = contactId;

                    TextView ownProfilTextView = (TextView)findViewById(R.id.textViewProfilNameKontakt);
                    ownProfilTextView.setText(name);
                    actualGuardian.setOwnProfileID(contactId);
                    editTextOwnProfil.setText("");
                    addOwnProfil.setVisibility(View.INVISIBLE);
                    clearOwnProfil.setVisibility(View.VISIBLE);
                    editTextOwnProfil.setVisibility(View.INVISIBLE);
                    textViewOwnProfil.setVisibility(View.VISIBLE);

                    break;
                case PICK_GUARDIAN_PROFIL:

                    // The picker was limited to email entries, so the row carries both the
                    // CONTACT_ID and the address in the email DATA column.
                    guardianProfileId = c.getString(c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));

                    String email = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));

                    editTextGuardianEmail.setText(email);
                    actualGuardian.setRequestEmail(email);
                    actualGuardian.setGuardianProfileID(guardianProfileId);
                    addGuardianEmail.setVisibility(View.INVISIBLE);
                    clearGuardianEmail.setVisibility(View.VISIBLE);

                    break;
            }
            c.close();
            GuardianDAO.getInstance(this).saveOrUpdate(actualGuardian);
        }
    }

    /**
     * Reads the vCard of the contact addressed by lookUPId and writes it to an app-private file
     * with the given name; I/O errors are only printed.
     */
    private void writeVCardInPrivateStorage(String lookUPId, String fileName) {

        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookUPId);
        FileInputStream fis;
        FileOutputStream mFileOutputStream;
        try {

            AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
            fis = fd.createInputStream();
            // Read to the end: the provider may declare no length, and one read may return less.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = fis.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            // The bytes are decoded with the platform default charset, and the same default
            // encodes them again on write.
            String vCard = new String(buf.toByteArray());

            mFileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
            mFileOutputStream.write(vCard.getBytes());
            mFileOutputStream.close();


            fis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The vCard URI is built from whatever is passed; the callers in saveGuardian pass the result
     * of contactHelper.getLookUP. Returns null when opening or reading fails.
     */
    private String VCardRepresentationForContact(String contactID) {
        String vCard = null;
        try {

            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contactID);

            AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream fis = fd.createInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = fis.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            vCard = new String(buf.toByteArray());

            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return vCard;
    }

    /**
     * An empty field keeps the email that was picked or stored earlier. The request is sent only
     * when saveGuardian succeeds, which also fills the two vCards passed along.
     */
    public void sendRequestBtnClick(View view) {
        String currentRequestEmail = editTextGuardianEmail.getText().toString();

        if(!currentRequestEmail.equals("")) {
            requestEmail = currentRequestEmail;
        }
        actualGuardian.setRequestEmail(requestEmail);
        if(saveGuardian()) {
            Api.registerNewGuardian(requestEmail, guardianVCard, kidVCard);
        }
    }

    /**
     * The email content type makes the picker list email entries, the rows onActivityResult reads
     * for PICK_GUARDIAN_PROFIL.
     */
    public void chooseGuardianProfileClick(View view) {
        Intent contactPickerIntent = new Intent(
                Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, PICK_GUARDIAN_PROFIL);
    }

    /**
     * Valid input needs an email plus either a picked own contact or a typed name. Example: an
     * email is entered, no contact is picked and the name field is empty; the alert is shown,
     * false is returned and no request goes out. With an email and a typed name, a new own contact
     * is created from that name.
     */
    private boolean saveGuardian() {
        boolean isSaved = true;

        String ownProfilName = ""+editTextOwnProfil.getText();

        if((requestEmail != null && ownProfileId != null) || requestEmail != null && ownProfilName.length() >0) {

            actualGuardian.setRequestSended(true);

            // Missing contacts are created on the device so both sides have a vCard to send, and
            // each new ID is stored on the record before it is saved.
            if(guardianProfileId == null) {
                PhoneContact defaultGuardian = new PhoneContact();
                defaultGuardian.setFirstName(requestEmail);
                defaultGuardian.setEmail(requestEmail);
                guardianProfileId = contactHelper.addContact(defaultGuardian);
                actualGuardian.setGuardianProfileID(guardianProfileId);
            }

            if(ownProfileId == null) {
                PhoneContact defaultOwnProfile = new PhoneContact();
                defaultOwnProfile.setFirstName(ownProfilName);
                ownProfileId = contactHelper.addContact(defaultOwnProfile);
                actualGuardian.setOwnProfileID(ownProfileId);
            }

            GuardianDAO.getInstance(this).saveOrUpdate(actualGuardian);
            // Read only after both IDs exist, since either contact may have been created just
            // above; a failed read stores null.
            guardianVCard = VCardRepresentationForContact(contactHelper.getLookUP(guardianProfileId));
            kidVCard = VCardRepresentationForContact(contactHelper.getLookUP(ownProfileId));

            // These are the keys AbstractKiOActivity.onCreate reads to rebuild App.kidContact and
            // App.guardianContact on later starts.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("KEY_KID_VCARD", kidVCard);
            editor.putString("KEY_GUARDIAN_VCARD", guardianVCard);
            editor.putString("KEY_GUARDIAN_MAIL", requestEmail);
            editor.apply();

        } else {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Fehler");
            alertDialog.setMessage("Bitte alle notwendigen Daten angeben.");
            // The OK button only closes the dialog; the entered data stays in the fields.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                } });
            alertDialog.show();
            isSaved = false;
        }
        return isSaved;
    }

    /**
     * The two values are the enter and exit animations for overridePendingTransition; the back
     * button passes right_out, then left_in.
     */
    private void openGuardianActivity(int in, int out) {

        Intent intent = new Intent(this, GuardianActivity.class);
        startActivity(intent);
        overridePendingTransition(in, out);
    }


    public void chooseOwnProfileClick(View view) {
        Intent contactPickerIntent = new Intent(
                Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        startActivityForResult(contactPickerIntent, PICK_OWN_PROFIL);
    }

    @Override
    protected void activityInfo(String status) {
        super.activityInfo(status);
    }
}
