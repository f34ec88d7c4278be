package de.garletix.KiOApp.Models;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A row of the list screens (CustomListViewAdapter): id, title, subtitle and preview picture.
 */
public interface IKiORowItem {
    int getId();
    String getTitle();
    List getSubTitle();
    Bitmap getPreviewPicture(Context context, int defaultPictureId);
}
