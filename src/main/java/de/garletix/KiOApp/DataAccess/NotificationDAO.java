/*
 * Reads and writes reminder rows in the Notification table through one shared instance that
 * getInstance creates lazily. saveOrUpdate chooses insert or update from the reminder's id. All
 * three reads map cursor rows to objects through createEntity, so the column names used there and
 * in createContentValues must stay in step. Each data method calls closeDB in a finally block. On
 * any exception a data method logs it and shows a long Toast instead of passing it to the caller.
 * deleteByTakingId hands the taking id to NotificationHelper before it deletes the matching rows.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasse für Database Accesse der Entität Notification.
 */
public class NotificationDAO extends DatabaseHelper{
    //----------------------------------------------------------------------------------------
    //Abfrage der Datenbank
    //----------------------------------------------------------------------------------------
    private static NotificationDAO notificationDAO;

    /**
     * Private so that instances come only from getInstance.
     */
    private NotificationDAO(Context context)
    {
        super(context);
    }

    /**
     * Instanz der Klasse
     * @param context Aktueller Kontext
     * @return Instanz
     */
    public static NotificationDAO getInstance(Context context)
    {
        // The first caller's context builds the instance; later calls return that same instance
        // and ignore their context argument.
        if (notificationDAO == null)
        {
            notificationDAO = new NotificationDAO(context);
        }
        return notificationDAO;
    }

    /**
     * Speichert oder updatet eine Erinnerung
     * @param reminder Erinnerung
     */
    public void saveOrUpdate(Notification reminder){

        try {
            // An id below 1, for example 0 on a reminder that was never stored, means there is no
            // row yet, so it is inserted and the table assigns the ID; any id of 1 or more updates
            // the row with that ID.
            if (reminder.getId() < 1) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.insert("Notification", null, createContentValues(reminder));
            } else {
                SQLiteDatabase db = this.getWritableDatabase();
                // The id is passed as a bound argument, so only the row whose ID matches is
                // changed; if no row matches, the update changes nothing and raises no error.
                String where = "ID=?";
                String[] whereArgs = new String[]{String.valueOf(reminder.getId())};
                db.update("Notification", createContentValues(reminder), where, whereArgs);
            }
        } catch (Exception e)
        {
            // The error is not rethrown, so the caller cannot tell a failed save from a successful
            // one except through the log and the Toast.
            Log.e(NotificationDAO.class.getName(), "Fehler beim Speichern einer Erinnerung"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Speichern einer Erinnerung", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }finally {
            // closeDB is called after every save attempt, whether it succeeded or failed.
            this.closeDB();
        }
    }

    /**
     * Erzeugt einen ContentValue für ein Notification
     * @param reminder Erinnerung
     * @return ContentValue-Objekt
     */
    private ContentValues createContentValues(Notification reminder) {
        // ID is left out, so an insert lets the table assign it and an update keeps the existing
        // key; ACTIVE is stored as 1 or 0 because SQLite has no boolean type.
        ContentValues values = new ContentValues();
        values.put("RHYTHM", reminder.getRhythm());
        values.put("TIME", reminder.getTime());
        values.put("TAKING_ID", reminder.getTakingId());
        values.put("TAKING_TIME_ID", reminder.getTakingTimeId());
        values.put("ACTIVE", reminder.isActive() ? 1 : 0);
        values.put("TEXT", reminder.getText());
        return values;
    }

    /**
     * Gibt alle aktiven Erinnerungen zurück
     * @return Liste mit den Notifications
     */
    public List<Notification> getAllActive(){
        // Created before the try, so a failure still returns a list holding any rows that were
        // mapped before the error.
        List<Notification> result = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Only rows with ACTIVE exactly 1 are returned, which matches the 1 or 0 written by
            // createContentValues.
            String selectQuery = "SELECT  * FROM Notification WHERE ACTIVE = 1";

            Cursor cursor = db.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty result, which skips the do-while and returns
            // an empty list.
            if (cursor.moveToFirst()) {
                do {
                    result.add(createEntity(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e)
        {
            Log.e(NotificationDAO.class.getName(), "Fehler beim Lesen von Erinnerungen"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Lesen von Erinnerungen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        finally {
            this.closeDB();
        }
        return result;
    }

    /**
     * Erzeugt ein Entity einer Notification
     * @param cursor Cursor der Notification
     * @return Entity
     */
    private Notification createEntity(Cursor cursor) {
        Notification reminder = new Notification();
        // Each column is looked up by name, so the order of columns in the table does not matter,
        // but every name must exist in the query result.
        reminder.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        reminder.setRhythm(cursor.getLong(cursor.getColumnIndex("RHYTHM")));
        reminder.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
        reminder.setTakingId(cursor.getInt(cursor.getColumnIndex("TAKING_ID")));
        reminder.setTakingTimeId(cursor.getInt(cursor.getColumnIndex("TAKING_TIME_ID")));
        reminder.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
        int active = cursor.getInt(cursor.getColumnIndex("ACTIVE"));
        // Any ACTIVE value other than 1 reads as inactive.
        reminder.setActive(active == 1 ? true : false);
        return reminder;
    }

    /**
     * Gibt eine Notification nach ihrem Primärschlüssel zurück.
     * @param id Primärschlüssel
     * @return Erinnerung
     */
    public Notification getById(int id) {
        // Stays null when no row has this id or when the query fails.
        Notification result = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM Notification WHERE ID = " + id;

            Cursor cursor = db.rawQuery(selectQuery, null);
            // Only the first row of the result is mapped.
            if (cursor.moveToFirst()) {
                result = createEntity(cursor);
            }
            cursor.close();
        }catch (Exception e)
        {
            Log.e(NotificationDAO.class.getName(), "Fehler beim Lesen von Erinnerungen"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Lesen von Erinnerungen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        finally {
            this.closeDB();
        }
        return result;
    }

    /**
     * Gibt alle Notifications eines Takings zurück
     * @param id Einnahme
     * @return Liste der Erinnerungen einer Einnahme
     */
    public List<Notification> getByTakingId(int id) {
        // Unlike getAllActive, a failure here returns null, while a taking with no reminders
        // returns an empty list, so callers have to handle both cases.
        List<Notification> result;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            result = new ArrayList<>();
            String selectQuery = "SELECT  * FROM Notification WHERE TAKING_ID = " + id;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(createEntity(cursor));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e)
        {
            Log.e(NotificationDAO.class.getName(), "Fehler beim Lesen von Erinnerungen"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Lesen von Erinnerungen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            // The finally block still calls closeDB before this null reaches the caller.
            return null;
        }
        finally {
            this.closeDB();
        }
        return result;

    }

    /**
     * Löscht alle Notifications, welche einer Einnahme zugeordnet sind.
     * @param takingId Einnahme ID
     */
    public void deleteByTakingId(int takingId) {
        try {
            // Called first, before the rows are deleted; if it throws, the delete below is skipped
            // and the rows remain.
            NotificationHelper.deleteNotification(takingId, this.context);
            SQLiteDatabase db = this.getReadableDatabase();
            String where = "TAKING_ID=?";
            String whereArgs[] = new String[]{String.valueOf(takingId)};
            // Removes every reminder row of the taking in one statement; zero matching rows is not
            // an error.
            db.delete("Notification", where, whereArgs);
        }catch (Exception e)
        {
            Log.e(NotificationDAO.class.getName(), "Fehler beim Löschen einer Erinnerung"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Löschen einer Erinnerung", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }finally {
            this.closeDB();
        }
    }
}
