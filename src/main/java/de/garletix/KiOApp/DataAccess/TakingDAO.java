/*
 * Stores takings in the Taking table and keeps their child rows in step with them. Saving or
 * deleting a taking also writes, replaces or deletes its intervals, taking times and notifications
 * through IntervalDAO, TakingTimeDAO and NotificationDAO. Reads rebuild a full Taking from its
 * row, load its medical through MedicalDAO and add its intervals and taking times, but not its
 * notifications. A missing end date is stored as 0 and read back as null. Every public data method
 * catches exceptions, logs them, shows a Toast and calls closeDB in finally.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Util.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Klasse für Database Accesse der Entität Taking.
 */
public class TakingDAO extends DatabaseHelper implements IDAO
{
    //----------------------------------------------------------------------------------------
    //Abfrage der Datenbank
    //----------------------------------------------------------------------------------------
    private static TakingDAO takingDAO;

    /**
     * Private so that instances come only from getInstance.
     */
    private TakingDAO(Context context)
    {
        super(context);
    }

    /**
     * Instanz der Klasse
     * @param context Aktueller Kontext
     * @return Instanz
     */
    public static TakingDAO getInstance(Context context)
    {
        // The first caller's context builds the shared instance; later context arguments are
        // ignored.
        if (takingDAO == null)
        {
            takingDAO = new TakingDAO(context);
        }
        return takingDAO;
    }

    /**
     * Speichert oder updatet eine Einnahme
     * @param taking Einnahme
     */
    public void saveOrUpdate(Taking taking){
        try {
            // An id below 1 marks a new taking: its row is inserted first so that the generated id
            // is known before any child rows are written.
            if (taking.getId() < 1) {
                SQLiteDatabase db = this.getWritableDatabase();
                long id = db.insert("Taking", null, createContentValues(taking));
                // Set before the child saves below, so that they run against a taking that already
                // carries its new id.
                taking.setId((int) id);
                for (Interval intervall : taking.getInterval()) {
                    IntervalDAO.getInstance(context).save(intervall, taking);
                }
                for (TakingTime takingTime : taking.getTakingTimeList()) {
                    TakingTimeDAO.getInstance(context).save(takingTime, taking);
                }
                // NotificationHelper derives the reminders from the taking, and NotificationDAO
                // inserts each one whose id is below 1.
                for (Notification notification : NotificationHelper.extractNotifications(taking)) {
                    NotificationDAO.getInstance(context).saveOrUpdate(notification);
                }
            } else {
                SQLiteDatabase db = this.getWritableDatabase();
                String where = "ID=?";
                String[] whereArgs = new String[]{String.valueOf(taking.getId())};
                // For an existing taking the row is updated in place, then each child set is
                // replaced as a whole: all rows for this taking id are deleted and the current
                // lists are saved again, so entries removed from the taking disappear and no
                // duplicates build up.
                db.update("Taking", createContentValues(taking), where, whereArgs);

                IntervalDAO.getInstance(context).deleteByTakingId(taking.getId());
                for (Interval intervall : taking.getInterval()) {
                    IntervalDAO.getInstance(context).save(intervall, taking);
                }

                TakingTimeDAO.getInstance(context).deleteByTakingId(taking.getId());
                for (TakingTime takingTime : taking.getTakingTimeList()) {
                    TakingTimeDAO.getInstance(context).save(takingTime, taking);
                }

                // This call also passes the id to NotificationHelper before it removes the rows;
                // afterwards fresh notifications are extracted from the taking and saved.
                NotificationDAO.getInstance(context).deleteByTakingId(taking.getId());
                for (Notification notification : NotificationHelper.extractNotifications(taking)) {
                    NotificationDAO.getInstance(context).saveOrUpdate(notification);
                }
            }
        }catch (Exception e)
        {
            Log.e(TakingDAO.class.getName(), "Fehler beim Speichern der Einnahme"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Speichern einer Einnahme", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }finally {
            this.closeDB();
        }
    }

    /**
     * Fragt alle Einnahmen ab
     * @return Liste mit den Einnahmen
     */
    @Override
    public List<Taking> getAll() {
        List<Taking> result;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Created inside the try; if anything fails, the catch replaces it with an empty list,
            // so getAll never returns null.
            result = new ArrayList<>();
            String selectQuery = "SELECT  * FROM Taking";

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Taking t = createTaking(cursor);
                    // Each taking causes three further DAO calls, one each for its medical, its
                    // intervals and its taking times, all made while this cursor is still open.
                    t.getInterval().addAll(IntervalDAO.getInstance(context).getByTakingId(t.getId()));
                    t.getTakingTimeList().addAll(TakingTimeDAO.getInstance(context).getByTaking(t));
                    result.add(t);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e)
        {
            Log.e(TakingDAO.class.getName(), "Fehler beim Lesen der Einnahme"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Lesen der Einnahmen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            result = new ArrayList<>();
        }
        finally {
            this.closeDB();
        }
        return result;
    }

    /**
     * Erzeucht einen ContntentValue für ein Taking
     * @param taking Einnahme
     * @return ContentValue
     */
    private ContentValues createContentValues(Taking taking) {
        ContentValues values = new ContentValues();
        // Only the medical's id is stored, and createTaking reloads the medical from it; a null
        // medical or start throws here, and saveOrUpdate's catch then ends the save.
        values.put("MEDICAL", taking.getMedical().getId());
        values.put("START", taking.getStart().getTimeInMillis());
        if (taking.getEnd() != null) {
            // An end date is stored as epoch milliseconds; createTaking reads only a positive
            // value back as an end date.
            values.put("END", taking.getEnd().getTimeInMillis());
        }
        else
        {
            //Ansonsten direkt 0 setzen; dann ist das feld nicht null
            values.put("END", 0);
        }
        // Stored as 1 or 0.
        values.put("CLINICAL", taking.isClinical() ? 1 : 0);
        return values;
    }

    /**
     * Erzeugt eine neue Einnahme, abhängig von einem Cursor
     * @param cursor Cursor der Entität
     * @return Einnahme
     */
    private Taking createTaking(Cursor cursor) {
        Taking taking = new Taking();
        taking.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        int medicalId = cursor.getInt(cursor.getColumnIndex("MEDICAL"));
        taking.setMedical(MedicalDAO.getInstance(context).getById(medicalId));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("START")));
        taking.setStart(start);

        // END is 0 when no end was set, so only a positive value becomes a Calendar, and anything
        // else gives a null end.
        long timeInMillies = cursor.getLong(cursor.getColumnIndex("END"));
        if (timeInMillies > 0) {
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(timeInMillies);
            taking.setEnd(end);
        }
        else
        {
            taking.setEnd(null);
        }

        // Any value other than 1 reads as not clinical.
        taking.setClinical(cursor.getInt(cursor.getColumnIndex("CLINICAL")) == 1 ? true : false);
        return taking;
    }

    /**
     * Löscht eine Einnahme
     * @param takingId Primärschlüssel der Einnahme
     */
    @Override
    public void delete(int takingId){
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String where = "ID=?";
            String whereArgs[] = new String[] {String.valueOf(takingId)};
            // The taking row is deleted first, then its notifications, intervals and taking times;
            // if one of these steps throws, the later steps are skipped while the rows deleted so
            // far stay deleted.
            db.delete("Taking", where, whereArgs);
            NotificationDAO.getInstance(context).deleteByTakingId(takingId);
            IntervalDAO.getInstance(context).deleteByTakingId(takingId);
            TakingTimeDAO.getInstance(context).deleteByTakingId(takingId);

            // The remote call that removes this taking's schedules runs only when Api.id is above
            // 0; otherwise only local rows are removed.
            if (Api.id > 0)
            {
                Api.deleteTakingSchedules(takingId);
            }

        } catch (Exception e)
        {
            Log.e(TakingDAO.class.getName(), "Fehler beim Löschen der Einnahme" + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Löschen der Einnahme", Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }finally {
            this.closeDB();
        }
    }

    /**
     * Fragt eine Einnahme nach ihrem Primärschlüssel ab
     * @param id Primärschlüssel
     * @return Einnahme
     */
    public Taking getById(int id) {
        Taking taking = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Collects every matching row, but only the first one is returned.
            List<Taking> responseList = new ArrayList<>();
            String selectQuery = "SELECT  * FROM Taking WHERE ID = " + id;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Taking t = createTaking(cursor);
                    t.getInterval().addAll(IntervalDAO.getInstance(context).getByTakingId(t.getId()));
                    t.getTakingTimeList().addAll(TakingTimeDAO.getInstance(context).getByTaking(t));
                    responseList.add(t);

                } while (cursor.moveToNext());
            }
            cursor.close();
            // With no matching row the list is empty and get(0) throws; the catch then logs the
            // error and shows a Toast, and the method returns null.
            taking = responseList.get(0);

        }catch (Exception e)
        {
            Log.e(TakingDAO.class.getName(), "Fehler beim Lesen des Takings"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Lesen des Takings", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        finally {
            this.closeDB();
        }
        return taking;
    }

    /**
     * Fragt Einnahmen eines bestimmten Mediums ab
     * @param id Medium
     * @return Liste von Einnahmen eines Mediums
     */
    public List<Taking> getByMedicalId(int id) {
        List<Taking> result;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            result = new ArrayList<>();
            // Loads the full takings, including intervals and taking times, that refer to this
            // medical id.
            String selectQuery = "SELECT  * FROM Taking WHERE MEDICAL = " + id;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Taking t = createTaking(cursor);
                    t.getInterval().addAll(IntervalDAO.getInstance(context).getByTakingId(t.getId()));
                    t.getTakingTimeList().addAll(TakingTimeDAO.getInstance(context).getByTaking(t));
                    result.add(t);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e)
        {
            Log.e(TakingDAO.class.getName(), "Fehler beim Lesen der Einnahme"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Lesen der Einnahmen", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            // A failure returns an empty list, just like an id with no matches, after the finally
            // block has called closeDB.
            return new ArrayList<>();
        }
        finally {
            this.closeDB();
        }
        return result;
    }

    /**
     * Löscht alle Einnahmen eines Mediums
     * @param id Primärschlüssel
     */
    public void deleteByMedicalId(int id) {
        try {
            // Each taking is removed through delete, so its notifications, intervals and taking
            // times go with it, as do its remote schedules when Api.id is above 0; because
            // getByMedicalId returns an empty list on failure, a read error deletes nothing.
            List<Taking> takingList = getByMedicalId(id);
            for (Taking taking : takingList) {
                delete(taking.getId());
            }
        }catch (Exception e)
        {
            Log.e(TakingDAO.class.getName(), "Fehler beim Löschen der Einnahme"  + e.getMessage());
            Toast.makeText(
                    this.context,
                    "Fehler beim Löschen der Einnahme", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }finally {
            this.closeDB();
        }
    }
}
