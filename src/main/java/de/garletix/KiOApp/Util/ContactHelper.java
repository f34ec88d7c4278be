/*
 * Reads and writes the device's contacts through the ContentResolver of the Context given to the
 * constructor, which is the only state the methods share. The text lookups query a
 * ContactsContract table with the String contact id as the selection argument, read one column
 * from the matching row, close the cursor and yield null when no row matches. getInital yields an
 * empty string instead, and contactExists returns a boolean. getContactPicture reads the contact's
 * photo stream rather than a column. addContact inserts a raw contact with name, phone and email
 * in one batch and returns the id of its contact, the kind of id the lookups accept.
 */
package de.garletix.KiOApp.Util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import de.garletix.KiOApp.Models.PhoneContact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Contacts of smartphone
 */
@Deprecated
public class ContactHelper {


    /**
     * Package-private and set once by the constructor. Every method resolves its ContentResolver
     * from it, so it must not be null.
     */
    Context context;

    public ContactHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads from the phone data rows, so a contact with several numbers yields only the first row
     * the provider returns, since no sort order is given.
     */
    public String getContactPhoneNumber(String contactid) {
        String phone=null;
        ContentResolver cr=context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",new String[] { contactid }, null);

        if (pCur.moveToFirst()) {
            phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }

        pCur.close();
        return phone;
    }
    public String getContactName(String contactid){
        String name = null;
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;


        ContentResolver cr=context.getContentResolver();
        Cursor cur = cr.query(CONTENT_URI,
                new String[] { _ID, DISPLAY_NAME },
                _ID + " = ?",
                new String[] { contactid },
                null);

        // The loop keeps the name from the last row, but because _ID identifies a single contact,
        // at most one row comes back.
        while (cur.moveToNext()) {
            name = cur.getString(cur.getColumnIndex(DISPLAY_NAME));
        }
        cur.close();
        return name;
    }

    /**
     * Like the phone lookup, returns the address from the first matching email row, in the
     * provider's unsorted order.
     */
    public String getContactEmail(String contactid){
        String email=null;

        ContentResolver cr=context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Email.DATA },
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[] { contactid },
                null);

        if (cur.moveToFirst()) {
            email = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        }

        cur.close();

        return email;
    }

    public BitmapDrawable getContactPicture(String contactid){
        BitmapDrawable bmap=null;
        // Long.parseLong requires a numeric id, so a non-numeric or null contactid throws
        // NumberFormatException here.
        Uri person=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,Long.parseLong(contactid));
        // The final true asks for the high-resolution photo when one exists. The call returns null
        // when the contact has no photo, which leaves bmap null.
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), person, true);
        if (input != null) {
            bmap=new BitmapDrawable(context.getResources(),BitmapFactory.decodeStream(input));
            // The stream is closed only after decoding has consumed it. A failure to close is
            // printed and does not affect the returned drawable.
            try { input.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return bmap;
    }

    /**
     * Builds initials from the first character of each non-empty space-separated part of the
     * display name, so "John Smith" gives "JS". Returns an empty string when no contact matches.
     */
    public String getInital(String contactid){
        String name = null;
        String fullname = "";
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;


        ContentResolver cr=context.getContentResolver();
        Cursor cur = cr.query(CONTENT_URI,
                new String[] { _ID, DISPLAY_NAME },
                _ID + " = ?",
                new String[] { contactid },
                null);

        if (cur.moveToFirst()) {
            name = cur.getString(cur.getColumnIndex(DISPLAY_NAME));
        }

        if(name!=null&&name.split(" ")!=null){
            String[] names=name.split(" ");
            for(String tmpName:names){
                // Skipping empty parts matters because two spaces in a row produce an empty
                // element, and substring(0, 1) on it would throw StringIndexOutOfBoundsException.
                // For example, "Ab  Cd" splits into Ab, an empty part and Cd, giving "AC". Letters
                // keep their original case.
                if (!tmpName.isEmpty()) fullname=fullname+tmpName.substring(0, 1);
            }

        }else if(name!=null){
            fullname=name.substring(0, 1);
        }


        cur.close();

        return fullname;
    }

    /**
     * Returns the contact's LOOKUP_KEY column, or null when no contact has this id.
     */
    public String getLookUP(String contactid){
        String lookup = null;
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String LOOKUP = ContactsContract.Contacts.LOOKUP_KEY;

        ContentResolver cr=context.getContentResolver();
        Cursor cur = cr.query(CONTENT_URI,
                new String[] { _ID, LOOKUP },
                _ID + " = ?",
                new String[] { contactid },
                null);

        if (cur.moveToFirst()) {
            lookup = cur.getString(cur.getColumnIndex(LOOKUP));
        }


        cur.close();

        return lookup;
    }

    public String addContact(PhoneContact phoneContact){
        ContentResolver cr=context.getContentResolver();

        // The four operations below are applied together by applyBatch. The phone number is stored
        // with TYPE_HOME and the email with TYPE_WORK.
        ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

        // The raw contact insert must stay first in the list, because each following operation
        // takes its raw contact id by back reference to result index 0. A null account type and
        // name create a raw contact not tied to any sync account.
        op_list.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

// Name of the contact
        op_list.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, phoneContact.getFirstName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, phoneContact.getLastName())
                .build());

// Number of the contact
        op_list.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneContact.getPhoneHome())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                .build());

// Email of the contact
        op_list.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, phoneContact.getEmail())
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

// Asking the Contact provider to create a new contact
        try{

            // If any operation fails, applyBatch throws and control goes to one of the catch
            // blocks below.
            ContentProviderResult[] res=cr.applyBatch(ContactsContract.AUTHORITY, op_list);
            // applyBatch returns one result per operation in list order, so res[0] is the result
            // of the raw contact insert and its uri points at the new raw contact.
            Uri contactUri = res[0].uri;

            // Stays empty when the query finds no row, so in that case callers get an empty string
            // rather than null.
            String contactId="";
            String[] projection = new String[] {ContactsContract.RawContacts.CONTACT_ID};
            // Querying the raw contact's own uri yields at most that one row.
            Cursor cur = cr.query(contactUri, projection, null, null, null);

            // The ID is the contact of the raw contact that the batch inserted.
            if (cur.getCount() > 0 &&   cur.moveToLast() ){
                contactId = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));

            }
            cur.close();
            return contactId;

        }catch (RemoteException e){
            Log.e(ContactHelper.class.getName(),"Fehler beim Lesen des Schutzengels"+e.getMessage());
            e.printStackTrace();
        }catch (OperationApplicationException e){
            Log.e(ContactHelper.class.getName(),"Fehler beim Lesen des Schutzengels"+e.getMessage());
            e.printStackTrace();
        }
        // Reached only after one of the two exceptions. A null result means the batch failed,
        // while an empty string means the lookup after it found nothing.
        return null;
    }

    /**
     * Returns true as soon as the query has a first row. The finally block closes the cursor on
     * both the true and the false paths.
     */
    public boolean contactExists(String contactid){
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;


        ContentResolver cr=context.getContentResolver();
        Cursor cur = cr.query(CONTENT_URI,
                new String[] { _ID, DISPLAY_NAME },
                _ID + " = ?",
                new String[] { contactid },
                null);
        try {
            if (cur.moveToFirst()) {
                // Record exists.
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }
}
