/*
 * Lets the user create or edit one medication intake schedule, held in the shared taking field. A
 * schedule has a medicine, a start date and an optional end date, an interval (a fixed step or
 * individually chosen weekdays), a toggle stored as isClinical, and a list of intake times.
 * setLayout wires the date and interval wheels and, when a positive "CUSTOMLIST_ID" extra arrives,
 * loads that schedule and fills the views from it. Wheel listeners keep currentStart and
 * currentEnd in step with the wheels, and the finish buttons check those values before copying
 * them into taking. Medicine and time choices come back from other screens through
 * onActivityResult, and saveTaking checks the required fields, stores the schedule, re-arms its
 * notifications and opens the confirmation screen.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.BroadcastReceiver.NotificationReceiver;
import de.garletix.KiOApp.DataAccess.MedicalDAO;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Models.Unit;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.BitmapUtil;
import de.garletix.KiOApp.Util.Constants;
import de.garletix.KiOApp.Util.NotificationHelper;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import src.kankan.wheel.widget.OnWheelChangedListener;
import src.kankan.wheel.widget.WheelView;
import src.kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import src.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import src.kankan.wheel.widget.adapters.NumericWheelAdapter;

public class AddTakingScheduleActivity extends AbstractKiOActivity implements WithHelp, View.OnClickListener {

	/**
	 * Request code for TakingTimeActivity, used both for adding a time and for editing an existing
	 * row; onActivityResult matches on it.
	 */
	private final int CALL_TAKINGTIME = 100;

	/**
	 * View id shared by every intake-time row, with the row's 1-based position kept in its tag.
	 * onClick tests the weekday ids before this one, so a row click only reaches its branch if no
	 * weekday getTakingId equals this value.
	 */
	public static final int TAKINGTIME_ID_2 = 101;
	/**
	 * The schedule being edited; every handler reads and changes this one object, and setLayout
	 * swaps it for the stored schedule in edit mode.
	 */
	Taking taking = new Taking();
	/**
	 * Start date picked on the wheels but not yet accepted; wheelStartFinishBtnClick copies it
	 * into taking only after the range check passes.
	 */
	private Calendar currentStart;
    /**
     * End date picked on the wheels but not yet accepted; null means no end, as set by
     * wheelNeverBtnClick, and the start check then skips its upper bound.
     */
    private Calendar currentEnd;
    private TextView textViewStartDate;
    private TextView textViewEndDate;
	/**
	 * True while the weekday row sits at index 1 of rootLayoutIntervall; it stops the row from
	 * being inserted twice and stops removeViewAt from deleting some other child when no row is
	 * present.
	 */
	private boolean dayViewIsActive;

    /**
     * Scrolled by scrollTextViewUpperWheel when a wheel panel is opened.
     */
    ScrollView scrollView;



	/**
	 * Inflates the themed layout, sets fonts, configures all wheels with today as the default,
	 * then overrides those defaults from the stored schedule in edit mode.
	 */
	@Override
	protected void setLayout(Bundle savedInstanceState) {
		this.setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_add_takingschedule));

        // Headlines get the HEADLINE font, selected values CONTENT_REGULAR and the save button
        // CONTENT_BOLD, all from the active theme.
        TextView textView = (TextView)findViewById(R.id.textViewMedikament);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewChooseMedical);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewZeitraum);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewBeginn);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewEndDate);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewIntervall);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewIntervallHeader);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewNuechtern);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewSelectedIntervall);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        textView = (TextView)findViewById(R.id.textViewEinnahmezeit);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textView = (TextView)findViewById(R.id.textViewZeitpunkt);
        textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textViewStartDate = (TextView)findViewById(R.id.textViewSelectedStartDate);
        textViewStartDate.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        textViewEndDate = (TextView)findViewById(R.id.textViewSelectedEndDate);
        textViewEndDate.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        Button button = (Button)findViewById(R.id.buttonSaveTakingSchedule);
        button.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

        scrollView = (ScrollView)findViewById(R.id.contentScrollView);

		// Intervall Wheel
        WheelView intervall = ( WheelView ) findViewById( R.id.intervall );
        // The adapter lists four entries, three fixed steps followed by INDIVIDUELL, and its item
        // index is also the wheel position.
        intervall.setViewAdapter( new IntervalAdapter( this ) );
		intervall.setVisibleItems( 3 );
		intervall.setCurrentItem(0);
		// Updates the label on every change and shows or removes the weekday row; the chosen
		// interval only enters taking when wheelIntervalFinishBtnClick runs, except that switching
		// to INDIVIDUELL clears the fixed steps at once.
		intervall.addChangingListener(new OnWheelChangedListener() {

            public void onChanged( WheelView wheel, int oldValue, int newValue ) {
				TextView textView = (TextView)findViewById(R.id.textViewSelectedIntervall);
				textView.setText(((IntervalAdapter)wheel.getViewAdapter()).getItemText(newValue));

				Interval interval = ((IntervalAdapter)wheel.getViewAdapter()).getItem(newValue);
				wheel.setCurrentItem(newValue);

				// Fixed-step entries are dropped so they do not mix with the weekday entries that
				// clicks on the row add; weekday entries already present stay.
				if(interval == Interval.INDIVIDUELL){
					if(taking.getInterval().contains(Interval.JEDEN_TAG) || taking.getInterval().contains(Interval.JEDEN_2_TAG) || taking.getInterval().contains(Interval.JEDEN_3_TAG)){
						taking.getInterval().clear();
					}
					if(!dayViewIsActive){
						setDayViewForInterval();
						dayViewIsActive = true;
					}
				}
				else {
					// Leaving INDIVIDUELL removes the row inserted at index 1 but leaves any
					// weekday entries in taking; wheelIntervalFinishBtnClick replaces them if a
					// fixed step is then confirmed.
					if(dayViewIsActive){
						dayViewIsActive = false;
						LinearLayout layout = (LinearLayout)findViewById(R.id.rootLayoutIntervall);
						layout.removeViewAt(1);
					}
				}
            }
        });

        // Today's date, used as the default position for both the start and the end wheels.
        final Calendar calendar = Calendar.getInstance();

        final WheelView month = (WheelView)findViewById(R.id.month);
        final WheelView year = (WheelView)findViewById(R.id.year);
        final WheelView day = (WheelView)findViewById(R.id.day);

        final WheelView monthEnd = (WheelView)findViewById(R.id.monthEnd);
        final WheelView yearEnd = (WheelView)findViewById(R.id.yearEnd);
        final WheelView dayEnd = (WheelView)findViewById(R.id.dayEnd);

        // Any change to a start wheel recomputes the day count for the shown month and rebuilds
        // currentStart and its label from all three wheels.
        final OnWheelChangedListener listenerStart = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDaysStart(year, month, day);
            }
        };

        // Same as the start listener, but for the end wheels, currentEnd and the end label.
        final OnWheelChangedListener listenerEnd = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDaysEnd(yearEnd, monthEnd, dayEnd);
            }
        };

        int curMonth = calendar.get(Calendar.MONTH);
        // Index 0 to 11 matches Calendar.MONTH, so a wheel position can be passed straight to
        // Calendar and to Constants.getMonth.
        String months[] = new String[] {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli",
                "August", "September", "Oktober", "November", "Dezember"};
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listenerStart);

        monthEnd.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        monthEnd.setCurrentItem(curMonth);
        monthEnd.addChangingListener(listenerEnd);

        // year
        int curYear = calendar.get(Calendar.YEAR);
        // Covers the current year and the ten after it, eleven entries; the last argument
        // highlights index 0, the current year. Elsewhere the year is always rebuilt as the
        // current year plus the wheel index.
        year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 10, 0));
        year.setCurrentItem(curYear);
        year.addChangingListener(listenerStart);

        yearEnd.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 10, 0));
        yearEnd.setCurrentItem(curYear);
        yearEnd.addChangingListener(listenerEnd);

        // day
        updateDays(year, month, day);
        updateDays(yearEnd, monthEnd, dayEnd);
        // Day wheels are zero-based, so the 15th of a month is item 14.
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayEnd.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	    // The day listeners are attached only after the initial day positioning above.
	    day.addChangingListener(listenerStart);
        dayEnd.addChangingListener(listenerEnd);



		// A positive id selects edit mode; a missing extra gives 0 and keeps the fresh Taking
		// created with the field.
		int takingId = getIntent().getIntExtra("CUSTOMLIST_ID", 0);

		if(takingId > 0){

			// Replaces the empty schedule, so the code below and saveTaking work on the stored
			// one.
			taking = TakingDAO.getInstance(this).getById(takingId);

			TextView textViewChooseMedical = (TextView)findViewById(R.id.textViewChooseMedical);
			textViewChooseMedical.setText(taking.getMedical().getName());


            Bitmap bitmap = taking.getMedical().getPicturePacking();

            // Without a packing picture the layout's default image stays; in the kids theme the
            // picture's corners are rounded by 6 dp.
            if(bitmap != null){
                ImageView imageViewPackingPicture = (ImageView)findViewById(R.id.imageViewMedicalPicture);
                imageViewPackingPicture.setScaleType(ImageView.ScaleType.FIT_XY);

                if(ThemeManager.getInstance(this).getActualTheme() == ThemeManager.THEME_KIDS){
                    imageViewPackingPicture.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, (int)BitmapUtil.convertDpToPixel(6)));
                }
                else {
                    imageViewPackingPicture.setImageBitmap(bitmap);
                }
            }

            // Seeds currentStart so the start check has a value even if the user never turns a
            // start wheel.
            currentStart = this.taking.getStart();

            // Label format is day, a dot, the month name from Constants.getMonth, a space and the
            // year, the same format updateDaysStart writes.
            textViewStartDate.setText(this.taking.getStart().get(Calendar.DAY_OF_MONTH) + "." + Constants.getMonth(this.taking.getStart().get(Calendar.MONTH)) + " " + this.taking.getStart().get(Calendar.YEAR));
            day.setCurrentItem(this.taking.getStart().get(Calendar.DAY_OF_MONTH) - 1);
            month.setCurrentItem(this.taking.getStart().get(Calendar.MONTH));
            // The year wheel holds offsets from the current year, so a start in the following year
            // gives index 1.
            year.setCurrentItem((this.taking.getStart().get(Calendar.YEAR) - curYear));

            // An end is optional; without one the end label and wheels keep today's defaults and
            // currentEnd stays null.
            if(this.taking.getEnd() != null){
                currentEnd = this.taking.getEnd();

                textViewEndDate.setText(this.taking.getEnd().get(Calendar.DAY_OF_MONTH) + "." + Constants.getMonth(this.taking.getEnd().get(Calendar.MONTH)) + " " + this.taking.getEnd().get(Calendar.YEAR));
                dayEnd.setCurrentItem(this.taking.getEnd().get(Calendar.DAY_OF_MONTH) - 1);
                monthEnd.setCurrentItem(this.taking.getEnd().get(Calendar.MONTH));
                yearEnd.setCurrentItem((this.taking.getEnd().get(Calendar.YEAR) - curYear));
            }

			ToggleButton toggleButtonNuechtern = (ToggleButton)findViewById(R.id.toggleButtonNuechtern);
			// The toggle mirrors taking.isClinical; toggleBtnNuechternClicked writes later changes
			// back.
			toggleButtonNuechtern.setChecked(taking.isClinical());

            TextView intervalTextView = (TextView)findViewById(R.id.textViewSelectedIntervall);

            // A schedule with a fixed step shows its first entry and moves the wheel to that
            // entry's getTakingId, used here as the wheel index; any other interval list, weekdays
            // or empty, is shown as INDIVIDUELL.
            if(taking.getInterval().contains(Interval.JEDEN_TAG) || taking.getInterval().contains(Interval.JEDEN_2_TAG) || taking.getInterval().contains(Interval.JEDEN_3_TAG)){
                intervalTextView.setText(this.taking.getInterval().get(0).getName());
                intervall.setCurrentItem(this.taking.getInterval().get(0).getTakingId());
            }
            else {

                intervalTextView.setText(Interval.INDIVIDUELL.getName());
                intervall.setCurrentItem(Interval.INDIVIDUELL.getTakingId());
            }

            // Builds one clickable row per stored intake time.
            buildButtonsForTakingTime();
		}


	}

	/**
	 * Hook from AbstractKiOActivity; this screen does all of its setup in setLayout.
	 */
	@Override
	protected void specificCode(Bundle savedInstanceState) {
	}

	/**
	 * Handles results from the medicine picker and from the intake-time editor; both update taking
	 * first and then the matching views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.CALL_MEDICALLIST) {
		     if(resultCode == RESULT_OK){

		         // The medicine list returns its selection under the same key this screen reads
		         // from its own starting intent.
		         int id = data.getExtras().getInt("CUSTOMLIST_ID");
		         
		         taking.setMedical(MedicalDAO.getInstance(this).getById(id));
		         TextView textViewChooseMedical = (TextView)findViewById(R.id.textViewChooseMedical);
		         textViewChooseMedical.setText(taking.getMedical().getName());



                 Bitmap bitmap = taking.getMedical().getPicturePacking();

                 if(bitmap != null){
                     ImageView imageViewPackingPicture = (ImageView)findViewById(R.id.imageViewMedicalPicture);
		 			imageViewPackingPicture.setScaleType(ImageView.ScaleType.FIT_XY);

                     if(ThemeManager.getInstance(this).getActualTheme() == ThemeManager.THEME_KIDS){
                         imageViewPackingPicture.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, (int)BitmapUtil.convertDpToPixel(6)));
                     }
                     else {
                         imageViewPackingPicture.setImageBitmap(bitmap);
                     }
		 		 }
		 		 else {
		 			 // Without a picture the themed placeholder is shown centred rather than
		 			 // stretched, replacing any picture of a medicine chosen before.
		 			 ImageView imageViewPackingPicture = (ImageView)findViewById(R.id.imageViewMedicalPicture);
			         imageViewPackingPicture.setScaleType(ImageView.ScaleType.CENTER);
			         imageViewPackingPicture.setImageResource(ThemeManager.getInstance(this).getView(this, R.drawable.kids_image_placeholder));
				 }
		     }
		}

		// RESULT_OK adds or updates a time and RESULT_FIRST_USER deletes one; any other result
		// leaves the list unchanged.
		if (requestCode == CALL_TAKINGTIME) {
		     if(resultCode == RESULT_OK){

		    	 // The row's 1-based tag that onClick sent out; a new entry started from
		    	 // takingtimeBtnClick carries no id, so getInt gives 0 and the else branch
		    	 // appends.
		    	 int takingTimeId = data.getExtras().getInt("TAKINGTIME_ID");
		    	 
		    	 if(takingTimeId > 0){
		    		 // The tag is 1-based, so tag 2 refers to list index 1, the second time.
		    		 TakingTime takingTime = taking.getTakingTimeList().get((takingTimeId - 1));
			    	 takingTime.setAmount((String)data.getExtras().get("TAKINGTAKINGTIME_AMOUNTTIME_UNIT"));
			    	 takingTime.setUnit((Unit) data.getExtras().get("TAKINGTIME_UNIT"));
			    	 GregorianCalendar calendar = new GregorianCalendar();
			    	 // Only hour and minute are read back, in buildButtonsForTakingTime and
			    	 // onClick, so the date fields set here do not matter to this screen.
			    	 calendar.set(0, 0, 0, data.getExtras().getInt("TAKINGTIME_TIME_HOUR"), data.getExtras().getInt("TAKINGTIME_TIME_MIN"));
			    	 takingTime.setTime(calendar);
			    	 
			    	 buildButtonsForTakingTime();
		    	 }
		    	 else {
		    		 
		    		 TakingTime takingTime = new TakingTime();
		    		 takingTime.setAmount((String)data.getExtras().get("TAKINGTAKINGTIME_AMOUNTTIME_UNIT"));
			    	 takingTime.setUnit((Unit) data.getExtras().get("TAKINGTIME_UNIT"));
			    	 GregorianCalendar calendar = new GregorianCalendar();
			    	 calendar.set(0, 0, 0, data.getExtras().getInt("TAKINGTIME_TIME_HOUR"), data.getExtras().getInt("TAKINGTIME_TIME_MIN"));
			    	 takingTime.setTime(calendar);
			    	 // Appended at the end, so after the rebuild the new entry appears as the last
			    	 // row with tag equal to the list size.
			    	 taking.getTakingTimeList().add(takingTime);
			    	 
			    	 buildButtonsForTakingTime();
		    	 }
		         
		     }
		     else if(resultCode == RESULT_FIRST_USER){
		    	 
		    	 int takingTimeId = data.getExtras().getInt("TAKINGTIME_ID");
		    	 // The int argument selects List.remove(int), removing by position: tag 1 removes
		    	 // index 0. Later entries shift down and the rebuild renumbers their tags.
		    	 taking.getTakingTimeList().remove((takingTimeId - 1));
		    	 buildButtonsForTakingTime();
		    	 
		     }
		}
	}

	/**
	 * Erzeugt die Buttons für die Takingtimes
	 */
	private void buildButtonsForTakingTime(){

		LinearLayout root = ((LinearLayout)findViewById(R.id.layoutZeitpunktRoot));
		// Removes every child except the last, which stays at the end because rows are inserted at
		// fixed indices before it. With three times, rows and dividers fill indices 0 to 5 and
		// that child sits at 6.
		root.removeViews(0, (root.getChildCount() - 1));

        RelativeLayout bottom = ((RelativeLayout)findViewById(R.id.layoutZeitpunktBottom));

        // In the kids theme the bottom block is fully rounded when there are no rows; once any row
        // exists it gets only bottom corners, because the first row takes the top ones.
        if(ThemeManager.getInstance(this).getActualTheme() == ThemeManager.THEME_KIDS){
            bottom.setBackgroundResource(R.drawable.round_corners_white);
        }

		for(int i = 0; i < this.taking.getTakingTimeList().size(); i++){

            if(ThemeManager.getInstance(this).getActualTheme() == ThemeManager.THEME_KIDS){
                bottom.setBackgroundResource(R.drawable.round_corners_bottom_white);
            }

			RelativeLayout layout = new RelativeLayout(this);
			// Each row is 45 dp high and spans the parent's width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)BitmapUtil.convertDpToPixel(45));
			layout.setLayoutParams(params);
            if(i == 0 && ThemeManager.getInstance(this).getActualTheme() == ThemeManager.THEME_KIDS){
                layout.setBackgroundResource(R.drawable.round_corners_top_white);
            }
            else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
			layout.setOnClickListener(this);
			// onClick reads this id and the 1-based tag to open the editor for that entry.
			layout.setId(TAKINGTIME_ID_2);
			layout.setTag((i+1));		
			
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(15);
			
			// Hours and minutes are padded to two digits, so 9 and 5 give "09:05".
			int h = taking.getTakingTimeList().get(i).getTime().get(Calendar.HOUR_OF_DAY);
			int m = taking.getTakingTimeList().get(i).getTime().get(Calendar.MINUTE);
			
			String stringH = h+"";
			String stringM = m+"";
			
			if(h < 10){
				stringH = "0" + h;
			}
			
			if(m < 10){
				stringM = "0" + m;
			}
			
			// The text is the padded time, "Uhr", then amount and unit name; an entry at 8:30 with
			// amount 1 starts as "08:30 Uhr, 1 ".
			textView.setText(stringH+":"+stringM+" Uhr, " + taking.getTakingTimeList().get(i).getAmount() + " " + taking.getTakingTimeList().get(i).getUnit().getName());
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(getResources().getColor(ThemeManager.getInstance(this).getMainColor()));
            textView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
			
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.LayoutParams.MATCH_PARENT);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			textParams.setMargins(5, 5, 5, 5);
			textView.setLayoutParams(textParams);
			
			ImageView imageView = new ImageView(this);
			// The arrow is aligned to the right edge and the text to the left, both centred
			// vertically in the row.
			imageView.setImageDrawable(getResources().getDrawable(ThemeManager.getInstance(this).getView(this, R.drawable.kids_arrow)));
			
			RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);
			arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			arrowParams.setMargins(5, 5, 5, 5);
			imageView.setLayoutParams(arrowParams);
			
			layout.addView(textView);
			layout.addView(imageView);
			
			// A 2 px divider in the theme's main colour follows every row.
			LinearLayout horizontalLine = new LinearLayout(this);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
			horizontalLine.setLayoutParams(lineParams);
			horizontalLine.setBackgroundColor(getResources().getColor(ThemeManager.getInstance(this).getMainColor()));
			
			LinearLayout buttonParent = (LinearLayout)findViewById(R.id.layoutZeitpunktRoot);
			// Row i goes to index 2i and its divider to 2i+1, so rows and dividers alternate ahead
			// of the kept last child.
			buttonParent.addView(layout, (i*2));
			buttonParent.addView(horizontalLine, ((i*2)+1));
			
			
		}
		
	}

	public void toggleBtnNuechternClicked(View view){	
		ToggleButton nuechtern = ((ToggleButton)findViewById(R.id.toggleButtonNuechtern));		
		// Copies the toggle state into taking at once, so a later save stores it without rereading
		// the view.
		taking.setClinical(nuechtern.isChecked());	
	}
	
	public void saveBtnClick(View view){
		// saveTaking uses the passed activity only for its class, so a successful save opens
		// SavedActivity.
		saveTaking(new SavedActivity());
	}

	/**
	 * Setzt das Ende auf "Nie"
	 * @param view
	 */
	public void wheelNeverBtnClick(View view){
		textViewEndDate.setText("Nie");
		// Clears the end in both taking and currentEnd, so saveTaking stores no end and the start
		// check skips its upper bound.
		taking.setEnd(null);
		currentEnd = null;
		hideWheels();
	}
	
	public void leftActionBtnClick(View view){
	    
		// An already stored schedule is saved on the way back, through the same checks as the save
		// button; a new one is dropped and the list screen opened. The transition is set even when
		// the checks fail and no screen starts.
		if(taking.getId() > 0){
			saveTaking(new SavedActivity());
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
		}
		else {
			Intent startActivity = new Intent(AddTakingScheduleActivity.this, TakingScheduleListActivity.class);
	    	startActivity(startActivity);
	    	overridePendingTransition(R.anim.right_out, R.anim.left_in);
		}
	}
	
	public void chooseMedicalBtnClick(View view){
		Intent startActivity = new Intent(AddTakingScheduleActivity.this, MedicalListActivity.class);
    	// The result arrives in onActivityResult under Constants.CALL_MEDICALLIST.
    	startActivityForResult(startActivity, Constants.CALL_MEDICALLIST);
    	overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	public void takingtimeBtnClick(View view){
		// Starts the time editor with no extras, which onActivityResult then treats as a new
		// entry.
		Intent startActivity = new Intent(AddTakingScheduleActivity.this, TakingTimeActivity.class);
    	startActivityForResult(startActivity, CALL_TAKINGTIME);
    	overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

    public void intervallBtnClick(View view){

		// Only one of the three wheel panels is shown at a time, so the other two are hidden
		// first.
		LinearLayout endDateWheel = (LinearLayout) findViewById(R.id.wheelEndDate);
		endDateWheel.setVisibility(View.INVISIBLE);

		LinearLayout startDateWheel = (LinearLayout) findViewById(R.id.wheelStart);
		startDateWheel.setVisibility(View.INVISIBLE);

		LinearLayout layoutIntervall = (LinearLayout) findViewById(R.id.wheelIntervall);
		layoutIntervall.setVisibility(View.VISIBLE);


        TextView textView = (TextView)findViewById(R.id.textViewSelectedIntervall);

		// With no interval yet the label shows the wheel's first entry, though taking gets it only
		// when the finish button is pressed.
		if(taking.getInterval().size() == 0){
			textView.setText(new IntervalAdapter(this).getItemText(0));
		}

		scrollTextViewUpperWheel(layoutIntervall, textView);

    }

    /**
     * Takes the label's screen bottom plus 5 dp and subtracts the wheel panel's screen top. A
     * label at 300 px with height 40, with 5 dp as 10 px, gives 350; a panel top at 200 gives 150,
     * so the view scrolls by 150 px. A zero or negative offset causes no scroll.
     */
    private void scrollTextViewUpperWheel(LinearLayout intervallWheel, TextView textView){
        // Berechne Offset
        int[] textviewPoint = new int[2];
        textView.getLocationOnScreen(textviewPoint);

        int yView = (textviewPoint[1] + textView.getHeight() + (int)BitmapUtil.convertDpToPixel(5));

        int[] wheelPoint = new int[2];
        intervallWheel.getLocationOnScreen(wheelPoint);
        int yWheel = wheelPoint[1];

        int offset = yView - yWheel;

        if(offset > 0){
            scrollView.smoothScrollBy(0, offset);
        }
    }

    public void startDateBtnClick(View view){
		LinearLayout endDateWheel = (LinearLayout) findViewById(R.id.wheelEndDate);
		endDateWheel.setVisibility(View.INVISIBLE);

		LinearLayout intervalWheel = (LinearLayout) findViewById(R.id.wheelIntervall);
		intervalWheel.setVisibility(View.INVISIBLE);

        LinearLayout startDateWheel = (LinearLayout) findViewById(R.id.wheelStart);
		startDateWheel.setVisibility(View.VISIBLE);

        scrollTextViewUpperWheel(startDateWheel, textViewStartDate);

        // Only for a schedule with no start yet: the label and currentStart are set to now, so
        // pressing finish without turning a wheel accepts today.
        if(this.taking.getStart() == null){
            textViewStartDate.setText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "." + Constants.getMonth(Calendar.getInstance().get(Calendar.MONTH)) + " " + Calendar.getInstance().get(Calendar.YEAR));
            currentStart = Calendar.getInstance();
        }
    }

    public void endDateBtnClick(View view){
        LinearLayout startDateWheel = (LinearLayout) findViewById(R.id.wheelStart);
        startDateWheel.setVisibility(View.INVISIBLE);

        LinearLayout intervalWheel = (LinearLayout) findViewById(R.id.wheelIntervall);
        intervalWheel.setVisibility(View.INVISIBLE);

		LinearLayout endDateWheel = (LinearLayout) findViewById(R.id.wheelEndDate);
		endDateWheel.setVisibility(View.VISIBLE);

        scrollTextViewUpperWheel(endDateWheel, textViewEndDate);

        // Likewise for the end; a schedule whose end was cleared with wheelNeverBtnClick also
        // lands here and is given today.
        if(this.taking.getEnd() == null) {
            textViewEndDate.setText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "." + Constants.getMonth(Calendar.getInstance().get(Calendar.MONTH)) + " " + Calendar.getInstance().get(Calendar.YEAR));
            currentEnd = Calendar.getInstance();
        }
    }

	public void wheelStartFinishBtnClick(View view){
        // Does nothing while currentStart is null.
        if(currentStart != null){

            // The lower bound is this moment minus one day. A wheel date is midnight of its day,
            // so today's midnight is not before the bound and passes, while yesterday's midnight
            // is before it and is rejected.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -1);

            // A null currentEnd makes after(null) false, leaving only the lower bound. The test is
            // "not after", so a start equal to the end passes.
            if(!currentStart.before(c) && !currentStart.after(currentEnd)){
                taking.setStart(currentStart);
                hideWheels();
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();

                alertDialog.setTitle("Fehler");
                String message = "Beginn kann nicht vor dem heutigen Datum oder nach dem Ende liegen!";
                alertDialog.setMessage(message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.show();
            }
        }
	}

    public void wheelIntervalFinishBtnClick(View view){
        WheelView intervall = ( WheelView ) findViewById( R.id.intervall );
        Interval interval = ((IntervalAdapter)intervall.getViewAdapter()).getItem(intervall.getCurrentItem());

        // A fixed step replaces the whole list with that single entry; INDIVIDUELL keeps the
        // weekday entries added through onClick.
        if(interval != Interval.INDIVIDUELL)
        {
            taking.getInterval().clear();
            taking.getInterval().add(interval);
        }

        hideWheels();
    }

    public void wheelEndDateFinishBtnClick(View view){
        if(currentEnd != null){
            // As in the start check, the lower bound is one day back, so an end today passes. A
            // null currentStart makes before(null) false, so the start bound is then skipped.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -1);
            // The test is "not before", so an end on the same day as the start passes.
            if(!currentEnd.before(c) && !currentEnd.before(currentStart)){
                taking.setEnd(currentEnd);
                hideWheels();
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();

                alertDialog.setTitle("Fehler");
                String message = "Ende kann nicht vor dem heutigen Datum oder dem Beginn liegen!";
                alertDialog.setMessage(message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.show();
            }
        }
    }
	
	@Override
	public int getHelpScreen() {
		// The help layout is resolved through ThemeManager, the same way as the main layout.
		return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_add_takingschedule);
	}

    /**
     * Updates the days wheel. Sets max days according to month and year
     */
    public void updateDays(WheelView year, WheelView month, WheelView day) {
        // The year wheel holds offsets, so the year is the current year plus its index.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        // The first of the month, so today's day (say the 31st) cannot run over into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // For February of a non-leap year this gives 28; a day wheel on the 31st, index 30, is
        // then moved by the min below to 28, index 27.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A new adapter replaces the old one on every call; its highlighted index is today's day
        // of month minus one, whatever month is shown.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the previous day position to the new month length before setting it again.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Updates the start date
     */
    public void updateDaysStart(WheelView year, WheelView month, WheelView day) {
        updateDays(year, month, day);
        // Built from all three wheels after the day clamp, at midnight of that day; this is the
        // value the finish check compares against its bounds.
        currentStart = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);

        // The sum day index plus one is computed as a number before the string is joined, so index
        // 4 shows as "5.".
        textViewStartDate.setText(day.getCurrentItem() + 1 + "." + Constants.getMonth(month.getCurrentItem()) + " " + (Calendar.getInstance().get(Calendar.YEAR) + year.getCurrentItem()));
    }

    /**
     * Updates the end date
     */
    public void updateDaysEnd(WheelView year, WheelView month, WheelView day) {
        updateDays(year, month, day);
        // Same as for the start, but stored in currentEnd and shown in the end label.
        currentEnd = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);

        textViewEndDate.setText(day.getCurrentItem() + 1  + "." + Constants.getMonth(month.getCurrentItem()) + " " + (Calendar.getInstance().get(Calendar.YEAR) + year.getCurrentItem()));
    }





	/**
	 * Hides all three wheel panels; called after a valid finish and when the end is cleared.
	 */
	private void hideWheels(){
        LinearLayout endDateWheel = (LinearLayout) findViewById(R.id.wheelEndDate);
        endDateWheel.setVisibility(View.INVISIBLE);

        LinearLayout startDateWheel = (LinearLayout) findViewById(R.id.wheelStart);
        startDateWheel.setVisibility(View.INVISIBLE);

        LinearLayout intervalWheel = (LinearLayout) findViewById(R.id.wheelIntervall);
        intervalWheel.setVisibility(View.INVISIBLE);
    }

	/**
	 * Wheel adapter over the four interval entries; each entry's text comes from getName and is
	 * drawn in the city_name view of R.layout.city_holo_layout.
	 */
	private class IntervalAdapter extends AbstractWheelTextAdapter {

		final Interval[] intervals = new Interval[] {
            Interval.JEDEN_TAG, Interval.JEDEN_2_TAG, Interval.JEDEN_3_TAG, Interval.INDIVIDUELL
		};

		protected IntervalAdapter( Context context ) {
	        super( context, R.layout.city_holo_layout, NO_RESOURCE );
	        
	        setItemTextResource( R.id.city_name );
	    }
	 
	    /**
	     * Only forwards to the base class.
	     */
	    @Override
	    public View getItem( int index, View cachedView, ViewGroup parent ) {
	        return super.getItem( index, cachedView, parent );
	    }
	 
	    @Override
	    public int getItemsCount() {
	        return intervals.length;
	    }
	
	    @Override
	    protected CharSequence getItemText(int index) {
	        return intervals[index].getName();
	    }

        /**
         * Gives the interval at a wheel position; the change listener and
         * wheelIntervalFinishBtnClick read selections through it.
         */
        protected Interval getItem(int index){
            return intervals[index];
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
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            // Index to highlight; the month wheels pass today's month.
            this.currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // getItem records the index being built, so this test matches that item against
            // currentValue.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stored before the base class builds the view, for the highlight test in
            // configureTextView.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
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
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            // current is an index, not a value: the year wheel passes 0 for its first year and the
            // day wheel today's day minus one.
            this.currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Same highlight test as in DateArrayAdapter, against the index recorded by getItem.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
        }



        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stored before the base class builds the view, for the highlight test in
            // configureTextView.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

	/**
	 * Builds a row of seven weekday images and inserts it at index 1 of rootLayoutIntervall, the
	 * position the interval listener later removes. Each image shows its selected variant when
	 * taking already holds that weekday, and uses the weekday's getTakingId as its view id so
	 * onClick can tell the images apart.
	 */
	public void setDayViewForInterval(){

        LinearLayout days = new LinearLayout(this);
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(3,0,3,3);
        days.setLayoutParams(params);

        // One params object with weight 1 is shared by all seven images, giving them equal widths,
        // with a 10 px bottom margin.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        imageParams.setMargins(0, 0, 0, 10);

        ImageView day = new ImageView(this);

        // The image is unselected unless the weekday is already in taking, as when editing a
        // stored individual schedule.
        if(!taking.getInterval().contains(Interval.MONTAGS)) {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mo)));
		}
		else {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mo_selected)));
		}

        day.setOnClickListener(this);
        day.setId(Interval.MONTAGS.getTakingId());

        day.setLayoutParams(imageParams);

        days.addView(day);

        day = new ImageView(this);

		if(!taking.getInterval().contains(Interval.DIENSTAGS)) {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_di)));
		}
		else {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_di_selected)));
		}

		day.setOnClickListener(this);
        day.setId(Interval.DIENSTAGS.getTakingId());

        day.setLayoutParams(imageParams);

        days.addView(day);

        day = new ImageView(this);


		if(!taking.getInterval().contains(Interval.MITTWOCHS)) {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mi)));
		}
		else {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mi_selected)));
		}

		day.setOnClickListener(this);
        day.setId(Interval.MITTWOCHS.getTakingId());

        day.setLayoutParams(imageParams);

        days.addView(day);

        day = new ImageView(this);

		if(!taking.getInterval().contains(Interval.DONNERSTAGS)) {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_do)));
		}
		else {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_do_selected)));
		}

		day.setOnClickListener(this);
        day.setId(Interval.DONNERSTAGS.getTakingId());

        day.setLayoutParams(imageParams);

        days.addView(day);

        day = new ImageView(this);

		if(!taking.getInterval().contains(Interval.FREITAGS)) {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_fr)));
		}
		else {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_fr_selected)));
		}

        day.setOnClickListener(this);
        day.setId(Interval.FREITAGS.getTakingId());

        day.setLayoutParams(imageParams);

        days.addView(day);

        day = new ImageView(this);

		if(!taking.getInterval().contains(Interval.SAMSTAGS)) {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_sa)));
		}
		else {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_sa_selected)));
		}

		day.setOnClickListener(this);
        day.setId(Interval.SAMSTAGS.getTakingId());

        day.setLayoutParams(imageParams);

        days.addView(day);

        day = new ImageView(this);

		if(!taking.getInterval().contains(Interval.SONNTAGS)) {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_so)));
		}
		else {
			day.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_so_selected)));
		}

		day.setOnClickListener(this);
        day.setId(Interval.SONNTAGS.getTakingId());

        day.setLayoutParams(imageParams);

        days.addView(day);

		((LinearLayout)findViewById(R.id.rootLayoutIntervall)).addView(days, 1);


	}

	/**
	 * Weekday images toggle their entry in taking and switch between normal and selected image; an
	 * intake-time row opens the editor prefilled with that entry.
	 */
	@Override
	public void onClick(View view) {

		if(view.getId() == Interval.MONTAGS.getTakingId()){

			ImageView imageView = (ImageView)view;

			// A second click on the same weekday removes what the first added; list and image
			// change together in each branch.
			if(taking.getInterval().contains(Interval.MONTAGS)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mo)));
				taking.getInterval().remove(Interval.MONTAGS);
			}
			else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mo_selected)));
				taking.getInterval().add(Interval.MONTAGS);
			}

		}
		else if(view.getId() == Interval.DIENSTAGS.getTakingId()){
			ImageView imageView = (ImageView)view;

			if(taking.getInterval().contains(Interval.DIENSTAGS)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_di)));
				taking.getInterval().remove(Interval.DIENSTAGS);
			}
			else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_di_selected)));
				taking.getInterval().add(Interval.DIENSTAGS);
			}

		}
		else if(view.getId() == Interval.MITTWOCHS.getTakingId()){

			ImageView imageView = (ImageView)view;

			if(taking.getInterval().contains(Interval.MITTWOCHS)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mi)));
				taking.getInterval().remove(Interval.MITTWOCHS);
			}
			else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_mi_selected)));
				taking.getInterval().add(Interval.MITTWOCHS);
			}

		}
		else if(view.getId() == Interval.DONNERSTAGS.getTakingId()){

			ImageView imageView = (ImageView)view;

			if(taking.getInterval().contains(Interval.DONNERSTAGS)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_do)));
				taking.getInterval().remove(Interval.DONNERSTAGS);
			}
			else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_do_selected)));
				taking.getInterval().add(Interval.DONNERSTAGS);
			}

		}
		else if(view.getId() == Interval.FREITAGS.getTakingId()){

			ImageView imageView = (ImageView)view;

			if(taking.getInterval().contains(Interval.FREITAGS)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_fr)));
				taking.getInterval().remove(Interval.FREITAGS);
			}
			else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_fr_selected)));
				taking.getInterval().add(Interval.FREITAGS);
			}

		}
		else if(view.getId() == Interval.SAMSTAGS.getTakingId()){

			ImageView imageView = (ImageView)view;

			if(taking.getInterval().contains(Interval.SAMSTAGS)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_sa)));
				taking.getInterval().remove(Interval.SAMSTAGS);
			}
			else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_sa_selected)));
				taking.getInterval().add(Interval.SAMSTAGS);
			}

		}
		else if(view.getId() == Interval.SONNTAGS.getTakingId()){

			ImageView imageView = (ImageView)view;

			if(taking.getInterval().contains(Interval.SONNTAGS)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_so)));
				taking.getInterval().remove(Interval.SONNTAGS);
			}
			else {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance(this).getView(this, R.drawable.kids_days_so_selected)));
				taking.getInterval().add(Interval.SONNTAGS);
			}

		}
		else if(view.getId() == TAKINGTIME_ID_2){
			
			Intent startActivity = new Intent(AddTakingScheduleActivity.this, TakingTimeActivity.class);
	    	// The row tag is 1-based, so tag 1 opens list index 0; the same tag goes out as
	    	// TAKINGTIME_ID and comes back in onActivityResult to select the entry to update or
	    	// remove.
	    	TakingTime takingTime = taking.getTakingTimeList().get((((Integer)view.getTag())-1));
	    	
	    	startActivity.putExtra("TAKINGTIME_ID", ((Integer)view.getTag()));
			startActivity.putExtra("TAKINGTIME_UNIT", takingTime.getUnit());
			startActivity.putExtra("TAKINGTAKINGTIME_AMOUNTTIME_UNIT", takingTime.getAmount());
			startActivity.putExtra("TAKINGTIME_TIME_HOUR", takingTime.getTime().get(Calendar.HOUR_OF_DAY));
			startActivity.putExtra("TAKINGTIME_TIME_MIN", takingTime.getTime().get(Calendar.MINUTE));

	    	startActivityForResult(startActivity, CALL_TAKINGTIME);
	    	overridePendingTransition(R.anim.right_in, R.anim.left_out);
	    	
		}		
	}
	
	/**
	 * Only activity.getClass() is used, to start a fresh instance of that screen after a
	 * successful save.
	 */
	private void saveTaking(Activity activity){
		
		// The end date is not required, so a schedule may be stored with no end.
		if(taking.getInterval().size() == 0 || taking.getStart() == null || taking.getMedical() == null || taking.getTakingTimeList().size() == 0){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			
			alertDialog.setTitle("Fehler");
			// Each missing field appends its own line, so several problems show in one dialog.
			String message = "";
			
			if(taking.getMedical() == null){
				message+="Bitte wählen Sie ein Medikament aus.\n";
			}
			
			if(taking.getStart() == null){
				message+="Bitte stellen Sie ein Startdatum ein.\n";
			}
			
			
			if(taking.getInterval().size() == 0){
				message+="Bitte wählen Sie ein Einnahme-Intervall aus.\n";
			}
			
			if(taking.getTakingTimeList().size() == 0){
				message+="Bitte geben Sie mindestens eine Uhrzeit an.";
			}
			
			alertDialog.setMessage(message);
			// The OK handler is empty; the dialog closes and the screen stays as it was, with
			// nothing saved.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      }
		    });
		
		    alertDialog.show();
		} else {

			// The schedule is stored first; the notifications below are then looked up by
			// taking.getId().
			TakingDAO.getInstance(this).saveOrUpdate(taking);

			List<Notification> notificationList = NotificationDAO.getInstance(this).getByTakingId(taking.getId());
			Log.d(NotificationReceiver.class.getName(), "Gefundene Notification: " + notificationList.size());

			// Each notification found for this schedule is passed to
			// NotificationHelper.setNotification; an empty list sets none.
			for(Notification notification : notificationList){
				NotificationHelper.setNotification(notification, this);
			}

			// Schedules are sent through Api only when Api.id is positive.
			if(Api.id > 0){
				Api.sendTakingSchedules();
			}

			// The new screen receives "FROM" set to "addTaking".
			Intent startActivity = new Intent(this, activity.getClass()).putExtra("FROM", "addTaking");
			startActivity(startActivity);
			overridePendingTransition(R.anim.bottom_in, R.anim.stay);
		}  
	}
}
