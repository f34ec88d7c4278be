/*
 * Stores daily health diary entries in the DiaryEntries SQLite table and reads them back. Each
 * public method opens the database through the inherited helper, runs one statement, and converts
 * between objects and rows with createContentValues (object to columns) and createDiaryEntry (row
 * to object). Each method calls closeDB in a finally block, so it runs whether the statement
 * succeeds or throws. Errors are logged, shown as a long Toast using the inherited context, and
 * then swallowed, so callers get an empty list or null instead of an exception. ENTRY_DATE is kept
 * as epoch milliseconds, and the date queries compare it by calendar day inside SQL.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Models.DiaryEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiaryEntryDAO extends DatabaseHelper implements IDAO {

    /**
     * Shared instance, created lazily by getInstance and reused by every later call.
     */
    private static DiaryEntryDAO diaryEntryDAO = null;

    private DiaryEntryDAO(Context context) {
        super(context);
    }

    /**
     * The first call builds the DAO with its Context. Later calls return that same object and
     * ignore the Context they pass.
     */
    public static DiaryEntryDAO getInstance(Context context) {
        if(diaryEntryDAO == null)
            diaryEntryDAO = new DiaryEntryDAO(context);
        return diaryEntryDAO;
    }

    /**
     * An id below 1 marks an entry that has not been saved yet. It is inserted, and the row id
     * returned by insert is written back into the object, so saving the same object again takes
     * the update branch. A higher id updates the row with that ID, rewriting all columns that
     * createContentValues fills.
     */
    public void saveOrUpdate(DiaryEntry diaryEntry) {
        try {
            if(diaryEntry.getId() < 1) {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                long id = sqLiteDatabase.insert("DiaryEntries", null, createContentValues(diaryEntry));
                // insert returns a long row id, or -1 on failure. It is narrowed to int here, so a
                // failed insert leaves the entry with id -1, which still counts as unsaved.
                diaryEntry.setId((int)(id));
            } else {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                // The ID is bound through the "?" placeholder and aryArgs rather than being
                // concatenated into the SQL.
                String strFilter = "ID=?";
                String[] aryArgs = {String.valueOf(diaryEntry.getId())};
                sqLiteDatabase.update("DiaryEntries", createContentValues(diaryEntry), strFilter, aryArgs);
            }
        } catch(Exception e) {
            Log.e(DiaryEntryDAO.class.getName(), "Fehler beim Speichern des Tagebucheintrages" + e.getMessage());
            Toast.makeText(context, "Fehler beim Speichern einer Tagebucheintrages", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    /**
     * Returns every row as a DiaryEntry. A non-null orderBy is appended verbatim after ORDER BY,
     * so it must be a valid SQL ordering expression such as "ENTRY_DATE ASC". A null orderBy
     * leaves the row order to SQLite.
     */
    public List<DiaryEntry> getAll(String orderBy) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<DiaryEntry> responseList = new ArrayList<DiaryEntry>();
            String selectQuery = "SELECT  * FROM DiaryEntries";
            if(orderBy != null) {
                selectQuery += " ORDER BY " + orderBy;
            }
            Cursor c = db.rawQuery(selectQuery, null);
            // moveToFirst is false for an empty result, so the loop is skipped and an empty list
            // is returned.
            if (c.moveToFirst()) {
                do {
                    DiaryEntry diaryEntry = createDiaryEntry(c);
                    responseList.add(diaryEntry);
                } while (c.moveToNext());
            }
            c.close();
            return responseList;
        } catch(Exception e) {
            Log.e(DiaryEntryDAO.class.getName(), "Fehler beim Lesen der Tagebucheintraege" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen der Tagebucheintraege", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        // Reached only after an exception, because the try block returns on success.
        return new ArrayList<DiaryEntry>();
    }

    @Override
    public List<DiaryEntry> getAll() {
        // Ascending ENTRY_DATE lists the oldest entry first.
        return getAll("ENTRY_DATE ASC");
    }

    @Override
    public void delete(int diaryEntryId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String strFilter = "ID=?";
            String[] aryArgs = {String.valueOf(diaryEntryId)};
            db.delete("DiaryEntries", strFilter, aryArgs);
        } catch (Exception e) {
            Log.e(DiaryEntryDAO.class.getName(), "Fehler beim Löschen des Tagebucheintrages" + e.getMessage());
            Toast.makeText(context, "Fehler beim Löschen des Tagebucheintrages", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    /**
     * ID is left out, so an insert lets the table assign it and an update never changes it.
     * ENTRY_DATE is stored as getTimeInMillis, which requires getEntryDate to be non-null.
     */
    private ContentValues createContentValues(DiaryEntry diaryEntry) {
        ContentValues values = new ContentValues();
        values.put("ENTRY_DATE", diaryEntry.getEntryDate().getTimeInMillis());
        values.put("WEIGHT", diaryEntry.getWeight());
        values.put("BLOOD_PRESSURE_MORNING_SYSTOLIC", diaryEntry.getBloodPressureMorningSystolic());
        values.put("BLOOD_PRESSURE_MORNING_DIASTOLIC", diaryEntry.getBloodPressureMorningDiastolic());
        values.put("BLOOD_PRESSURE_EVENING_SYSTOLIC", diaryEntry.getBloodPressureEveningSystolic());
        values.put("BLOOD_PRESSURE_EVENING_DIASTOLIC", diaryEntry.getBloodPressureEveningDiastolic());
        values.put("LIQUID_INCOMING", diaryEntry.getLiquidIncoming());
        values.put("LIQUID_OUTGOING", diaryEntry.getLiquidOutgoing());
        values.put("TEMPERATURE", diaryEntry.getTemperature());
        values.put("PARTICULARITY", diaryEntry.getParticularity());
        return values;
    }

    /**
     * Maps only the cursor's current row and does not move the cursor; the calling loop advances
     * it. The stored milliseconds are restored into a Calendar in the default time zone, which
     * keeps the same instant.
     */
    private DiaryEntry createDiaryEntry(Cursor c) {
        DiaryEntry diaryEntry = new DiaryEntry();
        diaryEntry.setId (c.getInt (c.getColumnIndex ("ID")));
        Calendar entryDate = Calendar.getInstance();
        entryDate.setTimeInMillis(c.getLong (c.getColumnIndex ("ENTRY_DATE")));
        diaryEntry.setEntryDate(entryDate);
        diaryEntry.setWeight(c.getFloat(c.getColumnIndex("WEIGHT")));
        diaryEntry.setBloodPressureMorningSystolic(c.getInt(c.getColumnIndex("BLOOD_PRESSURE_MORNING_SYSTOLIC")));
        diaryEntry.setBloodPressureMorningDiastolic(c.getInt(c.getColumnIndex("BLOOD_PRESSURE_MORNING_DIASTOLIC")));
        diaryEntry.setBloodPressureEveningSystolic(c.getInt(c.getColumnIndex("BLOOD_PRESSURE_EVENING_SYSTOLIC")));
        diaryEntry.setBloodPressureEveningDiastolic(c.getInt(c.getColumnIndex("BLOOD_PRESSURE_EVENING_DIASTOLIC")));
        diaryEntry.setLiquidIncoming(c.getFloat(c.getColumnIndex("LIQUID_INCOMING")));
        diaryEntry.setLiquidOutgoing(c.getFloat(c.getColumnIndex("LIQUID_OUTGOING")));
        diaryEntry.setTemperature(c.getFloat(c.getColumnIndex("TEMPERATURE")));
        diaryEntry.setParticularity (c.getString(c.getColumnIndex("PARTICULARITY")));
        return diaryEntry;
    }

    /**
     * diaryEntryId is an int, so concatenating it can only produce a number in the WHERE clause.
     * When no row matches, get(0) throws, and the catch turns that into a log entry, a Toast and a
     * null result.
     */
    public DiaryEntry getById (int diaryEntryId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<DiaryEntry> responseList = new ArrayList<DiaryEntry>();
            String selectQuery = "SELECT  * FROM DiaryEntries" +
                                 " WHERE ID = " + diaryEntryId;
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    DiaryEntry diaryEntry = createDiaryEntry(c);
                    responseList.add(diaryEntry);
                } while (c.moveToNext());
            }
            c.close();
            return responseList.get(0);
        } catch(Exception e) {
            Log.e(DiaryEntryDAO.class.getName(), "Fehler beim Lesen des Tagebucheintrags" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen des Tagebucheintrags", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return null;
    }
    
    /**
     * Matches entries on the same UTC calendar day as entryDate. SQLite's date(ms / 1000,
     * 'unixepoch') drops the milliseconds through integer division and yields a UTC date. For
     * example, entryDate 86400000 gives 86400 s, which is '1970-01-02', so every stored ENTRY_DATE
     * from 86400000 to 172799999 matches. Only the first matching row is returned.
     */
    public DiaryEntry getByDate (long entryDate) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<DiaryEntry> responseList = new ArrayList<DiaryEntry>();
            String selectQuery = "SELECT  * FROM DiaryEntries" +
                                 " WHERE date( ENTRY_DATE / 1000, 'unixepoch' ) = " +
                                 "date ( " + entryDate + " / 1000, 'unixepoch' )";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    DiaryEntry diaryEntry = createDiaryEntry(c);
                    responseList.add(diaryEntry);
                } while (c.moveToNext());
            }
            c.close();
            // With no match, returns null here instead of letting get(0) throw.
            if(responseList.isEmpty())
                return null;
            return responseList.get(0);
        } catch(Exception e) {
            Log.e(DiaryEntryDAO.class.getName(), "Fehler beim Lesen der Tagebucheintraege" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen der Tagebucheintraege", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return null;
    }

    /**
     * Returns entries whose UTC day lies between the start day and the end day, inclusive at both
     * ends, oldest first. Both bounds are compared as whole days, so a startDate late in the day
     * still includes that day's earlier entries. Returns null, not an empty list, when nothing
     * matches or an error occurs.
     */
    public List<DiaryEntry> getByDateRange(long startDate, long endDate) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<DiaryEntry> responseList = new ArrayList<DiaryEntry>();
            String selectQuery = "SELECT  * FROM DiaryEntries" +
                                 " WHERE date( ENTRY_DATE / 1000, 'unixepoch' ) >= " +
                                 "date ( " + startDate + " / 1000, 'unixepoch' )" +
                                 " AND date( ENTRY_DATE / 1000, 'unixepoch' ) <= " +
                                 "date ( " + endDate + " / 1000, 'unixepoch' )" +
                                 " ORDER BY ENTRY_DATE ASC";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    DiaryEntry diaryEntry = createDiaryEntry(c);
                    responseList.add(diaryEntry);
                } while (c.moveToNext());
            }
            c.close();
            if(!responseList.isEmpty())
                return responseList;
        } catch(Exception e) {
            Log.e(DiaryEntryDAO.class.getName(), "Fehler beim Lesen der Tagebucheintraege" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen der Tagebucheintraege", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return null;
    }

    /**
     * MIN is an aggregate, so the query always yields exactly one row, and the loop runs once.
     */
    public Calendar getOldestEntryDate() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<Calendar> responseList = new ArrayList<Calendar>();
            String selectQuery = "SELECT MIN(ENTRY_DATE) AS " +
                                 "ENTRY_DATE FROM DiaryEntries";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    Long _date = c.getLong(c.getColumnIndex("ENTRY_DATE"));
                    // an empty table yields NULL, read as 0
                    if(_date.intValue() == 0) {
                        // The cursor is closed here because this return skips the close below.
                        // closeDB still runs through finally.
                        c.close();
                        return null;
                    } else {
                        Calendar entryDate = Calendar.getInstance();
                        entryDate.setTimeInMillis(_date );
                        responseList.add(entryDate);
                    }
                } while (c.moveToNext());
            }
            c.close();
            if(responseList.isEmpty())
                return null;
            // Holds the single MIN value, converted to a Calendar.
            return responseList.get(0);
        } catch(Exception e) {
            Log.e(DiaryEntryDAO.class.getName(), "Fehler beim Lesen des ältesten Tagebucheintrag-Datums" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen des ältesten Tagebucheintrag-Datums", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return null;
    }

}
