/*
 * Base SQLiteOpenHelper for the "KiO" database, kept by subclasses that inherit its context and
 * closeDB. It builds each table's CREATE statement by reading the @Column annotations of a model
 * class through reflection, then seeds one default Settings row. onCreate and the upgrade path
 * from versions 33 or 34 run the same eight create statements and the same seeding. An upgrade
 * from any other old version leaves the schema as it is.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.Models.Column;
import de.garletix.KiOApp.Models.DiaryEntry;
import de.garletix.KiOApp.Models.Guardian;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Medical;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Util.ThemeManager;

import java.lang.reflect.Field;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "KiO";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; only old versions
     * 33 and 34 are rebuilt.
     */
    private static final int DATABASE_VERSION = 36;
    protected Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTableForPojo(Medical.class, "Medical"));
        db.execSQL(getCreateTableForPojo(Taking.class, "Taking"));
        db.execSQL(getCreateTableForPojo(TakingTime.class, "TakingTime"));
        db.execSQL(getCreateTableForPojo(Settings.class, "Settings"));
        db.execSQL(getCreateTableForPojo(Notification.class, "Notification"));
        db.execSQL(getCreateTableForPojo(Interval.class, "Interval"));
        db.execSQL(getCreateTableForPojo(DiaryEntry.class, "DiaryEntries"));
        db.execSQL(getCreateTableForPojo(Guardian.class, "Guardian"));
        insertDefaultSetting(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(DatabaseHelper.class.getName(), " onUpgrade() oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // Nothing is migrated: every table is dropped and recreated, so stored rows are lost and
        // Settings returns to the defaults.
        if (oldVersion == 33 || oldVersion == 34) {
            db.execSQL("DROP TABLE IF EXISTS " + "Medical");
            db.execSQL("DROP TABLE IF EXISTS " + "Taking");
            db.execSQL("DROP TABLE IF EXISTS " + "TakingTime");
            db.execSQL("DROP TABLE IF EXISTS " + "Settings");
            db.execSQL("DROP TABLE IF EXISTS " + "Notification");
            db.execSQL("DROP TABLE IF EXISTS " + "Interval");
            db.execSQL("DROP TABLE IF EXISTS " + "DiaryEntries");
            db.execSQL("DROP TABLE IF EXISTS " + "Guardian");

            db.execSQL(getCreateTableForPojo(Medical.class, "Medical"));
            db.execSQL(getCreateTableForPojo(Taking.class, "Taking"));
            db.execSQL(getCreateTableForPojo(TakingTime.class, "TakingTime"));
            db.execSQL(getCreateTableForPojo(Settings.class, "Settings"));
            db.execSQL(getCreateTableForPojo(Notification.class, "Notification"));
            db.execSQL(getCreateTableForPojo(Interval.class, "Interval"));
            db.execSQL(getCreateTableForPojo(DiaryEntry.class, "DiaryEntries"));
            db.execSQL(getCreateTableForPojo(Guardian.class, "Guardian"));
            insertDefaultSetting(db);
        }
    }

    protected void closeDB() {
        // getReadableDatabase opens the database if it is not open yet, so this call may open it
        // only to close it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Liest die @Column parameter von einer POJO Klasse und erstellt eine Create Table Query
     * Dabei wird der Tabellename als Parameter übergeben, da ggf. dieser vom Klassennamen abweichen kann
     *
     * @param pojoClass Klasse welche erstellt werden soll
     * @param tableName Tabellen name
     * @return Create Table Query string.
     */
    private String getCreateTableForPojo(Class pojoClass, String tableName) {
        // Needs at least one @Column field, because the last character is cut off at the end; with
        // none, the opening parenthesis would be cut.
        String query = "CREATE TABLE " + tableName + "(";

        // Column order follows getDeclaredFields, whose order Java does not specify; fields
        // without @Column are skipped.
        for (Field field : pojoClass.getDeclaredFields()) {
            Column c = field.getAnnotation(Column.class);
            if (c != null) {
                // For example, columns ID INTEGER "PRIMARY KEY" and NAME TEXT "" give "CREATE
                // TABLE Medical(ID INTEGER PRIMARY KEY,NAME TEXT ,"; the final substring drops the
                // trailing comma and appends ")".
                query += c.columnName() + " " + c.columnType() + " " + c.additionalInformations() + ",";
            }
        }
        return query.substring(0, query.length() - 1) + ")";
    }

    private void insertDefaultSetting(SQLiteDatabase db) {
        // Exceptions are logged and swallowed, so a failed default insert does not stop table
        // creation.
        try {
            ContentValues content = new ContentValues();
            content.put("NOTIFY_WITH_MELODY", 1);
            content.put("NOTIFY_MEDICAL_RESOURCES", 0);
            content.put("MELODY", R.raw.tritone);
            content.put("DESIGN", ThemeManager.THEME_KIDS);
            content.put("ACCEPT_POLICY_THERMS", 0);
            db.insert("Settings", null, content);

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Fehler beim Anlegen der Default Einstellungen " + e.getMessage());

            e.printStackTrace();
        }
    }

}
