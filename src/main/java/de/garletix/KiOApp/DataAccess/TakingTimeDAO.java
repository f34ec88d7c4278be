/*
 * Stores and reads the time rows of a taking in SQLite, one row per taking time, linked to the
 * taking by TAKING_ID. A single shared instance opens the database for each call and closes it
 * again in finally, so calls never share an open connection. save writes the new row ID back into
 * the model, getByTaking rebuilds models from the cursor in ID order, and deleteByTakingId drops
 * all times of a taking.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Models.Unit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for the TakingTime table. Errors are logged, shown as a Toast and swallowed.
 */
public class TakingTimeDAO extends DatabaseHelper {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static TakingTimeDAO takingTimeDAO = null;

    private TakingTimeDAO(Context context) {
        super(context);
    }

    /**
     * The first caller's context is the one kept; later calls get the same instance and their
     * context argument is unused.
     */
    public static TakingTimeDAO getInstance(Context context) {
        if(takingTimeDAO == null)
            takingTimeDAO = new TakingTimeDAO(context);
        return takingTimeDAO;
    }

    /**
     * Inserts one new row linked to taking.getId() and stores the new row ID on the taking time,
     * which the reminders of the taking refer to.
     */
    public void save(TakingTime takingTime, Taking taking) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            // insert returns the new row ID, or -1 when the row could not be inserted; that value
            // is stored on the model as it is, narrowed from long to int.
            long id = sqLiteDatabase.insert("TakingTime", null, createContentValues(takingTime, taking));
            takingTime.setId((int)(id));
        } catch(Exception e) {
            Log.e(TakingTimeDAO.class.getName(), "Fehler beim Speichern der Einnahmezeit" + e.getMessage());
            Toast.makeText(context, "Fehler beim Speichern der Einnahmezeit", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    /**
     * Returns the taking times of the taking ordered by their ID, an empty list on error.
     */
    public List<TakingTime> getByTaking(Taking taking) {
        List<TakingTime> responseList = new ArrayList<TakingTime>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM TakingTime WHERE TAKING_ID = ? ORDER BY ID",
                    new String[]{String.valueOf(taking.getId())});
            // An empty result makes moveToFirst false, so the list stays empty.
            if (c.moveToFirst()) {
                do {
                    TakingTime takingTime = new TakingTime();
                    takingTime.setId(c.getInt(c.getColumnIndex("ID")));
                    Calendar time = Calendar.getInstance();
                    // TIME holds epoch milliseconds; the calendar is created in the default time
                    // zone and then set to that instant.
                    time.setTimeInMillis(c.getLong(c.getColumnIndex("TIME")));
                    takingTime.setTime(time);
                    // UNIT holds the enum constant's name(). A name that matches no constant
                    // throws, and the catch then returns the rows read before it.
                    takingTime.setUnit(Unit.valueOf(c.getString(c.getColumnIndex("UNIT"))));
                    takingTime.setAmount(c.getString(c.getColumnIndex("AMOUNT")));
                    responseList.add(takingTime);
                } while (c.moveToNext());
            }
            c.close();
        } catch(Exception e) {
            Log.e(TakingTimeDAO.class.getName(), "Fehler beim Lesen der Einnahmezeiten" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen der Einnahmezeiten", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return responseList;
    }

    /**
     * Deletes every row of the taking; a taking without rows changes nothing.
     */
    public void deleteByTakingId(int takingId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.delete("TakingTime", "TAKING_ID=?", new String[]{String.valueOf(takingId)});
        } catch (Exception e) {
            Log.e(TakingTimeDAO.class.getName(), "Fehler beim Löschen der Einnahmezeiten" + e.getMessage());
            Toast.makeText(context, "Fehler beim Löschen der Einnahmezeiten", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    /**
     * ID is left out so SQLite assigns it, and TAKING_ID comes from the taking argument. A null
     * time or unit throws here and ends in save's catch.
     */
    private ContentValues createContentValues(TakingTime takingTime, Taking taking) {
        ContentValues data = new ContentValues();
        data.put("TIME", takingTime.getTime().getTimeInMillis());
        data.put("UNIT", takingTime.getUnit().name());
        data.put("AMOUNT", takingTime.getAmount());
        data.put("TAKING_ID", taking.getId());
        return data;
    }
}
