/*
 * Holds one contact parsed from a vCard string as editable fields (name, photo, typed phone
 * numbers and mail addresses) and saves it back to SharedPreferences. The constructor and
 * replaceContact parse the text through readVCardStr, which overwrites every field. Setters and
 * the add, replace and remove methods then edit those fields in memory. save rebuilds a vCard from
 * the fields with writeVCardStr and stores its text under a key chosen by the contact type. Each
 * phone or mail entry is a two-element list, with the type value at index 0 and the number or
 * address at index 1.
 */
package de.garletix.KiOApp.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VCardContacts {

    public enum ContactType {KID, GUARDIAN};
    /**
     * Selects the preference key that save writes to.
     */
    private ContactType ct;

    private Bitmap picture;
    private String firstname;
    private String lastname;

    /**
     * readVCardStr assigns new outer lists, so a list obtained earlier from getPhoneNumbers or
     * getMails no longer tracks this contact after a re-parse.
     */
    private ArrayList<ArrayList<String>> numbers;
    private ArrayList<ArrayList<String>> mails;

    private VCard vCard;
    /**
     * Holds the text passed to the constructor or produced by the last writeVCardStr, and is the
     * baseline that writeVCardStr compares against.
     */
    private String vCardStr;

    /**
     * Becomes true once a rebuilt card's text differs from vCardStr, and is never reset here.
     */
    private boolean hasChanges = false;

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;

    public VCardContacts(Context context, String vCardNew, ContactType ct) {
        this.ct = ct;
        this.context = context;
        // The constructor and save both work against this private preferences file.
        this.prefs = this.context.getSharedPreferences("KIO_PREFERENCES", Context.MODE_PRIVATE);
        this.edit = this.prefs.edit();

        vCardStr = vCardNew;

        // Parsing fills the name, picture, numbers and mails, so the getters and list editors work
        // right after construction.
        readVCardStr(vCardNew);
    }

    public void replaceContact(String vCardNew) {
        readVCardStr(vCardNew);
    }

    public void setFirstname(String name) {
        this.firstname = name;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * Joins the first letters of the first and last names, skipping null or empty parts. For
     * example, "Anna"/"Berg" gives "AB", "Anna"/"" gives "A", and null/null gives "".
     */
    public String getInital() {
        String initial = "";
        if (firstname != null && firstname.length() > 0) {
            initial += firstname.substring(0, 1);
        }
        if (lastname != null && lastname.length() > 0) {
            initial += lastname.substring(0, 1);
        }

        return initial;
    }

    public void setLastname(String name) {
        this.lastname = name;
    }

    public String getLastname() {
        return lastname;
    }
    
    public void setPicture(Bitmap photo) {
        this.picture = photo;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void addPhoneNumber (String type, String number) {
        ArrayList<String> n = new ArrayList<>();
        // find returns null for type text it does not know, and CELL is used instead, so index 0
        // always holds a recognised telephone type value.
        TelephoneType nt = TelephoneType.find(type);
        if (nt == null) {
            nt = TelephoneType.CELL;
        }
        n.add(0, nt.getValue());
        n.add(1, number);

        // Appends at the end, so a new entry's index is the old size.
        numbers.add(numbers.size(), n);
    }

    public void replacePhoneNumber (int index, String type, String number) {
        ArrayList<String> n = new ArrayList<>();
        TelephoneType nt = TelephoneType.find(type);
        if (nt == null) {
            nt = TelephoneType.CELL;
        }
        n.add(0, nt.getValue());
        n.add(1, number);

        // Replaces the whole entry. The index must lie in 0..size-1, or ArrayList throws.
        numbers.set(index, n);
    }
    
    public void removePhoneNumber(int index) {
        numbers.remove(index);
    }
    
    public void removeAllPhoneNumbers() {
        numbers.clear();
    }
    
    public ArrayList<ArrayList<String>> getPhoneNumbers() {
        return numbers;
    }
    
    public ArrayList<String> getPhoneNumber(int index) {
        return numbers.get(index);
    }
    
    public void addMailAdress(String type, String mail) {
        ArrayList<String> n = new ArrayList<>();
        // Unknown mail type text falls back to HOME, mirroring the phone fallback to CELL.
        EmailType et = EmailType.find(type);
        if (et == null) {
            et = EmailType.HOME;
        }
        n.add(0, et.getValue());
        n.add(1, mail);

        mails.add(mails.size(), n);
    }

    public void replaceMailAdress(int index, String type, String mail) {
        ArrayList<String> n = new ArrayList<>();
        EmailType et = EmailType.find(type);
        if (et == null) {
            et = EmailType.HOME;
        }
        n.add(0, et.getValue());
        n.add(1, mail);

        mails.set(index, n);
    }
    
    public void removeMailAdress(int index) {
        mails.remove(index);
    }
    
    public void removeAllMailAdresses() {
        mails.clear();
    }

    public ArrayList<ArrayList<String>> getMails() {
        return mails;
    }

    public ArrayList<String> getMail(int index) {
        return mails.get(index);
    }

    
    /**
     * Rebuilds vCardStr from the current fields first, so the stored text reflects every in-memory
     * edit.
     */
    public void save() {
        writeVCardStr();

        switch (ct) {
            case KID:
                edit.putString("KEY_KID_VCARD", vCardStr);
                break;

            case GUARDIAN:
                edit.putString("KEY_GUARDIAN_VCARD", vCardStr);
                break;

            default:
                Log.e(getClass().getName(), "Unknown ContactType " + ct);
                // Returning here skips commit, so nothing is written.
                return;
        }

        // commit writes synchronously before returning.
        edit.commit();
    }

 
    private void readVCardStr(String vCardNew) {
        // Only the first card in the text is used.
        vCard = Ezvcard.parse(vCardNew).first();

        StructuredName sName = vCard.getStructuredName();
        if (sName != null) {
            firstname = sName.getGiven();
            lastname = sName.getFamily();
        } else {
            // Without a structured name, both parts become empty strings rather than keeping old
            // values.
            firstname = "";
            lastname = "";
        }
        
        picture = null;
        // Only the first photo is read, and only if it carries embedded bytes. decodeByteArray
        // gives null for undecodable data, leaving picture null.
        if (vCard.getPhotos().size() > 0 && vCard.getPhotos().get(0).getData() != null) {
            byte[] data = vCard.getPhotos().get(0).getData();
            picture = BitmapFactory.decodeByteArray(data,0, data.length);
        }
        
        
        numbers = new ArrayList<>();
        // This local list shadows the field, which is why the loop writes through this.numbers.
        List<Telephone> numbers = vCard.getTelephoneNumbers();
        for (Telephone t : numbers) {
            ArrayList<String> phone = new ArrayList<>();

            // A number with no type parameter is labelled HOME. Otherwise the text of the first
            // type in its set is used.
            String type = TelephoneType.HOME.getValue();
            if (t.getTypes().toArray().length > 0) {
                type = t.getTypes().toArray()[0].toString();
            }
            phone.add(0, type);

            phone.add(1, t.getText());

            this.numbers.add(phone);
        }

        this.mails = new ArrayList<>();
        List<Email> mails = vCard.getEmails();
        for (Email m: mails) {
            ArrayList<String> mail = new ArrayList<>();

            String type = EmailType.HOME.getValue();
            if (m.getTypes().toArray().length > 0) {
                type = m.getTypes().toArray()[0].toString();
            }
            mail.add(0, type);

            mail.add(1, m.getValue());

            this.mails.add(mail);
        }
    }

    private void writeVCardStr() {
        // The card is built from scratch, so properties the parsed card had beyond name, photo,
        // numbers and mails are not written back.
        VCard newCard = new VCard();

        StructuredName sName = new StructuredName();
        sName.setGiven(firstname);
        sName.setFamily(lastname);
        newCard.setStructuredName(sName);

        //---- Foto ----
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (picture != null) {
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Photo photo = new Photo(stream.toByteArray(), ImageType.PNG);
            newCard.addPhoto(photo);
        }

        //---- Nummern -----
        for (ArrayList<String> number : numbers) {
            Telephone t = new Telephone(number.get(1));
            // The number at index 1 goes into the card, tagged with the type stored at index 0.
            t.addType(TelephoneType.get(number.get(0)));

            newCard.addTelephoneNumber(t);
        }

        //----- E-Mails ----
        for (ArrayList<String> mail : mails) {
            Email e = new Email(mail.get(1));
            // EmailType.get accepts any stored type text, returning a known instance or a new one
            // for unfamiliar text.
            e.addType(EmailType.get(mail.get(0)));

            newCard.addEmail(e);
        }

        // Keeps the parsed-card field in step with the fields just written.
        vCard = newCard;
        
        String newCardStr = newCard.write();
        // vCardStr changes only when the rebuilt text differs, and only then is hasChanges raised.
        if (!vCardStr.equals(newCardStr)) {
            hasChanges = true;
            vCardStr = newCardStr;
        }
    }
}
