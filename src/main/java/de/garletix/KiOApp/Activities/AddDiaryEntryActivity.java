/*
 * Lets the user create or edit one diary entry of daily health values: entry date, weight, morning
 * and evening blood pressure, fluid taken in and given out, body temperature, and a free-text
 * particularity that a separate activity edits. Text watchers write weight and fluid values
 * straight into the shared diaryEntry, and the date wheels do the same for the date. The
 * blood-pressure and temperature wheels first fill pending fields, which their finish buttons copy
 * into diaryEntry and their cancel buttons reset from it. setLayout builds every widget and then
 * loads an entry by the "CUSTOMLIST_ID" extra or by today's date. saveDiaryEntry checks the date
 * and that at least one value is set, then persists the entry, re-registers its notifications and
 * moves on to the next screen.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.garletix.KiOApp.R;
import de.garletix.KiOApp.BroadcastReceiver.NotificationReceiver;
import de.garletix.KiOApp.DataAccess.DiaryEntryDAO;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.Models.DiaryEntry;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.BitmapUtil;
import de.garletix.KiOApp.Util.Constants;
import de.garletix.KiOApp.Util.NotificationHelper;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import src.kankan.wheel.widget.OnWheelChangedListener;
import src.kankan.wheel.widget.OnWheelScrollListener;
import src.kankan.wheel.widget.WheelView;
import src.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import src.kankan.wheel.widget.adapters.NumericWheelAdapter;

public class AddDiaryEntryActivity extends AbstractKiOActivity implements WithHelp, View.OnClickListener{

	/**
	 * Request code for the particularity screen; onActivityResult only reads results that carry
	 * this code.
	 */
	private final int CALL_PARTICULARITY = 200;
	
	private WheelView month;
    private WheelView year;
    private WheelView day;
    
    private WheelView bloodPressureWheelMorningSystolic;
    private WheelView bloodPressureWheelMorningDiastolic;
    
    private WheelView bloodPressureWheelEveningSystolic;
    private WheelView bloodPressureWheelEveningDiastolic;
    
    private WheelView temperature;
    private WheelView temperatureDecimal;

    /**
     * The year wheel's item index is an offset from this year: index 0 is 1900 and index k is 1900
     * + k.
     */
    private static final int BASE_YEAR = 1900;
    
    /**
     * Today at midnight, fixed when the activity instance is created. Entry dates are also built
     * with hour, minute and second set to 0, so an entry made for today matches this value
     * exactly, and after(today) is true only for later days.
     */
    private final Calendar today = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    
    /**
     * Pending blood-pressure values taken from the wheels. They reach diaryEntry only through the
     * finish buttons, and 0 means nothing has been chosen yet.
     */
    private int bloodPressureMorningSystolic;
    private int bloodPressureMorningDiastolic;
    
    private int bloodPressureEveningSystolic;
    private int bloodPressureEveningDiastolic;
    
    /**
     * Pending temperature from the two temperature wheels; 0 means no temperature is chosen, and
     * wheelTemperatureFinishBtnClick copies it into diaryEntry.
     */
    private float temperatureValue;
    
    private TextView textViewEntryDate;
    private EditText textViewWeight;
    private TextView textViewBloodPressureMorning;
    private TextView textViewBloodPressureEvening;
    private EditText textViewTextLiquidIncomming;
    private EditText textViewTextLiquidOutgoing;
    private TextView textViewTemperature;
    
    /**
     * The entry being edited. setLayout replaces it, and so does the "Bearbeiten" dialog button.
     * The listeners read this field each time they run, so they always write into whichever object
     * is current.
     */
    DiaryEntry diaryEntry = new DiaryEntry();
    /**
     * Holds the entry found for the selected date, so the "Bearbeiten" dialog callback can adopt
     * it after the lookup.
     */
    DiaryEntry tmpDiaryEntry = null;
    
    /**
     * Id from the launching intent; 0 means a new entry is being created, and the date dialogs use
     * it to choose between the placeholder text and the loaded date.
     */
    private int diaryEntryId;
    
    ScrollView scrollView;
	
	@Override
	protected void setLayout(Bundle savedInstanceState) {
		// Titles and labels get the headline font, value fields get the regular content font, and
		// the save button gets the bold font, all from ThemeManager.
		setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_add_diary_entry));
		TextView textViewEntryDateLabel = (TextView) findViewById(R.id.textViewEntryDateLabel);
		textViewEntryDateLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewEntryDateTitle = (TextView) findViewById(R.id.textViewEntryDate);
		textViewEntryDateTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewEntryDate = (TextView) findViewById(R.id.textViewSelectedEntryDate);
		textViewEntryDate.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		TextView textViewWeightLabel = (TextView) findViewById(R.id.textViewWeightLabel);
		textViewWeightLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewWeightTitle = (TextView) findViewById(R.id.textViewWeight);
		textViewWeightTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewWeight = (EditText) findViewById(R.id.editTextWeight);
		textViewWeight.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		TextView textViewBloodPressureLabel = (TextView) findViewById(R.id.textViewBloodPressureLabel);
		textViewBloodPressureLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewBloodPressureMorningTitle = (TextView) findViewById(R.id.textViewBloodPressureMorning);
		textViewBloodPressureMorningTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewBloodPressureMorning = (TextView) findViewById(R.id.textViewSelectedBloodPressureMorning);
		textViewBloodPressureMorning.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		TextView textViewBloodPressureEveningTitle = (TextView) findViewById(R.id.textViewBloodPressureEvening);
		textViewBloodPressureEveningTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewBloodPressureEvening = (TextView) findViewById(R.id.textViewSelectedBloodPressureEvening);
		textViewBloodPressureEvening.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		TextView textViewLiquidLabel = (TextView) findViewById(R.id.textViewLiquidLabel);
		textViewLiquidLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewLiquidIncommingTitle = (TextView) findViewById(R.id.textViewLiquidIncomming);
		textViewLiquidIncommingTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewTextLiquidIncomming = (EditText) findViewById(R.id.editTextLiquidIncomming);
		textViewTextLiquidIncomming.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		TextView textViewLiquidOutgoingTitle = (TextView) findViewById(R.id.textViewLiquidOutgoing);
		textViewLiquidOutgoingTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewTextLiquidOutgoing = (EditText) findViewById(R.id.editTextLiquidOutgoing);
		textViewTextLiquidOutgoing.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		TextView textViewTemperatureLabel = (TextView) findViewById(R.id.textViewTemperatureLabel);
		textViewTemperatureLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewTemperatureTitle = (TextView) findViewById(R.id.textViewTemperature);
		textViewTemperatureTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		textViewTemperature = (TextView) findViewById(R.id.textViewSelectedTemperature);
		textViewTemperature.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
		TextView textViewParticularityLabel = (TextView) findViewById(R.id.textViewParticularityLabel);
		textViewParticularityLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		TextView textViewParticularityTitle = (TextView) findViewById(R.id.textViewParticularity);
		textViewParticularityTitle.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
		Button buttonSaveDiaryEntry = (Button) findViewById(R.id.buttonSaveDiaryEntry);
		buttonSaveDiaryEntry.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));
		
		//for scrollView
		scrollView = (ScrollView) findViewById(R.id.contentScrollView);
		
		// set current date into date picker
		Calendar calendar = Calendar.getInstance();
        
        month = (WheelView) findViewById(R.id.month);
        year = (WheelView) findViewById(R.id.year);
        day = (WheelView) findViewById(R.id.day);

        
        // Any change on the year, month or day wheel recomputes the valid day range and writes the
        // picked date into diaryEntry and the date label.
        OnWheelChangedListener listenerEntryDate = new OnWheelChangedListener() {
        	@Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
        		updateDaysEntryDate(year, month, day);
            }
        };
        
        // Runs the same update once a fling ends, so the date also follows when scrolling stops on
        // a value.
        OnWheelScrollListener listenerEntryDateScroll = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateDaysEntryDate(year, month, day);
			}
        	
        };
        
        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = Constants.getMonths();
        // DateArrayAdapter highlights the current month; setCurrentItem runs before the listeners
        // are attached, so this first positioning does not write a date into diaryEntry.
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listenerEntryDate);
        month.addScrollingListener(listenerEntryDateScroll);

        // year
        int curYear = calendar.get(Calendar.YEAR);
        // Years run from 1900 to the current year, so no later year can be picked. The highlighted
        // and selected index is curYear - 1900, the last item.
        year.setViewAdapter(new DateNumericAdapter(this, BASE_YEAR, curYear, curYear-BASE_YEAR));
        year.setCurrentItem(curYear - BASE_YEAR);
        year.addChangingListener(listenerEntryDate);
        year.addScrollingListener(listenerEntryDateScroll);

        // day
        updateDays(year, month, day);
        // Day items start at 1, so item index = day of month - 1.
        day.setCurrentItem(calendar.get(Calendar.DATE) - 1);
        day.addChangingListener(listenerEntryDate);
        day.addScrollingListener(listenerEntryDateScroll);

        // Keeps the weight text readable as a decimal with a comma and stores the parsed number in
        // diaryEntry on every edit.
        textViewWeight.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                float weight = 0;
                int posMem = textViewWeight.getSelectionStart();
                
                // With more than one comma, the first becomes the decimal point and the rest are
                // dropped: "7,5,3" becomes "7.53", is shown as "7,53" and stored as 7.53.
                if(input.indexOf(",") != input.lastIndexOf(",")) {
					 input = input.replaceFirst("[,]",".").replaceAll("[,]","");
				}
                
                input = input.replace('.',',');

                try
                {
                    // Text that is not a number, including empty text, throws here. The field is
                    // then cleared and the weight stays 0.
                    weight = Float.parseFloat(input.replace(',', '.'));
                }
                catch ( NumberFormatException e)
                {
                    input ="";
                    posMem=0;
                }
                
                diaryEntry.setWeight(weight);
                // The watcher detaches itself before setText; otherwise rewriting the text would
                // call afterTextChanged again from inside itself.
                textViewWeight.removeTextChangedListener(this);
                textViewWeight.setText(input);
                
                // Puts the cursor back where it was, but never past the end of the possibly
                // shorter rewritten text.
                if(posMem<textViewWeight.getText().length()){
                	textViewWeight.setSelection(posMem);
                } else {
                	textViewWeight.setSelection(textViewWeight.getText().length());
                }
                
                textViewWeight.addTextChangedListener(this);
            }
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            public void onTextChanged(CharSequence s,int start,int before,int count){}

        });
        
        // Touching the field closes any open wheel panel. Returning false lets the normal touch
        // handling, such as focus and the keyboard, go on.
        textViewWeight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				hideWheels();
				return false;
			}
        	
        });
        
        bloodPressureWheelMorningSystolic = (WheelView) findViewById(R.id.bloodPressureMorningSystolic);
        bloodPressureWheelMorningDiastolic = (WheelView) findViewById(R.id.bloodPressureMorningDiastolic);
        
        bloodPressureWheelEveningSystolic = (WheelView) findViewById(R.id.bloodPressureEveningSystolic);
        bloodPressureWheelEveningDiastolic = (WheelView) findViewById(R.id.bloodPressureEveningDiastolic);
        
        OnWheelChangedListener listenerBloodPressureMorning = new OnWheelChangedListener() {
        	@Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
        		updateBloodPressureMorning(bloodPressureWheelMorningSystolic, bloodPressureWheelMorningDiastolic);
            }
        };
        
        OnWheelChangedListener listenerBloodPressureEvening= new OnWheelChangedListener() {
        	@Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
        		updateBloodPressureEvening(bloodPressureWheelEveningSystolic, bloodPressureWheelEveningDiastolic);
            }
        };
        
        // Minimum 0 makes each item index equal its mmHg value, so a value can be passed straight
        // to setCurrentItem. Systolic runs 0–300 and diastolic 0–200, and index 0 is the
        // highlighted one.
        bloodPressureWheelMorningSystolic.setViewAdapter(new DateNumericAdapter(this, 0,300, 0));
        bloodPressureWheelMorningDiastolic.setViewAdapter(new DateNumericAdapter(this, 0,200,0));
        bloodPressureWheelEveningSystolic.setViewAdapter(new DateNumericAdapter(this, 0,300, 0));
        bloodPressureWheelEveningDiastolic.setViewAdapter(new DateNumericAdapter(this, 0,200,0));
        
        // The defaults are set before the listeners are attached, so the pending fields and labels
        // stay empty until the user opens a panel.
        bloodPressureWheelMorningSystolic.setCurrentItem(Constants.DEFAULT_BLOODPRESSURE_SYSTOLIC);
        bloodPressureWheelMorningDiastolic.setCurrentItem(Constants.DEFAULT_BLOODPRESSURE_DIASTOLIC);
        bloodPressureWheelEveningSystolic.setCurrentItem(Constants.DEFAULT_BLOODPRESSURE_SYSTOLIC);
        bloodPressureWheelEveningDiastolic.setCurrentItem(Constants.DEFAULT_BLOODPRESSURE_DIASTOLIC);
        
        bloodPressureWheelMorningSystolic.addChangingListener(listenerBloodPressureMorning);
        bloodPressureWheelMorningDiastolic.addChangingListener(listenerBloodPressureMorning);
        bloodPressureWheelEveningSystolic.addChangingListener(listenerBloodPressureEvening);
        bloodPressureWheelEveningDiastolic.addChangingListener(listenerBloodPressureEvening);
        
        // Strips letters and spaces, which removes both the " l" unit and the "Wert eingeben"
        // placeholder, then parses the number and shows it again with a comma and " l". Typing so
        // that "1,5 l" becomes "1,57 l" leaves "1,57", stores 1.57 and shows "1,57 l".
        textViewTextLiquidIncomming.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                String input = s.toString().replaceAll("[A-Za-z ]", "");
                int posMem= 0;
                if( !input.isEmpty() ){
                	// Text with no number, such as "," or ",,", is cleared like empty text below.
                	try { diaryEntry.setLiquidIncoming(Float.parseFloat(input.replace(',', '.'))); } catch (NumberFormatException e) { input = ""; }
                }
                input = (input + " l").replace('.',',');
                posMem = textViewTextLiquidIncomming.getSelectionStart();
                // Empty or unparsable text leaves only " l"; the field then shows the placeholder
                // with the cursor at 0, and the stored amount is reset to 0.
                if(input.equals(" l")){
                	input = "Wert eingeben";
                	posMem = 0;
                	diaryEntry.setLiquidIncoming(0);
                }

                // Detached around setText so the rewrite does not run this watcher again.
                textViewTextLiquidIncomming.removeTextChangedListener(this);
                textViewTextLiquidIncomming.setText(input);
                
                // Keeps the cursor in front of the two-character " l" suffix. For the placeholder,
                // posMem 0 is below 11, so the cursor goes to the start.
                if(posMem<textViewTextLiquidIncomming.getText().length()-2){
                	textViewTextLiquidIncomming.setSelection(posMem);
                } else {
                	textViewTextLiquidIncomming.setSelection(textViewTextLiquidIncomming.getText().length()-2);
                }
                
                textViewTextLiquidIncomming.addTextChangedListener(this);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        
        textViewTextLiquidIncomming.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				hideWheels();
				return false;
			}
        	
        });
        
        // Same handling as the incoming-fluid field, but it writes the outgoing amount.
        textViewTextLiquidOutgoing.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String input = s.toString().replaceAll("[A-Za-z ]", "");
                int posMem= 0;
                if( !input.isEmpty() ){
                	try { diaryEntry.setLiquidOutgoing(Float.parseFloat(input.replace(',', '.'))); } catch (NumberFormatException e) { input = ""; }
                }
                input = (input + " l").replace('.',',');
                posMem = textViewTextLiquidOutgoing.getSelectionStart();
                if(input.equals(" l")){
                	input = "Wert eingeben";
                	posMem = 0;
                	diaryEntry.setLiquidOutgoing(0);
                }
                textViewTextLiquidOutgoing.removeTextChangedListener(this);
                textViewTextLiquidOutgoing.setText(input);
                
                if(posMem<textViewTextLiquidOutgoing.getText().length()-2){
                	textViewTextLiquidOutgoing.setSelection(posMem);
                } else {
                	textViewTextLiquidOutgoing.setSelection(textViewTextLiquidOutgoing.getText().length()-2);
                }
                
                textViewTextLiquidOutgoing.addTextChangedListener(this);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        
      textViewTextLiquidOutgoing.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				hideWheels();
				return false;
			}
        	
        });
        
        // Whole degrees run from 20 to 44, so item index = degrees - 20, and the tenths wheel
        // gives the single decimal digit 0–9.
        temperature = (WheelView) findViewById(R.id.temperature);
        temperatureDecimal = (WheelView) findViewById(R.id.temperatureDecimal);
        
        OnWheelChangedListener listenerTemperature= new OnWheelChangedListener() {
        	@Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
        		updateTemperature(temperature, temperatureDecimal);
            }
        };

        OnWheelChangedListener listenerTemperatureDecimal = new OnWheelChangedListener() {
        	@Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
        		updateTemperature(temperature, temperatureDecimal);
            }
        };

        // The default temperature's item is highlighted and also selected two lines below.
        temperature.setViewAdapter(new DateNumericAdapter(this, 20,44, Constants.DEFAULT_TEMPERATURE-20));
        temperatureDecimal.setViewAdapter(new DateNumericAdapter(this, 0,9,0));

        temperature.setCurrentItem(Constants.DEFAULT_TEMPERATURE-20);
        temperatureDecimal.setCurrentItem(Constants.DEFAULT_TEMPERATURE_DECIMAL);
        // Cyclic, so scrolling past 9 wraps to 0. The whole-degree wheel is not changed by that
        // wrap.
        temperatureDecimal.setCyclic(true);
        temperature.addChangingListener(listenerTemperature);
        temperatureDecimal.addChangingListener(listenerTemperatureDecimal);
        
        // A missing extra yields 0, which is the new-entry case.
        diaryEntryId = getIntent().getIntExtra("CUSTOMLIST_ID", 0);
        
        if(diaryEntryId > 0) {
        	// Editing: the stored entry is loaded and every widget is filled from it.
        	diaryEntry = DiaryEntryDAO.getInstance(this).getById(diaryEntryId);
        	refreshVaulesFromObject();
        }
        else {
        	// New entry: if today has no entry yet, today becomes the preset date. If today
        	// already has one, a blank entry without a date is used and the label asks for a date,
        	// so saving fails until a date is picked.
        	diaryEntry = DiaryEntryDAO.getInstance(this).getByDate(today.getTimeInMillis());
	        if(diaryEntry == null) {
	        	textViewEntryDate.setText(today.get(Calendar.DAY_OF_MONTH) + ". " + Constants.getMonth(today.get(Calendar.MONTH)) + " " + today.get(Calendar.YEAR));
	        	diaryEntry = new DiaryEntry();
	        	diaryEntry.setEntryDate(today);
	        }
	        else {
	        	diaryEntry = new DiaryEntry();
	        	textViewEntryDate.setText("Datum einstellen");
	        }
        }
	}
	
	
	/**
	 * Copies diaryEntry into the widgets. A zero or empty field counts as not entered and leaves
	 * its widget as it is. Called after loading by id and when the "Bearbeiten" dialog adopts
	 * another entry.
	 */
	private void refreshVaulesFromObject() {
		loadEntryDateFromObject();
		if(diaryEntry.getWeight() != 0) {
			textViewWeight = (EditText) findViewById(R.id.editTextWeight);
	        // setText fires the weight watcher, which parses the text back into the same value.
	        textViewWeight.setText(String.valueOf(diaryEntry.getWeight()).replace('.',','));
		}
        // Both values must be non-zero. Item index equals mmHg, and updateBloodPressureMorning
        // then fills the pending fields and the label.
        if((diaryEntry.getBloodPressureMorningSystolic() != 0) && (diaryEntry.getBloodPressureMorningDiastolic() != 0)) {
	        bloodPressureWheelMorningSystolic.setCurrentItem(diaryEntry.getBloodPressureMorningSystolic());
	        bloodPressureWheelMorningDiastolic.setCurrentItem(diaryEntry.getBloodPressureMorningDiastolic());
	        updateBloodPressureMorning(bloodPressureWheelMorningSystolic, bloodPressureWheelMorningDiastolic);
        }
        if((diaryEntry.getBloodPressureEveningSystolic() != 0) && (diaryEntry.getBloodPressureEveningDiastolic() != 0)) {
	        bloodPressureWheelEveningSystolic.setCurrentItem(diaryEntry.getBloodPressureEveningSystolic());
	        bloodPressureWheelEveningDiastolic.setCurrentItem(diaryEntry.getBloodPressureEveningDiastolic());
	        updateBloodPressureEvening(bloodPressureWheelEveningSystolic, bloodPressureWheelEveningDiastolic);
        }
        if(diaryEntry.getLiquidIncoming() != 0) {
        	// setText fires the fluid watcher, which reformats the text and writes the parsed
        	// amount back into diaryEntry.
        	textViewTextLiquidIncomming.setText(String.valueOf(diaryEntry.getLiquidIncoming()).replace('.',',') + " l");
        }
        if(diaryEntry.getLiquidOutgoing() != 0) {
        	textViewTextLiquidOutgoing.setText(String.valueOf(diaryEntry.getLiquidOutgoing()).replace('.',',') + " l");
        }
        if(diaryEntry.getTemperature() != 0) {
        	temperatureValue = diaryEntry.getTemperature();
        	// Splits the float's text at the dot: 37.5 gives "37" and "5", which select
        	// whole-degree item 17 and tenths item 5.
        	String[] partsTemperature = String.valueOf(diaryEntry.getTemperature()).split("\\.");
	        temperature.setCurrentItem(Integer.parseInt(partsTemperature[0])-20);
	        temperatureDecimal.setCurrentItem(Integer.parseInt(partsTemperature[1]));
	        updateTemperature(temperature, temperatureDecimal);
        }
        TextView textViewParticularity = (TextView) findViewById(R.id.textViewParticularity);
	    if((diaryEntry.getParticularity() != null) && (diaryEntry.getParticularity().length() != 0)) {
	    	// Text longer than Constants.FIELD_TRUNCATE characters is cut to that length and gets
	    	// "..." appended.
	    	int strLenght = diaryEntry.getParticularity().length();
	    	String suffix = "";
	    	if(strLenght > Constants.FIELD_TRUNCATE) { strLenght = Constants.FIELD_TRUNCATE; suffix = "..."; }
	        textViewParticularity.setText(diaryEntry.getParticularity().substring(0, strLenght) + suffix);
	    }
	}
	
	
	/**
	 * Left empty; all setup for this screen happens in setLayout.
	 */
	@Override
	protected void specificCode(Bundle savedInstanceState) {
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the particularity screen is used; any other result leaves the
		// current text as it is.
		if(requestCode==CALL_PARTICULARITY) {
			if(resultCode==RESULT_OK) {
				// The returned text replaces the particularity even when it is null. In that case
				// the label keeps its previous text.
				diaryEntry.setParticularity(data.getExtras().getString("PARTICULARITY"));
				if(diaryEntry.getParticularity() != null) {
					TextView textViewParticularity = (TextView) findViewById(R.id.textViewParticularity);
			    	int strLenght = diaryEntry.getParticularity().length();
			    	String suffix = "";
			    	if(strLenght > Constants.FIELD_TRUNCATE) { strLenght = Constants.FIELD_TRUNCATE; suffix = "..."; }
			        textViewParticularity.setText(diaryEntry.getParticularity().substring(0, strLenght) + suffix);
				}
			}
		}
	}
	
	
	/**
	 * Opens the date wheels and scrolls so the date label stays visible above them. If the entry
	 * has no date yet, today is set, so the finish button below always finds a date.
	 */
	public void entryDateBtnClick(View view) {
		hideKeyboard();
		LinearLayout wheelEntryDateLayout = (LinearLayout)findViewById(R.id.wheelEntryDate);
		wheelEntryDateLayout.setVisibility(View.VISIBLE);
		scrollTextViewUpperWheel(wheelEntryDateLayout, textViewEntryDate);
		if(diaryEntry.getEntryDate() == null) {
			textViewEntryDate.setText(today.get(Calendar.DAY_OF_MONTH) + ". " + Constants.getMonth(today.get(Calendar.MONTH)) + " " + today.get(Calendar.YEAR));
			diaryEntry.setEntryDate(today);
		}
	}

	
	/**
	 * On confirming the date, looks for another entry on that day. If one exists, the user can
	 * adopt it with "Bearbeiten", which refills the widgets, or dismiss with "Neu", which only
	 * resets the label. diaryEntry keeps the chosen date either way, so saving still reports the
	 * conflict until the date changes.
	 */
	public void wheelEntryDateFinishBtnClick(View view) {
		tmpDiaryEntry = DiaryEntryDAO.getInstance(this).getByDate(diaryEntry.getEntryDate().getTimeInMillis()); 
		
		// Comparing ids excludes the entry being edited, so it is not reported as conflicting with
		// itself.
		if((tmpDiaryEntry != null) && (diaryEntry.getId() != tmpDiaryEntry.getId())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Für das ausgewählte Datum ist bereits ein Eintrag vorhanden. Möchtest Du den Eintrag bearbeiten oder einen neuen Eintrag erstellen?");
			builder.setPositiveButton("Bearbeiten", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					diaryEntry = tmpDiaryEntry;
					refreshVaulesFromObject();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Neu", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(diaryEntryId == 0) {
						textViewEntryDate.setText("Datum einstellen");
					}
					else {
						loadEntryDateFromObject();
					}
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(diaryEntry.getEntryDate().after(today)) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Fehler");
			String msg = "Das Datum darf nicht in der Zukunft liegen!";
			alertDialog.setMessage(msg);
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			alertDialog.show();	
			// A new entry gets the placeholder label back, while an edited one shows the date that
			// loadEntryDateFromObject reads from diaryEntry.
			if(diaryEntryId == 0) {
				textViewEntryDate.setText("Datum einstellen");
			} 
			else {
				loadEntryDateFromObject();
			}
		}
		// The panels close in every case, even while one of the dialogs is showing.
		hideWheels();
	}

	
	/**
	 * Runs exactly the same checks as the finish button.
	 */
	public void wheelEntryDateTodayBtnClick(View view) {
		wheelEntryDateFinishBtnClick(view);	
	}
	
	
	/**
	 * Opens the morning wheels. If no pending value exists yet, the label shows the defaults,
	 * which match the wheel positions set in setLayout unless the wheels were moved since.
	 */
	public void bloodPressureMorningBtnClick(View view) {
		hideKeyboard();
		LinearLayout wheelBloodPressureMorningLayout = (LinearLayout)findViewById(R.id.wheelBloodPressureMorning);
		wheelBloodPressureMorningLayout.setVisibility(View.VISIBLE);
		scrollTextViewUpperWheel(wheelBloodPressureMorningLayout, textViewBloodPressureMorning);
		if((bloodPressureMorningSystolic == 0) || (bloodPressureMorningDiastolic == 0)) {
			bloodPressureMorningSystolic = Constants.DEFAULT_BLOODPRESSURE_SYSTOLIC;
			bloodPressureMorningDiastolic = Constants.DEFAULT_BLOODPRESSURE_DIASTOLIC;
			textViewBloodPressureMorning.setText(bloodPressureMorningSystolic + " / " + bloodPressureMorningDiastolic + " mmHg");
		}
	}

	
	/**
	 * Copies the pending values into the entry and closes the panel only if at least one of them
	 * is non-zero.
	 */
	public void wheelBloodPressureMorningFinishBtnClick(View view) {
		if((bloodPressureMorningSystolic != 0) || (bloodPressureMorningDiastolic != 0)) {
			diaryEntry.setBloodPressureMorningSystolic(bloodPressureMorningSystolic);
			diaryEntry.setBloodPressureMorningDiastolic(bloodPressureMorningDiastolic);
			hideWheels();
		}
	}
	
	
	/**
	 * Throws away the pending values. It restores what the entry already holds, or clears the
	 * label to "SYS / DIA" if both values are not stored, and leaves the wheels where they are.
	 */
	public void wheelBloodPressureMorningCancelBtnClick(View view) {
		if((diaryEntry.getBloodPressureMorningSystolic() != 0) && (diaryEntry.getBloodPressureMorningDiastolic() != 0)) {
			bloodPressureMorningSystolic = diaryEntry.getBloodPressureMorningSystolic();
			bloodPressureMorningDiastolic = diaryEntry.getBloodPressureMorningDiastolic();
			textViewBloodPressureMorning.setText(bloodPressureMorningSystolic + " / " + bloodPressureMorningDiastolic + " mmHg");
		}
		else {
			bloodPressureMorningSystolic = 0;
			bloodPressureMorningDiastolic = 0;
			textViewBloodPressureMorning.setText("SYS / DIA");
		}
		hideWheels();
	}

	
	/**
	 * Evening counterpart of bloodPressureMorningBtnClick.
	 */
	public void bloodPressureEveningBtnClick(View view) {
		hideKeyboard();
		LinearLayout wheelBloodPressureEveningLayout = (LinearLayout)findViewById(R.id.wheelBloodPressureEvening);
		wheelBloodPressureEveningLayout.setVisibility(View.VISIBLE);
		scrollTextViewUpperWheel(wheelBloodPressureEveningLayout, textViewBloodPressureEvening);
		if((bloodPressureEveningSystolic == 0) || (bloodPressureEveningDiastolic == 0)) {
			bloodPressureEveningSystolic = Constants.DEFAULT_BLOODPRESSURE_SYSTOLIC;
			bloodPressureEveningDiastolic = Constants.DEFAULT_BLOODPRESSURE_DIASTOLIC;
			textViewBloodPressureEvening.setText(bloodPressureEveningSystolic + " / " + bloodPressureEveningDiastolic + " mmHg");
		}
	}

	
	/**
	 * Evening counterpart of wheelBloodPressureMorningFinishBtnClick.
	 */
	public void wheelBloodPressureEveningFinishBtnClick(View view) {
		if((bloodPressureEveningSystolic != 0) || (bloodPressureEveningDiastolic != 0)) {
			diaryEntry.setBloodPressureEveningSystolic(bloodPressureEveningSystolic);
			diaryEntry.setBloodPressureEveningDiastolic(bloodPressureEveningDiastolic);
			hideWheels();
		}
	}
	
	
	/**
	 * Evening counterpart of wheelBloodPressureMorningCancelBtnClick.
	 */
	public void wheelBloodPressureEveningCancelBtnClick(View view) {
		if((diaryEntry.getBloodPressureEveningSystolic() != 0) && (diaryEntry.getBloodPressureEveningDiastolic() != 0)) {
			bloodPressureEveningSystolic = diaryEntry.getBloodPressureEveningSystolic();
			bloodPressureEveningDiastolic = diaryEntry.getBloodPressureEveningDiastolic();
			textViewBloodPressureEvening.setText(bloodPressureEveningSystolic + " / " + bloodPressureEveningDiastolic + " mmHg");
		}
		else {
			bloodPressureEveningSystolic = 0;
			bloodPressureEveningDiastolic = 0;
			textViewBloodPressureEvening.setText("SYS / DIA");
		}
		hideWheels();
	}

	
	/**
	 * Passes the current text to the particularity screen; its answer comes back through
	 * onActivityResult under CALL_PARTICULARITY.
	 */
	public void particularityBtnClick(View view) {
		Intent intent = new Intent(this, ParticularityActivity.class);
		intent.putExtra("PARTICULARITY", diaryEntry.getParticularity());
		startActivityForResult(intent, CALL_PARTICULARITY);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	
	/**
	 * Opens the temperature wheels; with no pending value, the label shows
	 * Constants.getTemperatureDefault() written with a comma.
	 */
	public void temperatureBtnClick(View view) {
		hideKeyboard();
		LinearLayout wheelTemperatureLayout = (LinearLayout)findViewById(R.id.wheelTemperature);
		wheelTemperatureLayout.setVisibility(View.VISIBLE);
		scrollTextViewUpperWheel(wheelTemperatureLayout, textViewTemperature);
		if(temperatureValue == 0) {
			temperatureValue = Constants.getTemperatureDefault();
			textViewTemperature.setText(String.valueOf(temperatureValue).replace(".", ","));
		}
	}
	
	
	/**
	 * Stores the pending temperature, which updateTemperature keeps in step with the wheels.
	 */
	public void wheelTemperatureFinishBtnClick(View view) {
		diaryEntry.setTemperature(temperatureValue);
		hideWheels();
	}
	
	/**
	 * Restores the stored temperature, or the placeholder and 0 when none is stored, and leaves
	 * the wheels as they are.
	 */
	public void wheelTemperatureCancelBtnClick(View view) {
		if(diaryEntry.getTemperature() == 0) {
			temperatureValue = 0;
			textViewTemperature.setText("Temperatur einstellen");
		}
		else {
			temperatureValue = diaryEntry.getTemperature();
			textViewTemperature.setText(String.valueOf(temperatureValue).replace(".", ","));
		}
		hideWheels();
	}
	
	/**
	 * The SavedActivity instance is used only for its class, which becomes the target of the
	 * screen opened after a successful save.
	 */
	public void saveBtnClick(View view) {
		saveDiaryEntry(new SavedActivity());
	}
	
	/**
	 * Closes the panels without copying any pending wheel value into the entry.
	 */
	public void wheelNeverBtnClick(View view) {
		hideWheels();
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Goes to the diary list and plays the slide animation in the opposite direction to the
	 * forward one.
	 */
	public void leftActionBtnClick(View view) {
		Intent intent = new Intent(this, DiaryListActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}
	
	/**
	 * Scrolls just enough for the tapped value to sit above the panel that opens. It takes the
	 * value's bottom on screen plus 5 dp and subtracts the panel's top. With a bottom plus margin
	 * of 810 px and a panel top of 700 px, it scrolls 110 px down. If the panel is already lower,
	 * nothing moves.
	 */
	private void scrollTextViewUpperWheel(LinearLayout linearLayout, TextView textView) {
		int[]location = new int[2];
		textView.getLocationOnScreen(location);
		int yView = location[1]+textView.getHeight()+(int)BitmapUtil.convertDpToPixel(5);
		linearLayout.getLocationOnScreen(location);
		int yWheel = location[1];
		if(yView-yWheel>0){
			scrollView.smoothScrollBy(0,yView-yWheel);
		}
	}

	
	@Override
	public int getHelpScreen() {
		return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_add_diary_entry);
	}
	
	/**
     * Updates day wheel. Sets max days according to selected month and year
     */
    
    public void updateDays(WheelView year, WheelView month, WheelView day) {
        // Finds the month length from the selected year and month. Index 1 (February) gives 28 or
        // 29 days depending on the year.
        Calendar calendar = Calendar.getInstance();
        // From the 1st, so a day the chosen month lacks (the 31st in February) does not roll over.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, BASE_YEAR + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day wheel is rebuilt for the new length. The highlight marks today's day-of-month
        // index whatever month is shown.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today.get(Calendar.DAY_OF_MONTH) -1));
        // A selected day past the new month's end is clamped: with the 31st selected and a month
        // of 30 days, the selection moves to the 30th, index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay-1, true);
    }
    
    public void updateDaysEntryDate(WheelView year, WheelView month, WheelView day) {
        updateDays(year, month, day);
        // Builds the date at midnight, like the today field, so the date lookups and after(today)
        // compare whole days. Year item k and day item d give the year 1900 + k and the day d + 1.
        diaryEntry.setEntryDate(new GregorianCalendar(BASE_YEAR+year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem()+1, 0,0,0));
        textViewEntryDate.setText((day.getCurrentItem() + 1) + ". " + Constants.getMonth(month.getCurrentItem()) + " " + (BASE_YEAR+year.getCurrentItem()));
    }
    
    /**
     * Item indices are the mmHg values because these wheels start at 0; the label shows "SYS / DIA
     * mmHg".
     */
    public void updateBloodPressureMorning(WheelView bloodPressureWheelSystolic, WheelView bloodPressureWheelDiastolic) {
    	bloodPressureMorningSystolic = bloodPressureWheelSystolic.getCurrentItem();
    	bloodPressureMorningDiastolic = bloodPressureWheelDiastolic.getCurrentItem();
    	textViewBloodPressureMorning.setText(bloodPressureWheelSystolic.getCurrentItem() + " / " + bloodPressureWheelDiastolic.getCurrentItem() + " mmHg");
    }
    
    /**
     * Evening counterpart of updateBloodPressureMorning.
     */
    public void updateBloodPressureEvening(WheelView bloodPressureWheelSystolic, WheelView bloodPressureWheelDiastolic) {
    	bloodPressureEveningSystolic = bloodPressureWheelSystolic.getCurrentItem();
    	bloodPressureEveningDiastolic = bloodPressureWheelDiastolic.getCurrentItem();
    	textViewBloodPressureEvening.setText(bloodPressureWheelSystolic.getCurrentItem() + " / " + bloodPressureWheelDiastolic.getCurrentItem() + " mmHg");
    }
    
    /**
     * Joins both wheels into one decimal: items 17 and 5 give "37.5", parsed to 37.5, while the
     * label shows "37,5".
     */
    public void updateTemperature(WheelView temperature, WheelView temperatureDecimal) {
    	temperatureValue = Float.parseFloat(temperature.getCurrentItem()+20 + "." + temperatureDecimal.getCurrentItem());
    	textViewTemperature.setText(temperature.getCurrentItem()+20 + "," + temperatureDecimal.getCurrentItem());
    }
    
    
    /**
     * Hides all wheel views on the screen.
     */
    
    private void hideWheels() {
    	// INVISIBLE, not GONE, so the panels keep their space and the layout does not jump when
    	// they close.
    	LinearLayout wheelEntryDateLayout = (LinearLayout)findViewById(R.id.wheelEntryDate);
		wheelEntryDateLayout.setVisibility(View.INVISIBLE);
		LinearLayout wheelBloodPressureMorningLayout = (LinearLayout)findViewById(R.id.wheelBloodPressureMorning);
		wheelBloodPressureMorningLayout.setVisibility(View.INVISIBLE);
		LinearLayout wheelBloodPressureEveningLayout = (LinearLayout)findViewById(R.id.wheelBloodPressureEvening);
		wheelBloodPressureEveningLayout.setVisibility(View.INVISIBLE);
		LinearLayout wheelTemperatureLayout = (LinearLayout)findViewById(R.id.wheelTemperature);
		wheelTemperatureLayout.setVisibility(View.INVISIBLE);
    }
    
    private void hideKeyboard() {
    	// Selects voidField, then hides the keyboard for whichever view has focus. If nothing has
    	// focus, the keyboard is left alone.
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = findViewById(R.id.voidField);
		v.setSelected(true);
		v = getCurrentFocus();
		if (v != null)
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    
    /**
     * Adapter for numeric wheels. Highlights the current value.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Numeric wheel adapter that draws the item at index current in the highlight colour.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
        	}

		@Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The index is recorded before the view is built, so configureTextView, when it runs
            // while building this item, compares the right index with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
    /**
     * Adapter for string based wheel. Highlights the current value.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Text wheel adapter that draws the item at index current in the highlight colour, with
         * the same index bookkeeping as DateNumericAdapter.
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
        	}

		@Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index first, for the same reason as in DateNumericAdapter.getItem.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Validates the entry and either shows every failing reason in one dialog or saves it and
     * moves on. The activity parameter is used only for its class, to build the next intent.
     */
    private void saveDiaryEntry(Activity activity) {
    	boolean dateExist = false;
    	boolean dateInFuture = false;
    	
    	if(diaryEntry.getEntryDate() != null) {
    		// Looks up an entry by the midnight timestamp; one with a different id means the
    		// chosen day is already taken.
    		tmpDiaryEntry = DiaryEntryDAO.getInstance(this).getByDate(diaryEntry.getEntryDate().getTimeInMillis()); 
    		if((tmpDiaryEntry != null) && (diaryEntry.getId() != tmpDiaryEntry.getId())) {
    			dateExist = true;
			}
    	}
    	
    	if(diaryEntry.getEntryDate() != null) {
    		if(diaryEntry.getEntryDate().after(today)) {
    			dateInFuture = true;
    		}
    	}
    	
		// Refuses to save when there is no date, the day belongs to another entry, the day is in
		// the future, or every value is 0 or empty. The dialog text below collects one line per
		// reason that applies.
		if( (diaryEntry.getEntryDate() == null) || 
			dateExist || dateInFuture || 
			((diaryEntry.getWeight() == 0) && (diaryEntry.getBloodPressureMorningSystolic() == 0) && (diaryEntry.getBloodPressureMorningDiastolic() == 0) && 
			 (diaryEntry.getBloodPressureEveningSystolic() == 0) && (diaryEntry.getBloodPressureEveningDiastolic() == 0) && (diaryEntry.getLiquidIncoming() == 0) && 
			 (diaryEntry.getLiquidOutgoing() == 0) && (diaryEntry.getTemperature() == 0) && ((diaryEntry.getParticularity() == null) || (diaryEntry.getParticularity().length() == 0)))) {
			
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Fehler");
			String msg = "";
			if(diaryEntry.getEntryDate() == null) {
				msg += "Bitte stellen Sie das Eintragsdatum ein.\n";
			}
			if(dateExist == true) {
				msg += "Ein Eintrag für das eingestellte Eintragsdatum existiert bereits.\n";
			}
			if(dateInFuture == true) {
				msg += "Das Datum darf nicht in der Zukunft liegen!\n";
			}
			if(	(diaryEntry.getWeight() == 0) && (diaryEntry.getBloodPressureMorningSystolic() == 0) && (diaryEntry.getBloodPressureMorningDiastolic() == 0) && 
				(diaryEntry.getBloodPressureEveningSystolic() == 0) && (diaryEntry.getBloodPressureEveningDiastolic() == 0) && (diaryEntry.getLiquidIncoming() == 0) && 
				(diaryEntry.getLiquidOutgoing() == 0) && (diaryEntry.getTemperature() == 0) && ((diaryEntry.getParticularity() == null) || (diaryEntry.getParticularity().length() == 0))) {
				msg += "Bitte geben Sie zusätzlich zum Datum mindestens ein weiteres Feld an.\n";
			}
			alertDialog.setMessage(msg);
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			alertDialog.show();		   
		} 
		else {
			// Stores or updates the entry; the notifications are then fetched with the entry's id.
			DiaryEntryDAO.getInstance(this).saveOrUpdate(diaryEntry);
			List<Notification> notifications = NotificationDAO.getInstance(this).getByTakingId(diaryEntry.getId());
			Log.d(NotificationReceiver.class.getName(),"Gefundene Notification: " + notifications.size());
			
			// Each notification found is registered again through NotificationHelper; an empty
			// list does nothing.
			for (Notification notification : notifications) {
				NotificationHelper.setNotification(notification, this);
			}
			
			// The "FROM" extra tells the next screen that it was opened from here.
			Intent intent = new Intent(this, activity.getClass()).putExtra("FROM", "addDiaryEntry");
			this.startActivity(intent);
			overridePendingTransition(R.anim.bottom_in, R.anim.stay);
		}
    }
    
    /**
     * Shows the entry's date in the label and turns the wheels to it: year item = year - 1900, day
     * item = day - 1. With no date, nothing changes.
     */
    private void loadEntryDateFromObject() {
    	if(diaryEntry.getEntryDate() != null) {
    		textViewEntryDate.setText(diaryEntry.getEntryDate().get(Calendar.DAY_OF_MONTH) + ". " + Constants.getMonth(diaryEntry.getEntryDate().get(Calendar.MONTH)) + " " + diaryEntry.getEntryDate().get(Calendar.YEAR));
        	Calendar date = diaryEntry.getEntryDate();
            year.setCurrentItem(date.get(Calendar.YEAR)-BASE_YEAR);
        	month.setCurrentItem(date.get(Calendar.MONTH));
        	day.setCurrentItem(date.get(Calendar.DAY_OF_MONTH)-1);
    	}
    }
}
