/*
 * Loads and updates the app settings stored in the Settings table through one lazily created
 * shared instance. get reads the table into a single Settings object, and update writes that
 * object back by its ID. update never inserts, so it only has an effect when a row with that ID
 * already exists. Flags are stored as 1 or 0 integers, and the last export date as epoch
 * milliseconds, where 0 means the date is unset. Both methods catch every exception, log it, show
 * a Toast and call closeDB in finally.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Models.Settings;

import java.util.Calendar;

/**
 * Klasse für Database Accesse der Entität Settings.
 */
public class SettingsDAO extends DatabaseHelper{
    //----------------------------------------------------------------------------------------
    //Abfrage der Datenbank
    //----------------------------------------------------------------------------------------
    private static SettingsDAO settingsDAO;

    /**
     * Private so that instances come only from getInstance.
     */
    private SettingsDAO(Context context)
    {
        super(context);
    }

    /**
     * Instanz der Klasse
     * @param context Aktueller Kontext
     * @return Instanz
     */
    public static SettingsDAO getInstance(Context context)
    {
        // The context of the first call builds the instance; later calls return it unchanged.
        if (settingsDAO == null)
        {
            settingsDAO = new SettingsDAO(context);
        }
        return settingsDAO;
    }

    /**
     * Updatet die vorhandenen Settings
     * @param settings Settings
     */
    public void update(Settings settings){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String where = "ID=?";
            // If no row has this ID, nothing is written and no error is raised.
            String[] whereArgs = new String[]{String.valueOf(settings.getId())};
            db.update("Settings", createContentValues(settings), where, whereArgs);

        } catch (Exception e)
        {
            Log.e(SettingsDAO.class.getName(), "Fehler beim Lesen der Einstellungen"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Speichern der Einstellungen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }finally {
            this.closeDB();
        }
    }

    /**
     * Fragt die Einstellungen ab
     * @return Settings
     */
    public Settings get(){
        Settings result;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            // Created only after the database opens; if opening or reading fails, get returns null
            // instead, so callers must check for null.
            result = new Settings();
            String selectQuery = "SELECT  * FROM Settings";

            Cursor cursor = db.rawQuery(selectQuery, null);

            // With several rows, each pass overwrites the same object, so the last row's values
            // win; an empty table returns a Settings object on which no setter was called.
            if (cursor.moveToFirst()) {
                do {
                    result.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    result.setNotifyWithMelody(cursor.getInt(cursor.getColumnIndex("NOTIFY_WITH_MELODY")) == 1 ? true : false);
                    result.setNotifyMedicalRessources(cursor.getInt(cursor.getColumnIndex("NOTIFY_MEDICAL_RESOURCES")) == 1 ? true : false);
                    result.setMelody(cursor.getInt(cursor.getColumnIndex("MELODY")));
                    result.setDesign(cursor.getInt(cursor.getColumnIndex("DESIGN")));
                    result.setAcceptPolicyTherms(cursor.getInt(cursor.getColumnIndex("ACCEPT_POLICY_THERMS")) == 1 ? true : false);
                    result.setBuddyContactId(cursor.getString(cursor.getColumnIndex("BUDDY_CONTACT")));
                    result.setDocContactID(cursor.getString(cursor.getColumnIndex("DOC_CONTACT")));
                    // A value of 0 leaves the last export date unset; only a nonzero value is
                    // turned into a Calendar.
                    Long time = cursor.getLong(cursor.getColumnIndex("LAST_EXPORT_DATE"));
                    if ( time.intValue() != 0){
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("LAST_EXPORT_DATE")));
                        result.setLastExportDate(cal);
                    }
                    result.setExportSenderName(cursor.getString(cursor.getColumnIndex("EXPORT_SENDER_NAME")));
                    result.setExportRecipientEmail(cursor.getString(cursor.getColumnIndex("EXPORT_RECIPIENT_EMAIL")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e)
        {
            Log.e(SettingsDAO.class.getName(), "Fehler beim Lesen der Einstellungen"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Lesen der Einstellungen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return null;
        }
        finally {
            this.closeDB();
        }
        return result;
    }

    /**
     * Erzeugt einen ContentValue für die Einstellungen
     * @param settings Settings
     * @return Content Value
     */
    private ContentValues createContentValues(Settings settings) {
        ContentValues values = new ContentValues();
        // ID is not put into the values, so update keeps the row's key unchanged.
        values.put("NOTIFY_WITH_MELODY", settings.isNotifyWithMelody() ? 1 : 0);
        values.put("NOTIFY_MEDICAL_RESOURCES", settings.isNotifyMedicalRessources() ? 1 : 0);
        values.put("MELODY", settings.getMelody());
        values.put("DESIGN", settings.getDesign());
        values.put("ACCEPT_POLICY_THERMS", settings.isAcceptPolicyTherms() ? 1 : 0);
        values.put("BUDDY_CONTACT", settings.getBuddyContactId());
        values.put("DOC_CONTACT", settings.getDocContactID());
        // Optional fields that are null are left out of the values, so update keeps whatever the
        // row already holds for them instead of clearing them.
        if (settings.getLastExportDate() != null) {
            values.put("LAST_EXPORT_DATE", settings.getLastExportDate().getTimeInMillis());
        }
        if (settings.getExportSenderName() != null){
            values.put("EXPORT_SENDER_NAME", settings.getExportSenderName());
        }
        if (settings.getExportRecipientEmail() != null){
            values.put("EXPORT_RECIPIENT_EMAIL", settings.getExportRecipientEmail());
        }
        return values;
    }
}
