/*
 * Two static helpers: one converts dp to pixels for the device's screen density, the other draws a
 * copy of a bitmap with rounded corners.
 */
package de.garletix.KiOApp.Util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * Hilfsfunktionen für Bilder und Maße.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Rechnet dp in Pixel der Bildschirmdichte um.
     */
    public static float convertDpToPixel(float dp) {
        // Uses the system display rather than a context and multiplies before dividing; for
        // example, 16 dp at 480 dpi gives 16 * 480 / 160 = 48 px.
        return dp * Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Kopie des Bildes mit abgerundeten Ecken vom Radius pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first, as a mask in the new, fully transparent bitmap.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so the corners outside it stay
        // transparent; this only works because the mask is drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
