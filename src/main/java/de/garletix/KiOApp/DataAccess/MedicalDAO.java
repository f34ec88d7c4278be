/*
 * Stores medications in the Medical table: a name, a PZN string and two optional photos (the
 * medication and its packing), saved as JPEG blobs. createContentValues encodes the photos into
 * bytes, and createMedical decodes them back into Bitmaps. delete first calls deleteByMedicalId on
 * TakingDAO and only then removes the Medical row. The methods follow the same singleton,
 * log-and-Toast, closeDB-in-finally pattern as the other DAOs.
 */
package de.garletix.KiOApp.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import de.garletix.KiOApp.Models.Medical;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MedicalDAO extends DatabaseHelper implements IDAO{

    private static MedicalDAO medicalDAO = null;

    private MedicalDAO(Context context) {
        super(context);
    }

    /**
     * Lazy singleton; the Context from the first call is the one kept.
     */
    public static MedicalDAO getInstance(Context context) {
        if(medicalDAO == null)
            medicalDAO = new MedicalDAO(context);
        return medicalDAO;
    }

    /**
     * An id below 1 inserts a new row, and any other id updates the row with that ID. Unlike
     * DiaryEntryDAO, the row id returned by insert is not copied into medical, so the object keeps
     * its id after the insert.
     */
    public void saveOrUpdate(Medical medical) {
        try {
            if(medical.getId() < 1) {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                sqLiteDatabase.insert("Medical", null, createContentValues(medical));
            } else {
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                String strFilter = "ID=?";
                String[] aryArgs = {String.valueOf(medical.getId())};
                sqLiteDatabase.update("Medical", createContentValues(medical), strFilter, aryArgs);
            }
        } catch(Exception e) {
            Log.e(MedicalDAO.class.getName(), "Fehler beim Speichern des Medikaments" + e.getMessage());
            Toast.makeText(context, "Fehler beim Speichern eines Medikaments", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    @Override
    public List<Medical> getAll() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<Medical> responseList = new ArrayList<Medical>();
            String selectQuery = "SELECT  * FROM Medical";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    responseList.add(createMedical(c));
                } while (c.moveToNext());
            }
            c.close();
            return responseList;
        } catch(Exception e) {
            Log.e(MedicalDAO.class.getName(), "Fehler beim Lesen des Medikaments" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen der Medikamente", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return new ArrayList<Medical>();
    }

    /**
     * medicalId is an int, so concatenating it can only produce a number. With no matching row,
     * get(0) throws, and the catch turns that into a log entry, a Toast and a null result.
     */
    public Medical getById (int medicalId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            List<Medical> responseList = new ArrayList<Medical>();
            String selectQuery = "SELECT  * FROM Medical WHERE ID = " + medicalId;
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    responseList.add(createMedical(c));
                } while (c.moveToNext());
            }
            c.close();
            return responseList.get(0);
        } catch(Exception e) {
            Log.e(MedicalDAO.class.getName(), "Fehler beim Lesen des Medikaments" + e.getMessage());
            Toast.makeText(context, "Fehler beim Lesen des Medikaments", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return null;
    }

    @Override
    public void delete(int medicalId) {
        try {
            TakingDAO.getInstance(context).deleteByMedicalId(medicalId);
            SQLiteDatabase db = this.getReadableDatabase();
            String strFilter = "ID=?";
            String[] aryArgs = {String.valueOf(medicalId)};
            db.delete("Medical", strFilter, aryArgs);
        } catch (Exception e) {
            Log.e(MedicalDAO.class.getName(), "Fehler beim Löschen des Medikaments" + e.getMessage());
            Toast.makeText(context, "Fehler beim Löschen des Medikaments", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            closeDB();
        }
    }

    /**
     * A picture is decoded only when its column is non-null; otherwise the Medical keeps its
     * default picture value. BitmapFactory.decodeByteArray returns null for bytes it cannot
     * decode.
     */
    private Medical createMedical(Cursor c) {
        Medical medical = new Medical();
        medical.setId (c.getInt (c.getColumnIndex ("ID")));
        medical.setName (c.getString(c.getColumnIndex("NAME")));
        medical.setPzn(c.getString(c.getColumnIndex("PZN")));
        if(!c.isNull(c.getColumnIndex("PICTURE_MEDICAL"))) {
            byte[] mediaBlob = c.getBlob(c.getColumnIndex("PICTURE_MEDICAL"));
            medical.setPictureMedical(BitmapFactory.decodeByteArray(mediaBlob, 0, mediaBlob.length));
        }
        if(!c.isNull(c.getColumnIndex("PICTURE_PACKING"))) {
            byte[] packingBlob = c.getBlob(c.getColumnIndex("PICTURE_PACKING"));
            medical.setPicturePacking(BitmapFactory.decodeByteArray(packingBlob, 0, packingBlob.length));
        }
        return medical;
    }

    /**
     * Pictures are compressed to JPEG at quality 100, the highest setting, though JPEG is still
     * lossy. A null picture leaves its column out of the values. On insert the column then gets
     * the table's default, and on update the stored picture stays unchanged, so setting a picture
     * to null does not clear it.
     */
    private ContentValues createContentValues(Medical medical) {
        ContentValues data = new ContentValues();
        data.put("NAME", medical.getName());
        data.put("PZN", medical.getPzn());
        ByteArrayOutputStream medicalOutputStream = new ByteArrayOutputStream();
        if(medical.getPictureMedical() != null) {
            medical.getPictureMedical().compress(Bitmap.CompressFormat.JPEG, 100, medicalOutputStream);
            data.put("PICTURE_MEDICAL", medicalOutputStream.toByteArray());
        }
        ByteArrayOutputStream packingOutputStream = new ByteArrayOutputStream();
        if(medical.getPicturePacking() != null) {
            medical.getPicturePacking().compress(Bitmap.CompressFormat.JPEG, 100, packingOutputStream);
            data.put("PICTURE_PACKING", packingOutputStream.toByteArray());
        }
        return data;
    }

}
