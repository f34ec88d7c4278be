// Stand-in for the Android contacts provider (authority com.android.contacts), which Robolectric
// lacks. Used by Util/ContactHelper, Activities/AddGuardianActivity, ExportDiaryEntriesActivity and
// SettingsActivity: contacts with lookup key, name, photo; phone and mail data rows; the batch insert
// of a raw contact with its name/phone/mail rows; queries with the simple "col = ?" selections the
// callers use; vCard files (contacts/as_vcard/<lookup key>) and photos. Everything is in memory.
// Register it per test with ContactsStub.register() (Robolectric.setupContentProvider).
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps contacts and their data rows in static maps that every provider instance shares, so tests
 * can fill them before or after register(), and reset() clears them for all instances. Unlike the
 * platform contacts provider, each contact here has exactly one raw contact, and that raw
 * contact's id equals the contact id. There is no aggregation, every raw row reports no account,
 * and nothing is written to a database.
 */
public class ContactsStub extends ContentProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final class Contact {
        long id;
        String lookup;
    }

    private static final class Data {
        long id;
        long contactId;
        String mimetype;
        String data1, data2, data3;
        byte[] data15;
    }

    // Shared by all provider instances so that tests can fill it before or after register().
    private static final Map<Long, Contact> contacts = new LinkedHashMap<>();
    private static final Map<Long, Data> data = new LinkedHashMap<>();
    private static long nextContactId = 1, nextDataId = 1;

    private static final String[] CONTACT_COLUMNS = {"_id", "lookup", "display_name", "has_phone_number",
            "photo_id", "photo_uri", "photo_thumb_uri"};
    private static final String[] RAW_COLUMNS = {"_id", "contact_id", "display_name", "account_type",
            "account_name", "deleted"};
    private static final String[] DATA_COLUMNS = {"_id", "contact_id", "raw_contact_id", "mimetype", "data1",
            "data2", "data3", "data15", "is_primary", "is_super_primary", "lookup", "display_name",
            "has_phone_number"};

    private static final int CONTACTS = 1, CONTACT = 2, LOOKUP = 3, LOOKUP_ID = 4, VCARD = 5, PHOTO = 6,
            DISPLAY_PHOTO = 7, CONTACT_DATA = 8, RAW = 9, RAW_ID = 10, DATA = 11, DATA_ID = 12, PHONES = 13,
            PHONE_ID = 14, EMAILS = 15, EMAIL_ID = 16;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/#/display_photo", DISPLAY_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONE_ID);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/#", EMAIL_ID);
    }

    // ---------------------------------------------------------------- helpers for tests

    /** Registers a fresh provider instance with Robolectric's content resolver (call in each test). */
    public static ContactsStub register() {
        return Robolectric.setupContentProvider(ContactsStub.class, AUTHORITY);
    }

    /** Forgets all contacts. */
    public static synchronized void reset() {
        contacts.clear();
        data.clear();
        nextContactId = 1;
        nextDataId = 1;
    }

    /** Adds a contact with a name and optional home phone and home mail; returns its id. */
    public static synchronized long addContact(String given, String family, String phone, String mail) {
        Contact c = newContact();
        Data name = newData(c.id, StructuredName.CONTENT_ITEM_TYPE);
        name.data2 = given;
        name.data3 = family;
        if (phone != null) addPhone(c.id, phone, Phone.TYPE_HOME);
        if (mail != null) addMail(c.id, mail, Email.TYPE_HOME);
        return c.id;
    }

    /** Adds a phone row (type: Phone.TYPE_...); returns the data id. */
    public static synchronized long addPhone(long contactId, String number, int type) {
        Data d = newData(contactId, Phone.CONTENT_ITEM_TYPE);
        d.data1 = number;
        d.data2 = String.valueOf(type);
        return d.id;
    }

    /** Adds a mail row (type: Email.TYPE_...); returns the data id. */
    public static synchronized long addMail(long contactId, String address, int type) {
        Data d = newData(contactId, Email.CONTENT_ITEM_TYPE);
        d.data1 = address;
        d.data2 = String.valueOf(type);
        return d.id;
    }

    /** Sets the contact's photo (JPEG or PNG bytes). */
    public static synchronized void setPhoto(long contactId, byte[] image) {
        data.values().removeIf(d -> d.contactId == contactId && Photo.CONTENT_ITEM_TYPE.equals(d.mimetype));
        newData(contactId, Photo.CONTENT_ITEM_TYPE).data15 = image;
    }

    public static synchronized int contactCount() { return contacts.size(); }

    public static synchronized List<Long> contactIds() { return new ArrayList<>(contacts.keySet()); }

    public static synchronized String displayName(long contactId) { return displayNameOf(contactId); }

    public static synchronized String lookupKey(long contactId) {
        Contact c = contacts.get(contactId);
        return c == null ? null : c.lookup;
    }

    public static synchronized List<String> phones(long contactId) { return values(contactId, Phone.CONTENT_ITEM_TYPE); }

    public static synchronized List<String> mails(long contactId) { return values(contactId, Email.CONTENT_ITEM_TYPE); }

    public static synchronized String vCard(long contactId) {
        Contact c = contacts.get(contactId);
        return c == null ? null : vCardOf(c);
    }

    /** What the contact picker (ACTION_PICK on Contacts.CONTENT_URI) hands back. */
    public static Uri contactUri(long contactId) {
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    }

    /** What the picker for Email.CONTENT_TYPE hands back: the contact's first mail row. */
    public static synchronized Uri emailUri(long contactId) {
        Data d = first(contactId, Email.CONTENT_ITEM_TYPE);
        return d == null ? null : ContentUris.withAppendedId(Email.CONTENT_URI, d.id);
    }

    /** What the picker for Phone.CONTENT_TYPE hands back: the contact's first phone row. */
    public static synchronized Uri phoneUri(long contactId) {
        Data d = first(contactId, Phone.CONTENT_ITEM_TYPE);
        return d == null ? null : ContentUris.withAppendedId(Phone.CONTENT_URI, d.id);
    }

    // ---------------------------------------------------------------- model

    private static Contact newContact() {
        Contact c = new Contact();
        c.id = nextContactId++;
        c.lookup = "0r" + c.id + "-stub";
        contacts.put(c.id, c);
        return c;
    }

    private static Data newData(long contactId, String mimetype) {
        Data d = new Data();
        d.id = nextDataId++;
        d.contactId = contactId;
        d.mimetype = mimetype;
        data.put(d.id, d);
        return d;
    }

    private static Data first(long contactId, String mimetype) {
        for (Data d : data.values()) {
            if (d.contactId == contactId && mimetype.equals(d.mimetype)) return d;
        }
        return null;
    }

    private static List<String> values(long contactId, String mimetype) {
        List<String> out = new ArrayList<>();
        for (Data d : data.values()) {
            if (d.contactId == contactId && mimetype.equals(d.mimetype)) out.add(d.data1);
        }
        return out;
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    /** Name row's display name, else given + family, else first mail, else first phone. */
    private static String displayNameOf(long contactId) {
        Data name = first(contactId, StructuredName.CONTENT_ITEM_TYPE);
        if (name != null) {
            if (!empty(name.data1)) return name.data1;
            String joined = ((empty(name.data2) ? "" : name.data2) + " " + (empty(name.data3) ? "" : name.data3)).trim();
            if (!joined.isEmpty()) return joined;
        }
        List<String> mails = values(contactId, Email.CONTENT_ITEM_TYPE);
        if (!mails.isEmpty()) return mails.get(0);
        List<String> phones = values(contactId, Phone.CONTENT_ITEM_TYPE);
        return phones.isEmpty() ? null : phones.get(0);
    }

    private static Map<String, Object> contactRow(Contact c) {
        Map<String, Object> row = new LinkedHashMap<>();
        Data photo = first(c.id, Photo.CONTENT_ITEM_TYPE);
        row.put("_id", c.id);
        row.put("lookup", c.lookup);
        row.put("display_name", displayNameOf(c.id));
        row.put("has_phone_number", values(c.id, Phone.CONTENT_ITEM_TYPE).isEmpty() ? 0 : 1);
        row.put("photo_id", photo == null ? null : photo.id);
        String photoUri = photo == null ? null : contactUri(c.id) + "/display_photo";
        row.put("photo_uri", photoUri);
        // Both photo columns point at the display_photo URI here, while the platform gives
        // contacts/<id>/photo as the thumbnail URI.
        row.put("photo_thumb_uri", photoUri);
        return row;
    }

    private static Map<String, Object> rawRow(Contact c) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", c.id);
        row.put("contact_id", c.id);
        row.put("display_name", displayNameOf(c.id));
        row.put("account_type", null);
        row.put("account_name", null);
        row.put("deleted", 0);
        return row;
    }

    private static Map<String, Object> dataRow(Data d) {
        Map<String, Object> row = new LinkedHashMap<>();
        Contact c = contacts.get(d.contactId);
        row.put("_id", d.id);
        row.put("contact_id", d.contactId);
        row.put("raw_contact_id", d.contactId);
        row.put("mimetype", d.mimetype);
        row.put("data1", d.data1);
        row.put("data2", d.data2);
        row.put("data3", d.data3);
        row.put("data15", d.data15);
        // The primary flags are always 0 here, while the platform sets them on the row chosen as
        // primary or super-primary.
        row.put("is_primary", 0);
        row.put("is_super_primary", 0);
        row.put("lookup", c == null ? null : c.lookup);
        row.put("display_name", displayNameOf(d.contactId));
        row.put("has_phone_number", values(d.contactId, Phone.CONTENT_ITEM_TYPE).isEmpty() ? 0 : 1);
        return row;
    }

    // ---------------------------------------------------------------- provider

    @Override
    public boolean onCreate() { return true; }

    /**
     * The sort order argument is ignored, so rows come back in insertion order. A projection
     * column that is not in the row map reads as null, while the platform rejects an unknown
     * column with an exception.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[] columns;
        int match = MATCHER.match(uri);
        switch (match) {
            case CONTACTS: case CONTACT: case LOOKUP: case LOOKUP_ID:
                columns = CONTACT_COLUMNS;
                for (Contact c : contacts.values()) {
                    if (match == CONTACT && c.id != ContentUris.parseId(uri)) continue;
                    if (match == LOOKUP && !c.lookup.equals(uri.getPathSegments().get(2))) continue;
                    if (match == LOOKUP_ID && !c.lookup.equals(uri.getPathSegments().get(2))
                            && c.id != ContentUris.parseId(uri)) continue;
                    rows.add(contactRow(c));
                }
                break;
            case RAW: case RAW_ID:
                columns = RAW_COLUMNS;
                for (Contact c : contacts.values()) {
                    if (match == RAW_ID && c.id != ContentUris.parseId(uri)) continue;
                    rows.add(rawRow(c));
                }
                break;
            case PHOTO: case CONTACT_DATA: case DATA: case DATA_ID: case PHONES: case PHONE_ID: case EMAILS: case EMAIL_ID:
                columns = DATA_COLUMNS;
                for (Data d : data.values()) {
                    if (dataMatches(match, uri, d)) rows.add(dataRow(d));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] cols = projection != null ? projection : columns;
        MatrixCursor cursor = new MatrixCursor(cols);
        for (Map<String, Object> row : rows) {
            if (!Selection.matches(row, selection, args)) continue;
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean dataMatches(int match, Uri uri, Data d) {
        switch (match) {
            case PHOTO:
                return d.contactId == Long.parseLong(uri.getPathSegments().get(1)) && Photo.CONTENT_ITEM_TYPE.equals(d.mimetype);
            case CONTACT_DATA:
                return d.contactId == Long.parseLong(uri.getPathSegments().get(1));
            case DATA_ID:
                return d.id == ContentUris.parseId(uri);
            case PHONES: case PHONE_ID:
                return Phone.CONTENT_ITEM_TYPE.equals(d.mimetype) && (match == PHONES || d.id == ContentUris.parseId(uri));
            case EMAILS: case EMAIL_ID:
                return Email.CONTENT_ITEM_TYPE.equals(d.mimetype) && (match == EMAILS || d.id == ContentUris.parseId(uri));
            default:
                return true;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            // Any values sent with the raw contact, such as account name and type, are ignored
            // here, while the platform stores them on the new raw contact.
            case RAW: {
                // One raw contact per contact: the raw contact id is the contact id.
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, newContact().id);
            }
            case DATA: case PHONES: case EMAILS: {
                Long contactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                if (contactId == null || !contacts.containsKey(contactId)) {
                    throw new IllegalArgumentException("raw_contact_id required");
                }
                String mimetype = values.getAsString(ContactsContract.Data.MIMETYPE);
                if (mimetype == null) {
                    int m = MATCHER.match(uri);
                    mimetype = m == PHONES ? Phone.CONTENT_ITEM_TYPE : m == EMAILS ? Email.CONTENT_ITEM_TYPE : null;
                }
                if (mimetype == null) throw new IllegalArgumentException("mimetype required");
                Data d = new Data();
                d.contactId = contactId;
                d.mimetype = mimetype;
                apply(d, values);
                boolean isEmpty = Photo.CONTENT_ITEM_TYPE.equals(mimetype) ? d.data15 == null
                        : StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) ? empty(d.data1) && empty(d.data2) && empty(d.data3)
                        : empty(d.data1);
                d.id = nextDataId++;
                if (!isEmpty) { // like the platform, a row without its value is not kept
                    if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        data.values().removeIf(o -> o.contactId == d.contactId && Photo.CONTENT_ITEM_TYPE.equals(o.mimetype));
                    }
                    data.put(d.id, d);
                }
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, d.id);
            }
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
    }

    /**
     * Only data1 to data3 and data15 are kept from the values. The platform stores every data
     * column, including data4 to data14 and the primary flags.
     */
    private static void apply(Data d, ContentValues values) {
        if (values.containsKey("data1")) d.data1 = values.getAsString("data1");
        if (values.containsKey("data2")) d.data2 = values.getAsString("data2");
        if (values.containsKey("data3")) d.data3 = values.getAsString("data3");
        if (values.containsKey("data15")) d.data15 = values.getAsByteArray("data15");
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = MATCHER.match(uri);
        // Only data rows can be updated here. The platform also accepts updates to contacts and
        // raw contacts, for example the starred flag.
        if (match != DATA && match != DATA_ID && match != PHONES && match != PHONE_ID && match != EMAILS && match != EMAIL_ID) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        int count = 0;
        for (Data d : data.values()) {
            if (dataMatches(match, uri, d) && Selection.matches(dataRow(d), selection, args)) {
                apply(d, values);
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int match = MATCHER.match(uri);
        List<Long> gone = new ArrayList<>();
        switch (match) {
            case CONTACTS: case CONTACT: case LOOKUP: case LOOKUP_ID: case RAW: case RAW_ID:
                for (Contact c : contacts.values()) {
                    boolean byId = match == CONTACT || match == RAW_ID || match == LOOKUP_ID;
                    if (byId && c.id != ContentUris.parseId(uri)) continue;
                    if (match == LOOKUP && !c.lookup.equals(uri.getPathSegments().get(2))) continue;
                    Map<String, Object> row = match == RAW || match == RAW_ID ? rawRow(c) : contactRow(c);
                    if (Selection.matches(row, selection, args)) gone.add(c.id);
                }
                // A contact or raw contact and all of its data rows are removed at once. The
                // platform, for a caller that is not a sync adapter, first only marks a raw
                // contact as deleted.
                for (Long id : gone) {
                    contacts.remove(id);
                    data.values().removeIf(d -> d.contactId == id);
                }
                return gone.size();
            case DATA: case DATA_ID: case PHONES: case PHONE_ID: case EMAILS: case EMAIL_ID:
                for (Data d : data.values()) {
                    if (dataMatches(match, uri, d) && Selection.matches(dataRow(d), selection, args)) gone.add(d.id);
                }
                for (Long id : gone) data.remove(id);
                return gone.size();
            default:
                throw new UnsupportedOperationException("Cannot delete " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT: case LOOKUP: case LOOKUP_ID: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case VCARD: return ContactsContract.Contacts.CONTENT_VCARD_TYPE;
            case DISPLAY_PHOTO: return "image/jpeg";
            case RAW: return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_ID: return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case PHONES: return Phone.CONTENT_TYPE;
            case PHONE_ID: return Phone.CONTENT_ITEM_TYPE;
            case EMAILS: return Email.CONTENT_TYPE;
            case EMAIL_ID: return Email.CONTENT_ITEM_TYPE;
            case DATA_ID: {
                Data d = data.get(ContentUris.parseId(uri));
                return d == null ? null : d.mimetype;
            }
            default: return null;
        }
    }

    @Override
    public synchronized AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] bytes;
        int match = MATCHER.match(uri);
        switch (match) {
            case VCARD: {
                String key = uri.getLastPathSegment();
                Contact found = null;
                for (Contact c : contacts.values()) {
                    if (c.lookup.equals(key)) found = c;
                }
                if (found == null) throw new FileNotFoundException("No contact with lookup key " + key);
                bytes = vCardOf(found).getBytes(StandardCharsets.UTF_8);
                break;
            }
            case DISPLAY_PHOTO: {
                Data photo = first(Long.parseLong(uri.getPathSegments().get(1)), Photo.CONTENT_ITEM_TYPE);
                if (photo == null) throw new FileNotFoundException("No photo for " + uri);
                bytes = photo.data15;
                break;
            }
            default:
                throw new FileNotFoundException("No file at " + uri);
        }
        try {
            File file = File.createTempFile("contacts-stub", null);
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // As on a phone, a contact's vCard is streamed with no declared length.
            return new AssetFileDescriptor(pfd, 0, match == VCARD ? AssetFileDescriptor.UNKNOWN_LENGTH : bytes.length);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    // ---------------------------------------------------------------- vCard

    private static String vCardOf(Contact c) {
        // Only N, FN, TEL, EMAIL and PHOTO lines are written, as vCard 3.0. The platform's export
        // also carries other kinds such as addresses, organisation and notes.
        StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        Data name = first(c.id, StructuredName.CONTENT_ITEM_TYPE);
        String given = name == null ? null : name.data2;
        String family = name == null ? null : name.data3;
        v.append("N:").append(esc(family)).append(';').append(esc(given)).append(";;;\r\n");
        v.append("FN:").append(esc(displayNameOf(c.id))).append("\r\n");
        for (Data d : data.values()) {
            if (d.contactId != c.id) continue;
            if (Phone.CONTENT_ITEM_TYPE.equals(d.mimetype)) {
                v.append("TEL;TYPE=").append(phoneType(d.data2)).append(':').append(d.data1).append("\r\n");
            } else if (Email.CONTENT_ITEM_TYPE.equals(d.mimetype)) {
                v.append("EMAIL;TYPE=").append(mailType(d.data2)).append(':').append(d.data1).append("\r\n");
            } else if (Photo.CONTENT_ITEM_TYPE.equals(d.mimetype) && d.data15 != null) {
                boolean png = d.data15.length > 3 && d.data15[1] == 'P' && d.data15[2] == 'N' && d.data15[3] == 'G';
                v.append("PHOTO;ENCODING=b;TYPE=").append(png ? "PNG" : "JPEG").append(':')
                        .append(Base64.getEncoder().encodeToString(d.data15)).append("\r\n");
            }
        }
        return v.append("END:VCARD\r\n").toString();
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    private static String phoneType(String type) {
        switch (type == null ? "" : type) {
            case "1": return "HOME";
            case "2": return "CELL";
            case "3": return "WORK";
            case "4": return "WORK,FAX";
            case "5": return "HOME,FAX";
            case "6": return "PAGER";
            default: return "VOICE";
        }
    }

    private static String mailType(String type) {
        switch (type == null ? "" : type) {
            case "1": return "HOME";
            case "2": return "WORK";
            case "4": return "CELL";
            default: return "INTERNET";
        }
    }

    /** The selections the callers write: "col = ?" terms joined by AND; literals may stand for "?". */
    static final class Selection {
        /**
         * Only "column = value" terms joined by AND are understood, compared as exact strings. The
         * platform accepts any SQL WHERE clause, and here anything else either throws or may match
         * wrongly.
         */
        static boolean matches(Map<String, Object> row, String selection, String[] args) {
            if (selection == null || selection.trim().isEmpty()) return true;
            int argIndex = 0;
            for (String term : selection.trim().split("(?i)\\s+AND\\s+")) {
                term = term.trim();
                while (term.startsWith("(") && term.endsWith(")")) term = term.substring(1, term.length() - 1).trim();
                int eq = term.indexOf('=');
                if (eq < 0) throw new IllegalArgumentException("Unsupported selection: " + selection);
                String column = term.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                int dot = column.lastIndexOf('.');
                if (dot >= 0) column = column.substring(dot + 1);
                String value = term.substring(eq + 1).trim();
                if (value.equals("?")) {
                    value = args[argIndex++];
                } else if (value.length() >= 2 && (value.startsWith("'") || value.startsWith("\""))) {
                    value = value.substring(1, value.length() - 1);
                }
                Object actual = row.get(column);
                if (actual == null || !String.valueOf(actual).equals(value)) return false;
            }
            return true;
        }
    }
}
