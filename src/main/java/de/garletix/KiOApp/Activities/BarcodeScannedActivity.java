/*
 * Shows a scanned PZN and returns it to the caller in one of three ways. specificCode removes one
 * leading "-" from the "PZN_SCAN_RESULT" extra and stores the value in finalResultPzn, which the
 * button listeners use. "Use PZN" and the right action button return RESULT_OK with the PZN. The
 * online search runs in the background and returns Constants.RESULT_FROM_SEARCH with both the PZN
 * and the lookup result. "Scan again" closes the screen without a result.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.Constants;
import de.garletix.KiOApp.Util.RemoteServiceHelper;
import de.garletix.KiOApp.Util.ThemeManager;

public class BarcodeScannedActivity extends AbstractKiOActivity implements
		WithHelp {

	RemoteServiceHelper remoteServiceHelper = new RemoteServiceHelper();

	@Override
	protected void setLayout(Bundle savedInstanceState) {
		setContentView(ThemeManager.getInstance(this).getView(this,
				R.layout.kids_activity_barcodescanned));

		Button button = (Button) findViewById(R.id.buttonUsePzn);
		button.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		Button button2 = (Button) findViewById(R.id.buttonSearchPznOnline);
		button2.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		Button button3 = (Button) findViewById(R.id.buttonScanAgain);
		button3.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		TextView textView = (TextView) findViewById(R.id.pzn_textview);
		textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

	}

	@Override
	protected void specificCode(Bundle savedInstanceState) {

		String resultPZN = getIntent().getStringExtra("PZN_SCAN_RESULT");
		// Only one leading dash is removed: "-1234" becomes "1234".
		if (resultPZN.startsWith("-")) {
			resultPZN = resultPZN.substring(1, resultPZN.length());
		}

		// A final copy lets the anonymous listeners and the AsyncTask below use the cleaned PZN.
		final String finalResultPzn = resultPZN;

		TextView textView = (TextView) findViewById(R.id.pzn_textview);
		textView.setText(resultPZN);

		Button button = (Button) findViewById(R.id.buttonUsePzn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent resultPzntent = new Intent();

				resultPzntent.putExtra("PZN_SCAN_RESULT", finalResultPzn);
				setResult(Activity.RESULT_OK, resultPzntent);
				finish();
				overridePendingTransition(R.anim.right_out, R.anim.left_in);

			}
		});

		Button button2 = (Button) findViewById(R.id.buttonSearchPznOnline);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The lookup runs off the UI thread; the screen closes with its result in
				// onPostExecute.
				new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void... params) {
						return remoteServiceHelper
								.callRemoteService(finalResultPzn);
					}

					protected void onPostExecute(String resultName) {
						Intent resultNameIntent = new Intent();
						resultNameIntent.putExtra("PZN_SCAN_RESULT", finalResultPzn);
						// resultName is passed on unchanged, even when it is null, empty or
						// "FEHLER". AddMedicalActivity decides which alert to show.
						resultNameIntent.putExtra("PZN_SEARCH_RESULT", resultName);
						// RESULT_FROM_SEARCH tells the caller that PZN_SEARCH_RESULT is present
						// alongside the PZN.
						setResult(Constants.RESULT_FROM_SEARCH, resultNameIntent);
						finish();
						overridePendingTransition(R.anim.right_out, R.anim.left_in);
					}
				}.execute();
			}
		});

		Button button3 = (Button) findViewById(R.id.buttonScanAgain);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No result is set, so the caller gets RESULT_CANCELED and none of its
				// CAPTURE_CODE branches run.
				finish();
			}
		});

	}

	public void leftActionBtnClick(View view) {

		// This starts a fresh AddMedicalActivity instead of finishing, so no PZN is returned to
		// the screen that started this one.
		Intent intent = new Intent(this, AddMedicalActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_out, R.anim.left_in);

	}

	public void rightActionBtnClick(View view) {

		// The PZN as the screen shows it, without the scan's leading "-".
		String resultPZN = ((TextView) findViewById(R.id.pzn_textview)).getText().toString();
		Intent resultPzntent = new Intent();

		resultPzntent.putExtra("PZN_SCAN_RESULT", resultPZN);
		setResult(Activity.RESULT_OK, resultPzntent);
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);

	}

	// HELP

	@Override
	public int getHelpScreen() {
		return ThemeManager.getInstance(this).getView(this,
				R.layout.kids_help_activity_scanbarcode);
	}

}
