/*
 * Lets the user create or edit one Medical record with a name, a PZN and two optional pictures.
 * specificCode uses the views that setLayout found, so it must run after setLayout. It either
 * loads the record named by the "CUSTOMLIST_ID" extra or starts a new one in the shared medical
 * field. The camera and barcode screens are started for a result under the three request codes,
 * and onActivityResult puts their pictures into the image views and into medical, or their PZN and
 * name into the text fields. saveMedical copies the text fields into medical, stores it through
 * MedicalDAO and then opens a SavedActivity screen.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jwetherell.quick_response_code.CaptureActivity;
import com.jwetherell.quick_response_code.camera.CameraConfigurationManager;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.DataAccess.MedicalDAO;
import de.garletix.KiOApp.Models.Medical;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.BitmapUtil;
import de.garletix.KiOApp.Util.Constants;
import de.garletix.KiOApp.Util.RemoteServiceHelper;
import de.garletix.KiOApp.Util.ThemeManager;

public class AddMedicalActivity extends AbstractKiOActivity implements
		WithHelp {

	/**
	 * Request codes for startActivityForResult. Each result branch in onActivityResult matches one
	 * of these, and the two picture codes decide which image view and which Medical picture a
	 * photo goes to.
	 */
	private static final int CAPTURE_PICTURE_PACKING = 1;
	private static final int CAPTURE_CODE = 2;
	private static final int CAPTURE_PICTURE_MEDICAL = 3;

	ImageView imageViewMedicalPicture;
	ImageView imageViewPackingPicture;
	TextView pznView;
	TextView nameView;
	/**
	 * The record being edited. specificCode assigns it, picture results and saveMedical write into
	 * it, and an id above 0 means it was loaded from MedicalDAO rather than newly created.
	 */
	Medical medical;

	private RemoteServiceHelper remoteServiceHelper = new RemoteServiceHelper();
	
	@Override
	protected void setLayout(Bundle savedInstanceState) {
		setContentView(ThemeManager.getInstance(this).getView(this,R.layout.kids_activity_add_medical));
		TextView textViewFotodesMedikaments = (TextView) this.findViewById(R.id.textViewFotodesMedikaments);
		textViewFotodesMedikaments.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewFotodesVerpackung = (TextView) this.findViewById(R.id.textViewFotodesVerpackung);
		textViewFotodesVerpackung.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewMedikament = (TextView) this.findViewById(R.id.textViewMedikament);
		textViewMedikament.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewName = (TextView) this.findViewById(R.id.textViewName);
		textViewName.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewPZN = (TextView) this.findViewById(R.id.textViewPZN);
		textViewPZN.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		
		EditText editTextName = (EditText) this
				.findViewById(R.id.editTextName);
		editTextName.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		
		EditText editTextPZN = (EditText) this.findViewById(R.id.editTextPZN);
		editTextPZN.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		
		Button buttonFoodesMedikaments = (Button) this
				.findViewById(R.id.buttonMedicalPicture);
		buttonFoodesMedikaments.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
		
		Button buttonFotodesVerpackung = (Button) this
				.findViewById(R.id.buttonPackingPicture);
		buttonFotodesVerpackung.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
		
		Button buttonScanBarcode = (Button) this
				.findViewById(R.id.buttonScanBarcode);
		buttonScanBarcode.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		Button buttonSearchMedical = (Button) this
				.findViewById(R.id.buttonSearchMedical);
		buttonSearchMedical.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
		
		Button buttonSpeichern = (Button) this.findViewById(R.id.buttonSpeichern);
		buttonSpeichern.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		// These are the same EditTexts styled above, kept in fields typed as TextView so the
		// result handlers and saveMedical can read and set their text.
		pznView = (EditText) this.findViewById(R.id.editTextPZN);
		nameView = (EditText) this.findViewById(R.id.editTextName);
		imageViewMedicalPicture = (ImageView) this.findViewById(R.id.imageViewMedicalPicture);
		imageViewPackingPicture = (ImageView) this.findViewById(R.id.imageViewPackingPicture);
		
	}

	@Override
	protected void specificCode(Bundle savedInstanceState) {
		// When the extra is absent the id defaults to 0, so 0 or a negative value means a new
		// record is created.
		int id = getIntent().getIntExtra("CUSTOMLIST_ID", 0);

		if (id > 0) {
			medical = MedicalDAO.getInstance(this).getById(id);
			nameView.setText(medical.getName());
			pznView.setText(medical.getPzn());
			
			Bitmap packingPicture = medical.getPicturePacking();
			if (packingPicture != null) {
				this.setPictureToControl(imageViewPackingPicture, packingPicture);
			}

			Bitmap medicalPicture = medical.getPictureMedical();
			if (medicalPicture != null) {
				this.setPictureToControl(imageViewMedicalPicture, medicalPicture);
			}
		} else {
			medical = new Medical();
		}
	}

	// EVENTS

	public void leftActionBtnClick(View view) {
		// A loaded record is saved on the way back and the app moves on to SavedActivity. A new
		// record is left unsaved and the medical list opens. If the name is empty, saveMedical
		// only shows its dialog and this screen stays.
		if (medical.getId() > 0) {
			saveMedical(new SavedActivity());
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
		} else {
			Intent intent = new Intent(this, MedicalListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
		}

	}

	public void scanBarcodeBtnClick(View view) {

		Intent intentCapture = new Intent(this, CaptureActivity.class);
		startActivityForResult(intentCapture, CAPTURE_CODE);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * The branches are separate ifs, and each checks both the request code and the result code. A
	 * cancelled camera or scan (RESULT_CANCELED) matches none of them and changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// FROM_ADD_TAKING is the request code saveMedical uses when this screen was itself started
		// for a result. An OK from the target is passed up and this screen closes too.
		if (requestCode == Constants.FROM_ADD_TAKING) {
			if (resultCode == Activity.RESULT_OK) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
			}
		}

		// The cropped bitmap goes into both the view and medical, so that saveMedical stores it
		// with the record.
		if (requestCode == CAPTURE_PICTURE_MEDICAL && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = createBitmapFromResult(data);
			this.setPictureToControl(imageViewMedicalPicture, bitmap);
			medical.setPictureMedical(bitmap);
		}

		if (requestCode == CAPTURE_PICTURE_PACKING && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = createBitmapFromResult(data);
			this.setPictureToControl(imageViewPackingPicture, bitmap);
			medical.setPicturePacking(bitmap);
		}

		if (requestCode == CAPTURE_CODE && resultCode == Activity.RESULT_OK) {

			String code = data.getStringExtra("PZN_SCAN_RESULT");
			Log.d(AddMedicalActivity.class.getName(), "PZN received: " + code);

			// The string "FEHLER" is handled as an error value: it shows the no-internet alert and
			// is never put into the PZN field.
			if (code.equals("FEHLER")) {
				showNoInternetConnectionAlert();
			} else {
				pznView.setText(code);
				// The name is cleared, so that a name from an earlier PZN is not saved with the
				// newly scanned one.
				nameView.setText("");
			}
		}

		// BarcodeScannedActivity sets RESULT_FROM_SEARCH after an online lookup. It carries both the
		// PZN and the lookup result, and the PZN is shown even if the lookup failed.
		if (requestCode == CAPTURE_CODE && resultCode == Constants.RESULT_FROM_SEARCH) {

			String code = data.getStringExtra("PZN_SCAN_RESULT");
			Log.d(AddMedicalActivity.class.getName(), "PZN received: " + code);
			pznView.setText(code);
			
			String name = data.getStringExtra("PZN_SEARCH_RESULT");
			// A null or empty name counts as "not found". The PZN stays in its field, but the name
			// field keeps its old text.
			if (name == null || name.length() == 0) {
				showNothingFoundAlert(code);
				return;
			}
			if (name.equals("FEHLER")) {
				showNoInternetConnectionAlert();
			} else {
				nameView.setText(name);
			}
		}

	}

	public void searchMedicalBtnClick(View view) {

		// An empty PZN field only shows a hint dialog and starts no lookup.
		if (pznView.getText().length() == 0) {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Fehler");
			alertDialog
					.setMessage("Bitte gebe eine PZN Nummer ein, nach der gesucht werden soll.");
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog.show();

		} else {

			// The PZN is read once into a final local, so text typed while the lookup runs doesn't
			// change what is searched or what the not-found message names.
			final String pzn = pznView.getText().toString();
			// The lookup runs off the UI thread; its result comes back in onPostExecute.
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... params) {
					return remoteServiceHelper.callRemoteService(pzn);
				}

				protected void onPostExecute(String medicalname) {
					// There are three outcomes, as in the RESULT_FROM_SEARCH branch: null or empty
					// shows "not found", "FEHLER" shows the connection alert, and anything else
					// becomes the name.
					if (medicalname == null || medicalname.length() == 0) {
						showNothingFoundAlert(pzn);
						return;
					}
					if (medicalname.equals("FEHLER")) {
						showNoInternetConnectionAlert();
					} else {
						nameView.setText(medicalname);
					}
				}
			}.execute();
		}
	}
	
	public void takePackingPictureBtnClick(View view) {

		// Both picture buttons open the same CameraActivity. Only the request code differs, and
		// onActivityResult uses it to route the photo.
		Intent intent = new Intent(this, CameraActivity.class);
		startActivityForResult(intent, CAPTURE_PICTURE_PACKING);
		overridePendingTransition(R.anim.bottom_in, R.anim.stay);
	}

	public void takeMedicalPictureBtnClick(View view) {

		Intent intent = new Intent(this, CameraActivity.class);
		startActivityForResult(intent, CAPTURE_PICTURE_MEDICAL);
		overridePendingTransition(R.anim.bottom_in, R.anim.stay);
	}

	public void saveMedicalBtnClick(View view) {
		this.saveMedical(new SavedActivity());
	}
	
	//HILFE
	
	@Override
	public int getHelpScreen() {
		return ThemeManager.getInstance(this).getView(this,R.layout.kids_help_activity_add_medical);
	}
	
	// PRIVATE METHODES

		private void saveMedical(Activity target) {

			// The name is the only required field. An empty PZN is stored as an empty string.
			if (nameView.getText().length() == 0) {

				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
				alertDialog.setTitle("Fehler");
				alertDialog
						.setMessage("Bitte gebe einen Medikamenten Namen an.");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				alertDialog.show();

			} else {

				medical.setPzn(String.valueOf(pznView.getText()));
				medical.setName(String.valueOf(nameView.getText()));

				// This writes medical, including any pictures set by onActivityResult, before the
				// next screen starts.
				MedicalDAO.getInstance(this).saveOrUpdate(medical);

				// Only the class of target is used, so the passed instance is just a way to name
				// the next screen. The "FROM" extra tells it the request came from this screen.
				Intent intent = new Intent(this, target.getClass()).putExtra(
						"FROM", "addMedical");
				// When Api.id is positive, the stored change is also sent on through
				// Api.sendMedicalChanges.
				if (Api.id > 0) {
					Api.sendMedicalChanges();
				}

				// If this screen was started for a result, the target is started with FROM_ADD_TAKING
				// so its OK can be passed back up the chain.
				if (this.getCallingActivity() != null) {
					startActivityForResult(intent, Constants.FROM_ADD_TAKING);

				} else {
					startActivity(intent);
				}

				overridePendingTransition(R.anim.bottom_in, R.anim.stay);
			}
		}

		private Bitmap createBitmapFromResult(Intent data) {
			// The key is spelled "IAMGE_PATH" exactly as CameraActivity writes it. Both sides must
			// stay in step.
			String path = (String) data.getExtras().get("IAMGE_PATH");

			Bitmap orginalBittmap = CameraConfigurationManager
					.createBitmapFromPath(this, path);
			// This cuts out a band 120dp high around the vertical middle and trims 20dp from each
			// side. For example, if 1dp is 2px and the photo is 1000x800, then x=40,
			// y=400-120=280, width=1000-80=920 and height=240. The photo must be more than 40dp
			// wide and at least 120dp tall, or createBitmap throws.
			return Bitmap
					.createBitmap(orginalBittmap,
							(int) BitmapUtil.convertDpToPixel(20), orginalBittmap
									.getHeight() / 2
									- (int) BitmapUtil.convertDpToPixel(60),
							orginalBittmap.getWidth()
									- (int) BitmapUtil.convertDpToPixel(40),
							(int) BitmapUtil.convertDpToPixel(120));
		}

		private void setPictureToControl(ImageView targetControl, Bitmap bitmap) {
			// FIT_XY stretches the picture to fill the view without keeping its aspect ratio.
			targetControl.setScaleType(ImageView.ScaleType.FIT_XY);
			// Only the kids theme rounds the corners, with a 6dp radius. Other themes show the
			// bitmap as it is.
			if (ThemeManager.getInstance(this).getActualTheme() == ThemeManager.THEME_KIDS) {
				targetControl
						.setImageBitmap(BitmapUtil
								.getRoundedCornerBitmap(
										bitmap,
										(int) BitmapUtil
												.convertDpToPixel(6)));
			} else {
				targetControl.setImageBitmap(bitmap);
			}
		}

		private void showNoInternetConnectionAlert() {

			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create(); 
			alertDialog.setTitle("Fehler");
			alertDialog
					.setMessage("Leider besteht zur Zeit keine Internetverbindung, versuche es später noch einmal.");
			// The listener is empty: tapping OK just closes the dialog.
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog.show();
		}
		
		private void showNothingFoundAlert(String pzn) {

			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create(); 
			alertDialog.setTitle("Fehler");
			alertDialog
					.setMessage("Leider wurde keine Medikament mit der PZN Nummer "+ pzn + " gefunden.");
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog.show();
		}
}
