/*
 * Stores the reminder intervals of a Taking in the Interval table, one row per interval. Each row
 * holds the enum constant's name in Name and the taking's id in TakingID. save only inserts,
 * getByTakingId rebuilds the constants with valueOf, and deleteByTakingId removes all rows of one
 * taking. To replace a taking's intervals, a caller therefore deletes them first and then saves
 * each new interval. Errors are logged, shown as a Toast and swallowed, and closeDB runs in
 * finally.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Taking;

import java.util.ArrayList;
import java.util.List;

public class IntervalDAO extends DatabaseHelper {

    private static IntervalDAO intervalDAO = null;

    private IntervalDAO(Context context) {
        super(context);
    }

    /**
     * Lazy singleton; the Context from the first call is the one kept.
     */
    public static IntervalDAO getInstance(Context context) {
        if(intervalDAO == null)
            intervalDAO = new IntervalDAO(context);
        return intervalDAO;
    }

    /**
     * Always inserts and never updates, so each call adds a row. taking must already have its id,
     * because that id is stored as TakingID.
     */
    public void save(Interval interval, Taking taking) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            long id = sqLiteDatabase.insert("Interval", null, createContentValues(interval, taking));
            interval.setId((int)(id));
        } catch(Exception e) {
            Log.e(IntervalDAO.class.getName(), "Fehler beim Speichern des Intervals" + e.getMessage());
            Toast.makeText(context, "Fehler beim Speichern des Intervals", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    /**
     * takingId is an int, so concatenating it can only produce a number. Returns an empty list
     * when no rows match, and null after any exception. That includes a Name that matches no
     * Interval constant, because valueOf then throws IllegalArgumentException.
     */
    public List<Interval> getByTakingId(int takingId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<Interval> responseList = new ArrayList<Interval>();
            String selectQuery = "SELECT  * FROM Interval WHERE " +
                    "TakingID = " + takingId;
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    Interval interval =Interval.valueOf(c.getString(c.getColumnIndex("Name")));
                    responseList.add(interval);
                } while (c.moveToNext());
            }
            c.close();
            return responseList;
        } catch(Exception e) {
            Log.e(IntervalDAO.class.getName(), "Fehler beim Lesen von Erinnerungen" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen von Erinnerungen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return null;
    }

    /**
     * Deletes every Interval row whose TakingID matches takingId. Zero matches deletes nothing and
     * raises no error.
     */
    public void deleteByTakingId(int takingId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String strFilter = "TakingID=?";
            String[] aryArgs = {String.valueOf(takingId)};
            db.delete("Interval", strFilter, aryArgs);
        } catch (Exception e) {
            Log.e(IntervalDAO.class.getName(), "Fehler beim Löschen eines Intervals" + e.getMessage());
            Toast.makeText(context, "Fehler beim Löschen eines Intervals", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    private ContentValues createContentValues(Interval interval, Taking taking) {
        ContentValues data = new ContentValues();
        // name() is the exact text that valueOf in getByTakingId expects. Renaming an enum
        // constant therefore makes stored rows with the old name fail to load.
        data.put("Name", interval.name());
        data.put("TakingID", taking.getId());
        return data;
    }

}
