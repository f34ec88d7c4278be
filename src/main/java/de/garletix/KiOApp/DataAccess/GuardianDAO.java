/*
 * Keeps one guardian record in the Guardian table: the user's own profile id, the guardian's
 * profile id, the request e-mail and a flag saying whether the request was sent. It follows the
 * same singleton, log-and-Toast, closeDB-in-finally pattern as the other DAOs. get folds every row
 * into a single Guardian object instead of returning a list.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Models.Guardian;

/**
 * Marked deprecated, so the compiler warns wherever it is used.
 */
@Deprecated
public class GuardianDAO extends DatabaseHelper {

    private static GuardianDAO guardianDAO = null;

    private GuardianDAO(Context context) {
        super(context);
    }

    /**
     * Lazy singleton; the Context from the first call is the one kept.
     */
    public static GuardianDAO getInstance(Context context) {
        if(guardianDAO == null)
            guardianDAO = new GuardianDAO(context);
        return guardianDAO;
    }

    /**
     * Uses the same id-below-1 rule as the other DAOs: insert and copy the new row id back into
     * the object, otherwise update the row with that ID. Here the writable database is opened
     * once, before the branch.
     */
    public void saveOrUpdate(Guardian guardian) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            if(guardian.getId() < 1) {
                long id = sqLiteDatabase.insert("Guardian", null, createContentValues(guardian));
                guardian.setId((int)(id));
            } else {
                String where = "ID=?";
                String[] whereArgs = {String.valueOf(guardian.getId())};
                sqLiteDatabase.update("Guardian", createContentValues(guardian), where, whereArgs);
            }
        }catch(Exception e) {
            Log.e(GuardianDAO.class.getName(), "Fehler beim Lesen des Schutzengels" + e.getMessage());
            Toast.makeText(context, "Fehler beim Speichern des Schutzengels", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    /**
     * Each row overwrites the same object, so the result holds the last row the cursor returns. An
     * empty table yields a fresh Guardian with its constructor defaults. null is returned only
     * after an exception.
     */
    public Guardian get() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Guardian guardian = new Guardian();
            String selectQuery = "SELECT * FROM Guardian";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    guardian.setId(c.getInt(c.getColumnIndex("ID")));
                    guardian.setOwnProfileID(c.getString(c.getColumnIndex("OWN_PROFILE")));
                    guardian.setGuardianProfileID(c.getString(c.getColumnIndex("GUARDIAN_PROFILE")));
                    guardian.setRequestEmail(c.getString(c.getColumnIndex("REQUEST_EMAIL")));
                    // The flag is stored as 1 or 0 by createContentValues, and any value other
                    // than 1 reads back as false.
                    guardian.setRequestSended(c.getInt(c.getColumnIndex("REQUEST_SENDED")) == 1);
                } while (c.moveToNext());
            }
            c.close();
            return guardian;
        } catch(Exception e) {
            Log.e(GuardianDAO.class.getName(), "Fehler beim Lesen des Schutzengels" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen des Schutzengels", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return null;
    }

    /**
     * Deletes the row whose ID equals guardian.getId(); the other fields of the object are
     * ignored.
     */
    public void delete(Guardian guardian) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String strFilter = "ID=?";
            String[] aryArgs = {String.valueOf(guardian.getId())};
            db.delete("Guardian", strFilter, aryArgs);
        } catch (Exception e) {
            Log.e(GuardianDAO.class.getName(), "Fehler beim Löschen des Schutzengels" + e.getMessage());
            Toast.makeText(context, "Fehler beim Löschen des Schutzengels", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }

    }

    private ContentValues createContentValues(Guardian guardian) {
        ContentValues data = new ContentValues();
        data.put("OWN_PROFILE", guardian.getOwnProfileID());
        data.put("GUARDIAN_PROFILE", guardian.getGuardianProfileID());
        // SQLite has no boolean column type, so the flag is written as integer 1 or 0. ID is left
        // out so that updates never change it.
        data.put("REQUEST_SENDED", guardian.isRequestSended() ? 1 : 0);
        data.put("REQUEST_EMAIL", guardian.getRequestEmail());
        return data;
    }
}
