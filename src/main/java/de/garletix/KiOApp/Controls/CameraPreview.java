/*
 * Shows a live camera preview on a surface. Registering itself as the holder callback lets the
 * surface lifecycle drive the camera: the preview starts once the surface exists and stops when it
 * goes away. This view never opens or releases the camera it is given.
 */
package de.garletix.KiOApp.Controls;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Vorschaufläche der Kamera: startet die Vorschau, sobald die Fläche steht, und hält sie an, wenn
 * sie verschwindet.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The holder has to be attached before startPreview, so that the preview frames are
            // drawn onto this surface.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the error is only logged and the preview stays off.
            Log.e(CameraPreview.class.getName(), "Fehler beim Start der Kameravorschau: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }
}
