// Stand-in for the barcode scanner's camera helper: only the bitmap loading the app calls.
package com.jwetherell.quick_response_code.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;

public final class CameraConfigurationManager {

    private CameraConfigurationManager() {
    }

    /**
     * Decodes the image file at {@code path} at full size (no sampling: the caller crops in pixel
     * units). Returns null when the path is null or the file is missing or no image.
     */
    public static Bitmap createBitmapFromPath(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
