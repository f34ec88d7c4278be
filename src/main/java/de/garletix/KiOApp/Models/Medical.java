/*
 * Describes a medicine by name, PZN and up to two pictures, one of the medicine and one of its
 * packing, and serves as a row of the list screens. The row shows the name as title, no subtitle,
 * and a preview picture chosen from the stored pictures, with the design's default picture as the
 * last choice.
 */
package de.garletix.KiOApp.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.garletix.KiOApp.Util.ThemeManager;

import java.util.List;

/**
 * Medikament mit Name, PZN und zwei optionalen Bildern (Medikament und Verpackung).
 */
public class Medical implements IKiORowItem {

    public static final String TABLE_NAME = "Medical";

    @Column(columnName = "ID", columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    @Column(columnName = "NAME", columnType = "TEXT", additionalInformations = "")
    private String name;

    @Column(columnName = "PZN", columnType = "TEXT", additionalInformations = "")
    private String pzn;

    /**
     * Bitmaps map to BLOB columns; DataLayerTest reads both back at their original sizes.
     */
    @Column(columnName = "PICTURE_MEDICAL", columnType = "BLOB", additionalInformations = "")
    private Bitmap pictureMedical;

    @Column(columnName = "PICTURE_PACKING", columnType = "BLOB", additionalInformations = "")
    private Bitmap picturePacking;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPzn() {
        return pzn;
    }

    public void setPzn(String pzn) {
        this.pzn = pzn;
    }

    public Bitmap getPictureMedical() {
        return pictureMedical;
    }

    public void setPictureMedical(Bitmap pictureMedical) {
        this.pictureMedical = pictureMedical;
    }

    public Bitmap getPicturePacking() {
        return picturePacking;
    }

    public void setPicturePacking(Bitmap picturePacking) {
        this.picturePacking = picturePacking;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    /**
     * There is no subtitle: callers get null, not an empty list.
     */
    @Override
    public List getSubTitle() {
        return null;
    }

    /**
     * Das Bild des Medikaments, sonst das der Verpackung, sonst das Standardbild des Designs.
     */
    @Override
    public Bitmap getPreviewPicture(Context context, int defaultPictureId) {
        // The medicine picture comes first, so the packing picture shows only when there is no
        // medicine picture.
        if (pictureMedical != null) {
            return pictureMedical;
        }
        if (picturePacking != null) {
            return picturePacking;
        }
        // ThemeManager turns defaultPictureId into a resource of the current design, and that
        // resource is decoded anew on every call.
        return BitmapFactory.decodeResource(context.getResources(),
                ThemeManager.getInstance(context).getView(context, defaultPictureId));
    }
}
