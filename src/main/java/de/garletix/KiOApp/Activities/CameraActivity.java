/*
 * Takes one photo for a caller and hands back the path of the stored image. setLayout opens the
 * camera and puts a CameraPreview into the camera_preview frame. specificCode then connects the
 * button to takePicture with a JPEG callback. The callback writes the bytes to a temp file and
 * returns its absolute path under "IAMGE_PATH" with RESULT_OK. The camera field is shared with
 * onResume, which restarts the preview, and with onDestroy, which releases it.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import de.garletix.KiOApp.Controls.CameraPreview;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AbstractKiOActivity implements WithHelp {

	private static final String TAG = CameraActivity.class.getSimpleName();
	Button buttonClick;
	Camera camera;
	CameraPreview cameraPreview;

	@Override
	protected void setLayout(Bundle savedInstanceState) {
		setContentView(ThemeManager.getInstance(this).getView(this,
				R.layout.kids_activity_camera));

		// Camera.open() takes the first back-facing camera, and this screen keeps it until
		// onDestroy releases it.
		camera = Camera.open();
		cameraPreview = new CameraPreview(this, camera);

		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(cameraPreview);

		buttonClick = (Button) findViewById(R.id.takePictureButton);
		buttonClick.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
	}

	@Override
	protected void specificCode(Bundle savedInstanceState) {

		Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {

				Log.d(TAG, "onPictureTaken - jpeg");

				File file = createTempImageFile();

				// save the picture
				try {
					FileOutputStream outputStream = new FileOutputStream(file);

					// The data from the JPEG callback is already an encoded image, so it is
					// written byte for byte.
					outputStream.write(data);
					outputStream.close();

				} catch (IOException e) {
					Log.e(CameraActivity.class.getName(),
							"Fehler beim abspeichern des Bildes: "
									+ e.getMessage());
					e.printStackTrace();
					// No picture was stored: the screen closes without a result (RESULT_CANCELED).
					finish();
					return;
				}

				Intent resultIntent = new Intent();

				// The key "IAMGE_PATH", with this spelling, is the one
				// AddMedicalActivity.createBitmapFromResult reads.
				resultIntent.putExtra("IAMGE_PATH", file.getAbsolutePath());
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				overridePendingTransition(R.anim.stay, R.anim.bottom_out);
			}
		};

		buttonClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shutter and raw callbacks are null, so only the JPEG callback runs once the
				// picture is ready.
				camera.takePicture(null, null, jpegCallback);
			}
		});
	}

	public void leftActionBtnClick(View view) {
		super.finish();
		overridePendingTransition(R.anim.stay, R.anim.bottom_out);
	}

	public void onResume() {
		super.onResume();
		camera.startPreview();
	}

	/**
	 * The camera is released and nulled when the screen is destroyed; onResume restarts the preview
	 * of the camera still open.
	 */
	public void onDestroy() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}

	private File createTempImageFile() {

		File image = null;

		try {
			// The current time in milliseconds makes each name distinct. createTempFile adds
			// random characters and, with a null suffix, ".tmp" in the default temp directory.
			String imageFileName = "kio_temp_" + System.currentTimeMillis()
					+ "_";

			image = File.createTempFile(imageFileName, /* prefix */
					null /* suffix */
			);

			// The file is only marked for deletion when the VM exits, so it still exists when the
			// caller decodes it.
			image.deleteOnExit();

		} catch (IOException e) {
			Log.e(CameraActivity.class.getName(),
					"Fehler beim abspeichern des Bildes: " + e.getMessage());
			e.printStackTrace();
		}

		// If creating the file failed, this returns null.
		return image;

	}

	// HELP
	@Override
	public int getHelpScreen() {
		return ThemeManager.getInstance(this).getView(this,
				R.layout.kids_help_activity_camera);
	}
}
