/*
 * Lets the user pick a time of day, a unit and an amount for one taking time, and hands them back
 * to the calling activity as a result. Two wheel panels, one for hour and quarter hour and one for
 * unit, are shown or hidden by the time, unit and amount buttons. Wheel listeners keep
 * textViewTime, currentHour, currentMin and currentUnit in step with the wheels. specificCode uses
 * the wheels that setLayout builds, so it must run after it. It fills them from the intent when a
 * positive TAKINGTIME_ID is passed, otherwise with the current time.
 */
package de.garletix.KiOApp.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garletix.KiOApp.Models.Unit;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.R;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.Arrays;
import java.util.Calendar;

import src.kankan.wheel.widget.OnWheelChangedListener;
import src.kankan.wheel.widget.OnWheelClickedListener;
import src.kankan.wheel.widget.WheelView;
import src.kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import src.kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TakingTimeActivity extends AbstractKiOActivity implements WithHelp {

	private EditText currentAmount;
	private Unit currentUnit;
	/**
	 * Stays 0 when no TAKINGTIME_ID extra is passed, which specificCode treats as a new taking
	 * time; the same value goes back in the save and delete results.
	 */
	int takingTimeId;
	private WheelView hoursWheel;
	private WheelView minsWheel;
	private WheelView unitsWheel;
	private TextView textViewTime;
	/**
	 * Hold the numbers parsed from the wheel texts by setTimeOnTextViewTime; they stay 0 until a
	 * time is set, and those values are what gets saved.
	 */
	private int currentHour = 0;
	private int currentMin = 0;

	/*
	 * The units a medical can have
	 */
	private class UnitAdapter extends AbstractWheelTextAdapter {

		/**
		 * The order here is the wheel order: index 0 is the default that unitBtnClick picks, and
		 * specificCode finds a passed unit's wheel position by indexOf in this array.
		 */
		final Unit[] units = {Unit.TABLETTE, Unit.MG, Unit.ML, Unit.Tropfen, Unit.G, Unit.HUB, Unit.IE, Unit.BEUTEL};

		protected UnitAdapter(final Context context) {
			super(context, R.layout.city_holo_layout, NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(final int index, final View cachedView, final ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return units.length;
		}

		@Override
		protected CharSequence getItemText(final int index) {
			return units[index].getName();
		}

		/**
		 * Overload of the View-returning getItem that gives the Unit itself, so listeners can
		 * store the chosen unit in currentUnit.
		 */
		protected Unit getItem(final int index) {
			return units[index];
		}
	}

	@Override
	protected void setLayout(final Bundle savedInstanceState) {
		setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_takingtime));
		final TextView textView = (TextView) findViewById(R.id.textViewUhrzeit);
		textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewTime = (TextView) findViewById(R.id.textViewChooseTime);
		textViewTime.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		final TextView labelTime = (TextView) findViewById(R.id.textViewTime);
		labelTime.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		final TextView labelChooseUnit = (TextView) findViewById(R.id.textViewChooseUnit);
		labelChooseUnit.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		final TextView labelUnitAmount = (TextView) findViewById(R.id.textViewEinheitMenge);
		labelUnitAmount.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		final TextView labelAmount = (TextView) findViewById(R.id.textViewMenge);
		labelAmount.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		final TextView labelUnit = (TextView) findViewById(R.id.textViewEinheit);
		labelUnit.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		currentAmount = (EditText) findViewById(R.id.editTextMenge);
		currentAmount.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		final Button buttonSave = (Button) findViewById(R.id.buttonSpeichern);
		buttonSave.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
		final Button buttonDeleteTakingTime = (Button) findViewById(R.id.deleteTakingTimeButton);
		buttonDeleteTakingTime.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

		// Build the units wheel
		unitsWheel = (WheelView) findViewById(R.id.unit);
		unitsWheel.setViewAdapter(new UnitAdapter(this));
		unitsWheel.setVisibleItems(4);
		unitsWheel.setCurrentItem(0);
		unitsWheel.addChangingListener(new OnWheelChangedListener() {

			// Automatically set the current units on the wheel change and
			// display the new unit and number
			@Override
			public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
				final TextView textView = (TextView) findViewById(R.id.textViewChooseUnit);
				textView.setText(((UnitAdapter) wheel.getViewAdapter()).getItemText(newValue));
				// Both the label and currentUnit come from the new index, so the saved unit always
				// matches the text shown.
				currentUnit = ((UnitAdapter) wheel.getViewAdapter()).getItem(newValue);
			}
		});

		// Build the hours wheel
		hoursWheel = (WheelView) findViewById(R.id.hour);
		// The range starts at 0, so a wheel index equals the hour, which lets callers pass an hour
		// such as 13 straight to setCurrentItem.
		hoursWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		// Build the minutes wheel
		minsWheel = (WheelView) findViewById(R.id.mins);
		// Indices 0 to 3 are the four quarter hours; callers turn minutes into an index by
		// dividing by 15, e.g. 37 / 15 = 2.
		minsWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 3, "%02d", 15));
		// Cyclic, so scrolling past the last quarter wraps back to the first.
		minsWheel.setCyclic(true);

		final OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
				// Reads both wheels' current items rather than only the changed one, so turning
				// either wheel rewrites the whole time label and both currentHour and currentMin.
				setTimeOnTextViewTime(hoursWheel.getCurrentItem(), minsWheel.getCurrentItem());
			}
		};

		hoursWheel.addChangingListener(wheelListener);
		minsWheel.addChangingListener(wheelListener);

		// Behavior on wheel click
		OnWheelClickedListener click = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(final WheelView wheel, final int itemIndex) {
				// Tapping a visible item scrolls the wheel to it with animation.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hoursWheel.addClickingListener(click);
		minsWheel.addClickingListener(click);
	}

	/*
	 * Set the time in the TextView as time hours:mins Uhr
	 * @param h Index of the hours wheel
	 * @param m Index of the minutes wheel (quarter hours)
	 */
	public void setTimeOnTextViewTime(final int h, final int m) {
		// The fields are parsed back from the displayed texts, so currentHour and currentMin
		// always match the label. A text with a leading zero such as "05" still parses to 5.
		final String hour = ((NumericWheelAdapter) hoursWheel.getViewAdapter()).getItemText(h).toString();
		final String mins = ((NumericWheelAdapter) minsWheel.getViewAdapter()).getItemText(m).toString();
		textViewTime.setText(hour + ":" + mins + " Uhr");
		currentHour = Integer.parseInt(hour);
		currentMin = Integer.parseInt(mins);
	}

	@Override
	protected void specificCode(final Bundle savedInstanceState) {
		// Defaults to 0 when the caller passes no id, which selects the new-entry branch below.
		takingTimeId = getIntent().getIntExtra("TAKINGTIME_ID", 0);

		// If a intent is passed (meaning there is an id), this intent will be
		// used to change the attribute of the taking.
		if (takingTimeId > 0) {
			// This branch needs the unit extra, because unit.getName() is called on it below.
			Unit unit = (Unit) getIntent().getExtras().get("TAKINGTIME_UNIT");
			// The key must match the one used when saving, so the same intent layout can go back
			// and forth between this screen and its caller.
			String amount = getIntent().getStringExtra("TAKINGTAKINGTIME_AMOUNTTIME_UNIT");

			int hour = getIntent().getIntExtra("TAKINGTIME_TIME_HOUR", 0);
			int min = getIntent().getIntExtra("TAKINGTIME_TIME_MIN", 0);

			// Sets the label and fields directly rather than relying on the wheel listeners; e.g.
			// hour 8, minute 30 gives hour index 8 and minute index 30 / 15 = 2.
			setTimeOnTextViewTime(hour, min / 15);
			hoursWheel.setCurrentItem(hour);
			minsWheel.setCurrentItem(min / 15);

			final TextView textView = (TextView) findViewById(R.id.textViewChooseUnit);
			textView.setText(unit.getName());
			unitsWheel.setCurrentItem(Arrays.asList(new UnitAdapter(this).units).indexOf(unit));
			currentUnit = unit;

			currentAmount.setText(amount);

			Button button = (Button) findViewById(R.id.deleteTakingTimeButton);
			// The delete button only appears when editing an existing taking time.
			button.setVisibility(View.VISIBLE);

		}
		else {
			// A new entry starts at the current time with minutes rounded down to a quarter, e.g.
			// 14:52 gives hour 14 and minute index 52 / 15 = 3.
			hoursWheel.setCurrentItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			minsWheel.setCurrentItem(Calendar.getInstance().get(Calendar.MINUTE) / 15);
		}
	}

	/*
	 * Save: return the taking time to the caller
	 */
	public void rightActionBtnClick(final View view) {
		// A chosen time reads like "13:45 Uhr", which is 9 characters. More than 10 characters in
		// textViewTime are taken to mean no time was picked yet. Saving also needs a unit and a non-empty
		// amount.
		if (currentUnit != null && currentAmount.getText().length() != 0 && textViewTime.getText().length() <= 10) {
			final Intent intent = new Intent();
			// These keys are the ones specificCode reads, so the caller can pass a saved result
			// back in unchanged to edit it.
			intent.putExtra("TAKINGTIME_ID", takingTimeId);
			intent.putExtra("TAKINGTIME_UNIT", currentUnit);
			intent.putExtra("TAKINGTAKINGTIME_AMOUNTTIME_UNIT", String.valueOf(currentAmount.getText()));
			intent.putExtra("TAKINGTIME_TIME_HOUR", currentHour);
			intent.putExtra("TAKINGTIME_TIME_MIN", currentMin);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
		} else {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Fehler");
			// Each failed condition adds its own line, so the dialog can list several problems at
			// once.
			String msg = "";
			if (textViewTime.getText().length() > 10) {
				msg += "Bitte gebe eine Uhrzeit an.\n";
			}
			if (currentUnit == null) {
				msg += "Bitte wähle eine Einheit aus.\n";
			}
			if (currentAmount.getText().length() == 0) {
				msg += "Bitte gebe eine Menge an.";
			}
			alertDialog.setMessage(msg);
			// The OK listener does nothing; pressing the dialog button only closes the dialog.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
			alertDialog.show();
		}
	}

	/*
	 * BACK
	 */
	public void leftActionBtnClick(final View view) {
		// Cancelling returns no data to the caller.
		setResult(RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}

	/*
	 * Button amount
	 */
	public void amountBtnClick(final View view) {
		// Both wheel panels are hidden, presumably to make room for typing the amount.
		final LinearLayout wheelTimeLayout = (LinearLayout) findViewById(R.id.wheelTime);
		wheelTimeLayout.setVisibility(View.INVISIBLE);
		final LinearLayout wheelUnitLayout = (LinearLayout) findViewById(R.id.wheelUnit);
		wheelUnitLayout.setVisibility(View.INVISIBLE);
	}

	/*
	 * Button Unit
	 */
	public void unitBtnClick(final View view) {
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final LinearLayout wheelTimeLayout = (LinearLayout) findViewById(R.id.wheelTime);
		wheelTimeLayout.setVisibility(View.INVISIBLE);
		final LinearLayout wheelUnitLayout = (LinearLayout) findViewById(R.id.wheelUnit);
		wheelUnitLayout.setVisibility(View.VISIBLE);
		// On the first opening of the unit panel, the label and currentUnit take unit index 0,
		// which is where setLayout left the wheel, because there has been no change event to set
		// them yet.
		if (currentUnit == null) {
			final TextView textView = (TextView) findViewById(R.id.textViewChooseUnit);
			textView.setText(new UnitAdapter(this).getItemText(0));
			currentUnit = new UnitAdapter(this).getItem(0);
		}
	}

	/*
	 * Button "OK unit and amount"
	 */
	public void wheelFinishBtnClick(final View view) {
		final LinearLayout wheelTimeLayout = (LinearLayout) findViewById(R.id.wheelTime);
		wheelTimeLayout.setVisibility(View.INVISIBLE);
		final LinearLayout wheelUnitLayout = (LinearLayout) findViewById(R.id.wheelUnit);
		wheelUnitLayout.setVisibility(View.INVISIBLE);
	}

	/*
	 * Easy-Time: choose 10:00 o'clock
	 */
	public void wheelMorningBtnClick(final View view) {
		// Sets the label and fields at once, then animates the wheels to hour index 10 and minute
		// index 0 to match.
		setTimeOnTextViewTime(10, 0);
		hoursWheel.setCurrentItem(10, true);
		minsWheel.setCurrentItem(0, true);
	}

	/*
	 * Easy-Time: choose 13:00 o'clock
	 */
	public void wheelNoonBtnClick(final View view) {
		setTimeOnTextViewTime(13, 0);
		hoursWheel.setCurrentItem(13, true);
		minsWheel.setCurrentItem(0, true);
	}

	/*
	 * Easy-Time: choose 18:00 o'clock
	 */
	public void wheelEveningBtnClick(final View view) {
		setTimeOnTextViewTime(18, 0);
		hoursWheel.setCurrentItem(18, true);
		minsWheel.setCurrentItem(0, true);
	}

	// Delete TakingTime
	public void deleteTakingTimeBtnClick(final View view) {
		final Intent intent = new Intent();
		intent.putExtra("TAKINGTIME_ID", takingTimeId);
		// RESULT_FIRST_USER tells the caller to delete the taking time whose id is passed, as
		// distinct from RESULT_OK for a save.
		setResult(RESULT_FIRST_USER, intent);
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}

	/*
	 * Button time
	 */
	public void timeBtnClick(final View view) {
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final LinearLayout wheelTimeLayout = (LinearLayout) findViewById(R.id.wheelTime);
		wheelTimeLayout.setVisibility(View.VISIBLE);
		final LinearLayout wheelUnitLayout = (LinearLayout) findViewById(R.id.wheelUnit);
		wheelUnitLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public int getHelpScreen() {
		return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_takingtime);
	}
}
