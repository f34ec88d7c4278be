package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.garletix.KiOApp.R;
import de.garletix.KiOApp.DataAccess.DiaryEntryDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.DiaryEntry;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.BitmapUtil;
import de.garletix.KiOApp.Util.Constants;
import de.garletix.KiOApp.Util.RemoteExportServiceHelper;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import src.kankan.wheel.widget.OnWheelChangedListener;
import src.kankan.wheel.widget.WheelView;
import src.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import src.kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ExportDiaryEntriesActivity extends AbstractKiOActivity implements WithHelp, View.OnClickListener {

    private static final int PICK_CONTACT_EMAIL = 1;
    private final int CALL_PARTICULARITY = 200;

    private static final int BASE_YEAR = 1900;
    /**
     * Midnight at the start of the local day, fixed when the activity is created. It is the "not
     * in the future" limit for the start date and the default end of the export range.
     */
    private final Calendar today = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
    private static String email = "";
    private TextView textViewStartDate;
    private TextView textViewEndDate;
    private WheelView month;
    private WheelView year;
    private WheelView day;
    private WheelView monthEnd;
    private WheelView yearEnd;
    private WheelView dayEnd;
    private Calendar currentStart;
    private Calendar currentEnd;
    private EditText editTextName;
    private EditText editTextEmail;
    private Settings actualSettings;
    private RemoteExportServiceHelper remoteExportServiceHelper;
    private String contactID;
    ScrollView scrollView;
    private ImageView addRecipientEmail;
    private ImageView clearRecipientEmail;

    /**
     * specific layout code for activity
     */
    @Override
    protected void setLayout(Bundle savedInstanceState) {

        /* load data from database */
        actualSettings = SettingsDAO.getInstance(this).get();

        /* export via web service */
        remoteExportServiceHelper = new RemoteExportServiceHelper();

        /* set layout for activity */
        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_export_diaryentries));

        /* set layout fonts */
        TextView textViewZeitraum = (TextView) findViewById(R.id.textViewZeitraum);
        textViewZeitraum.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        textViewStartDate = (TextView) findViewById(R.id.textViewSelectedStartDate);
        textViewStartDate.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
        textViewEndDate = (TextView) findViewById(R.id.textViewSelectedEndDate);
        textViewEndDate.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        TextView textViewNameLabel = (TextView) findViewById(R.id.textViewNameLabel);
        textViewNameLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        TextView textViewName = (TextView) findViewById(R.id.textViewName);
        textViewName.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextName.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
        editTextName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String exportSenderName = s.toString();
                // Edits only change the in-memory settings; they are saved only after a successful
                // export.
                actualSettings.setExportSenderName(exportSenderName);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        editTextName.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // hide wheels
                hideWheels();
                // Returning false keeps normal handling, so the field still takes focus and opens
                // the keyboard after the wheels close.
                return false; // allow TouchEvent to continue
            }
        });


        TextView textViewEmailLabel = (TextView) findViewById(R.id.textViewEmailLabel);
        textViewEmailLabel.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        TextView textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        textViewEmail.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextEmail.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));
        editTextEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String exportRecipientEmail = s.toString();
                // The typed address goes straight into settings, so exportBtnClick reads it from
                // there rather than from the field.
                actualSettings.setExportRecipientEmail(exportRecipientEmail);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editTextEmail.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // hide wheels
                hideWheels();
                // Returning false keeps normal handling, so the field still takes focus and opens
                // the keyboard after the wheels close.
                return false; // allow TouchEvent to continue
            }
        });

        Button button = (Button) findViewById(R.id.buttonSendData);
        button.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

        /* handle scroll bar */
        this.scrollView = (ScrollView) findViewById(R.id.contentScrollView);

        /* Create wheel views for dates */
        Calendar calendar = Calendar.getInstance();

        month = (WheelView) findViewById(R.id.month);
        year = (WheelView) findViewById(R.id.year);
        day = (WheelView) findViewById(R.id.day);
        monthEnd = (WheelView) findViewById(R.id.monthEnd);
        yearEnd = (WheelView) findViewById(R.id.yearEnd);
        dayEnd = (WheelView) findViewById(R.id.dayEnd);

        /* Set start date listener */
        OnWheelChangedListener listenerStart = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDaysStart(year, month, day);
            }
        };

        /* Set end date listener */
        OnWheelChangedListener listenerEnd = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDaysEnd(yearEnd, monthEnd, dayEnd);
            }
        };

        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = Constants.getMonths();
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listenerStart);

        monthEnd.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        monthEnd.setCurrentItem(curMonth);
        monthEnd.addChangingListener(listenerEnd);

        // year
        int curYear = calendar.get(Calendar.YEAR);
        // The year wheel runs from 1900 through ten years ahead, so year Y sits at index Y - 1900,
        // the offset that updateDays, updateDaysStart/End and loadEntryDateFromObject use.
        year.setViewAdapter(new DateNumericAdapter(this, BASE_YEAR, curYear + 10, curYear - BASE_YEAR));
        year.setCurrentItem(curYear - BASE_YEAR);
        year.addChangingListener(listenerStart);

        yearEnd.setViewAdapter(new DateNumericAdapter(this, BASE_YEAR, curYear + 10, curYear - BASE_YEAR));
        yearEnd.setCurrentItem(curYear - BASE_YEAR);
        yearEnd.addChangingListener(listenerEnd);

        // day
        updateDays(year, month, day);
        updateDays(yearEnd, monthEnd, dayEnd);
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayEnd.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // Day listeners are attached only after the initial day selection, so these setCurrentItem
        // calls do not go through updateDaysStart/End.
        day.addChangingListener(listenerStart);
        dayEnd.addChangingListener(listenerEnd);

        // setText fires the name watcher, which writes the same value back into settings.
        editTextName.setText(actualSettings.getExportSenderName());

        editTextEmail.setText(actualSettings.getExportRecipientEmail());

        // Runs after the wheels exist because it moves them. It leaves currentStart null when
        // there is neither a last export date nor any diary entry.
        loadEntryDateFromObject();

        addRecipientEmail = (ImageView) findViewById(R.id.addRecipientEmail);
        addRecipientEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The request code lets onActivityResult tell this pick apart from other results.
                startActivityForResult(intent, PICK_CONTACT_EMAIL);
            }
        });

        clearRecipientEmail = (ImageView) findViewById(R.id.clearRecipientEmail);
        clearRecipientEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the field fires the watcher, which also writes an empty recipient into
                // settings, so the next export asks for one.
                email = "";
                editTextEmail.setText("");
            }
        });

        /* check right box */
        if (!actualSettings.getExportRecipientEmail().isEmpty()) {
            addRecipientEmail.setVisibility(View.INVISIBLE);
            clearRecipientEmail.setVisibility(View.VISIBLE);
        }

        // Registered after the initial setText, so from here on the icons follow the field: empty
        // shows the add icon, non-empty shows the clear icon.
        editTextEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String input = s.toString();

                if (input.isEmpty()) {
                    addRecipientEmail.setVisibility(View.VISIBLE);
                    clearRecipientEmail.setVisibility(View.INVISIBLE);
                } else {
                    addRecipientEmail.setVisibility(View.INVISIBLE);
                    clearRecipientEmail.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    protected void specificCode(Bundle savedInstanceState) {
        /* nothing to do here */
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        String name = "";

        super.onActivityResult(reqCode, resultCode, data);

        Log.w("onActivityResult()", "requestCode=" + reqCode);
        // Anything but RESULT_OK, such as a cancelled picker, leaves the field untouched.
        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);

            // moveToFirst also positions the cursor for the _ID reads below.
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME));
            }

            switch (reqCode) {
                case (PICK_CONTACT_EMAIL):
                    contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    ContentResolver contect_resolver = getContentResolver();
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String email = null;
                    // The contact id is bound through "?" and selection args instead of being
                    // pasted into the selection string.
                    Cursor emailCur = contect_resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                    // keeps the last email address of the contact
                    while (emailCur.moveToNext()) {
                        email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    emailCur.close();

                    Log.w(" name & email :***: ", name + ":" + email);

                    /* check if there is an email address */
                    if (email == null || email.length() <= 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Hinweis");
                        String msg = "Der ausgewählte Kontakt hatte keine Emailadresse eingetragen!";
                        alertDialog.setMessage(msg);
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        });
                        alertDialog.show();
                    } else {
                        TextView et = (TextView) findViewById(R.id.editTextEmail);
                        // setText fires both email watchers, putting the address into settings and
                        // switching the icons to "clear".
                        et.setText(email);

                        ExportDiaryEntriesActivity.email = email;
                    }
                    break;
                default:
                    break;
            }
            cursor.close();
        }
    }

    /**
     * Behavior on button start date click
     *
     * @param view
     */
    public void startDateBtnClick(View view) {
        /* hide keyboard always in such cases */
        hideKeyboard();

        // Only one date wheel is visible at a time; the end wheel is hidden before the start wheel
        // is shown.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.wheelEndDate);
        linearLayout.setVisibility(View.INVISIBLE);

        linearLayout = (LinearLayout) findViewById(R.id.wheelStart);
        linearLayout.setVisibility(View.VISIBLE);

        /* scroll textview to top */
        scrollTextViewUpperWheel(linearLayout, textViewStartDate);

        /* default date is today */
        if (this.currentStart == null) {
            // With no start picked yet, the label shows today and the start becomes today's
            // midnight, which the export does not take for a future start.
            this.textViewStartDate.setText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "." + Constants.getMonth(Calendar.getInstance().get(Calendar.MONTH)) + " " + Calendar.getInstance().get(Calendar.YEAR));
            this.currentStart = (Calendar) this.today.clone();
        }
    }


    /**
     * Behavior on button end date click
     *
     * @param view
     */
    public void endDateBtnClick(View view) {
        /* hide keyboard always in such cases */
        hideKeyboard();

        // Only one date wheel is visible at a time; the start wheel is hidden before the end wheel
        // is shown.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.wheelStart);
        linearLayout.setVisibility(View.INVISIBLE);
        linearLayout = (LinearLayout) findViewById(R.id.wheelEndDate);
        linearLayout.setVisibility(View.VISIBLE);

        /* scroll textview to top */
        scrollTextViewUpperWheel(linearLayout, textViewEndDate);

        /* default date is today */
        if (this.currentEnd == null) {
            // With no end picked yet, the label shows today and the end becomes today's midnight,
            // so as the next start (the last export date) it is not taken for a future one.
            this.textViewEndDate.setText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "." + Constants.getMonth(Calendar.getInstance().get(Calendar.MONTH)) + " " + Calendar.getInstance().get(Calendar.YEAR));
            this.currentEnd = (Calendar) this.today.clone();
        }
    }


    /**
     * Behavior on button wheel start finish click
     *
     * @param view
     */
    public void wheelStartFinishBtnClick(View view) {
        /* valid new current selected date */
        if (this.currentStart != null) {
            /* check if the date is after the current end date */
            if (this.currentStart.after(this.currentEnd)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Fehler");
                String msg = "Beginn kann nicht nach dem Enddatum liegen!";
                alertDialog.setMessage(msg);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                });
                alertDialog.show();
            } else {
                /* hide wheels */
                hideWheels();
            }
        }
    }

    /**
     * Behavior on button wheel end date finish click
     *
     * @param view
     */
    public void wheelEndDateFinishBtnClick(View view) {
        /* valid new current selected date */
        if (this.currentEnd != null) {

            /* check if the date is before the current start date */
            if (this.currentEnd.before(this.currentStart)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Fehler");
                String msg = "Ende kann nicht vor dem Beginn liegen!";
                alertDialog.setMessage(msg);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                });
                alertDialog.show();
            } else {
                /* hide wheels */
                hideWheels();
            }
        }
    }

    /**
     * Behavior on button export click
     *
     * @param view
     */
    public void exportBtnClick(View view) {

        /* hide keyboard always in such cases */
        hideKeyboard();

        // Holds the first failed check only. The order is sender, recipient present, recipient
        // format, then start date, so just one message is shown.
        String errorMsg = null;

        /* check if there is a valid sender name and recipient email */
        String name = actualSettings.getExportSenderName();
        // This local shadows the static email field and takes the settings value that the watcher
        // keeps in step with the field.
        String email = actualSettings.getExportRecipientEmail();
        if (name == null || name.isEmpty()) {
            errorMsg = "Bitte Absender angeben!";
        } else if (email == null || email.isEmpty()) {
            errorMsg = "Bitte Empfänger-Email angeben!";
        } else if (!isValidEmail(email)) {
            errorMsg = "Die angegebene Emailadresse ist ungültig!";
        } else if (this.currentStart != null && this.currentStart.after(this.today)) {
            errorMsg = "Das Anfangsdatum darf nicht in der Zukunft liegen!";
        }

        /* show error dialog */
        if (errorMsg != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Fehler");
            alertDialog.setMessage(errorMsg);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // do nothing
                }
            });
            alertDialog.show();
        } else {
            List<DiaryEntry> diaryEntries = null;
            // With no start (no last export and no entry) everything is exported; with a start but
            // no end, the range ends at today's midnight.
            if (currentStart == null) {
                diaryEntries = DiaryEntryDAO.getInstance(this).getAll();
            } else {
                if (currentEnd == null) {
                    currentEnd = this.today;
                }
                diaryEntries = DiaryEntryDAO.getInstance(this).getByDateRange(currentStart.getTimeInMillis(), currentEnd.getTimeInMillis());
            }
            String retVal = this.remoteExportServiceHelper.callRemoteService(email, name, diaryEntries);

            /* show error dialog */
            if (retVal.equals("FEHLER")) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Fehler");
                alertDialog.setMessage("Fehler bei der Webservice Anfrage.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                });
                alertDialog.show();
            } else {

                /* update settings */
                actualSettings.setLastExportDate(currentEnd);
                SettingsDAO.getInstance(this).update(actualSettings);

                /* webservice request was successful */
                // Tags the launch with the origin "exportDiaryEntries".
                Intent intent = new Intent(this, SavedActivity.class).putExtra("FROM", "exportDiaryEntries");
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.stay);

            }
        }
    }

    /**
     * Behavior on button save click
     *
     * @param view
     */
    public void saveBtnClick(View view) {
        // The save button runs the same checks and export as the export button.
        this.exportBtnClick(view);
    }

    /**
     * Behavior on button wheel never click
     *
     * @param view
     */
    public void wheelNeverBtnClick(View view) {
        /* hide wheels */
        hideWheels();
    }


    /**
     * Behavior on left action button click
     *
     * @param view
     */
    public void leftActionBtnClick(View view) {
        /* go back to the diary list */
        Intent intent;
        intent = new Intent(this, DiaryListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }


    /**
     * Scroll text view to top (to the elements)
     *
     * @param linearLayout
     * @param textView
     */
    private void scrollTextViewUpperWheel(LinearLayout linearLayout, TextView textView) {
        // get y of current text view date and its size
        int[] location = new int[2];
        textView.getLocationOnScreen(location);
        // This is the bottom of the date label plus a 5dp gap in pixels. With the label bottom at
        // 400px and 5dp = 10px, viewY is 410; a wheel top at 380 gives a 30px scroll.
        int viewY = location[1] + textView.getHeight() + (int) BitmapUtil.convertDpToPixel(5.0F);

        // get y of location of wheel layout
        linearLayout.getLocationOnScreen(location);
        int wheelY = location[1];

        // scroll
        if ((viewY - wheelY) > 0) {
            scrollView.smoothScrollBy(0, viewY - wheelY);
        }

    }


    /* (non-Javadoc)
     * @see de.garletix.KiOApp.Models.WithHelp#getHelpScreen()
     */
    @Override
    public int getHelpScreen() {
        return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_diary_export);
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    public void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // From the 1st, so a day the chosen month lacks (the 31st in February) does not roll over.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The year wheel's index is an offset from 1900, not the year itself.
        calendar.set(Calendar.YEAR, BASE_YEAR + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlighted entry is today's day of month, given as a 0-based index.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today.get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the selected day to the new month's length, so a wheel on day 31 moves to day 30
        // when a 30-day month is chosen; min(30, 30 + 1) gives 30, stored as index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    public void updateDaysStart(WheelView year, WheelView month, WheelView day) {
        updateDays(year, month, day);
        // Builds the start at 00:00 of the picked day. The month index is already 0-based like
        // Calendar.MONTH, and the day index is shifted by one because wheel index 0 shows day 1.
        this.currentStart = new GregorianCalendar(BASE_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);
        this.textViewStartDate.setText((day.getCurrentItem() + 1) + "." + Constants.getMonth(month.getCurrentItem()) + " " + (BASE_YEAR + year.getCurrentItem()));
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    public void updateDaysEnd(WheelView year, WheelView month, WheelView day) {
        updateDays(year, month, day);
        // Same conversion as for the start: year offset plus 1900, 0-based month, day
        // index plus one, at 00:00.
        this.currentEnd = new GregorianCalendar(BASE_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);
        this.textViewEndDate.setText((day.getCurrentItem() + 1) + "." + Constants.getMonth(month.getCurrentItem()) + " " + (BASE_YEAR + year.getCurrentItem()));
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
         *
         * @param context      the current context
         * @param minValue     the wheel min value
         * @param maxValue     the wheel max value
         * @param currentValue the current value
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int currentValue) {
            super(context, minValue, maxValue);
            this.currentValue = currentValue;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // getItem records the index just before the item's text view is configured, so only
            // the entry at currentValue is drawn in opaque blue.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Adapter for array wheels. Highlights the current value.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         *
         * @param context      the current context
         * @param currentValue the current value
         */
        public DateArrayAdapter(Context context, String items[], int currentValue) {
            super(context, items);
            this.currentValue = currentValue;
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
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }


    /**
     * load entry date from object or database
     */
    private void loadEntryDateFromObject() {
        if (actualSettings.getLastExportDate() != null) {
            textViewStartDate.setText(actualSettings.getLastExportDate().get(Calendar.DAY_OF_MONTH) + ". " + Constants.getMonth(actualSettings.getLastExportDate().get(Calendar.MONTH)) + " " + actualSettings.getLastExportDate().get(Calendar.YEAR));
            // Wheel indices are 0-based: day minus one, and the month as Calendar.MONTH already
            // gives it.
            day.setCurrentItem(actualSettings.getLastExportDate().get(Calendar.DAY_OF_MONTH) - 1);
            month.setCurrentItem(actualSettings.getLastExportDate().get(Calendar.MONTH));
            year.setCurrentItem(actualSettings.getLastExportDate().get(Calendar.YEAR) - BASE_YEAR);
            this.currentStart = actualSettings.getLastExportDate();
        } else {
            /* try to load date from database */
            Calendar oldestEntryDate = DiaryEntryDAO.getInstance(this).getOldestEntryDate();
            if (oldestEntryDate != null) {
                textViewStartDate.setText(oldestEntryDate.get(Calendar.DAY_OF_MONTH) + ". " + Constants.getMonth(oldestEntryDate.get(Calendar.MONTH)) + " " + oldestEntryDate.get(Calendar.YEAR));
                day.setCurrentItem(oldestEntryDate.get(Calendar.DAY_OF_MONTH) - 1);
                month.setCurrentItem(oldestEntryDate.get(Calendar.MONTH));
                year.setCurrentItem(oldestEntryDate.get(Calendar.YEAR) - BASE_YEAR);
                this.currentStart = oldestEntryDate;
            }
        }
    }


    /**
     * Hides wheels
     */
    private void hideWheels() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.wheelStart);
        linearLayout.setVisibility(View.INVISIBLE);
        linearLayout = (LinearLayout) findViewById(R.id.wheelEndDate);
        linearLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Hides keyboard
     */
    private void hideKeyboard() {
        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Selects a placeholder view, then hides the keyboard through the focused view's window;
        // with nothing focused the keyboard is left alone.
        View v = findViewById(R.id.voidField);
        v.setSelected(true);
        v = getCurrentFocus();
        if (v != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * custom method to validate the email address
     *
     * @param target
     * @return
     */
    private final boolean isValidEmail(CharSequence target) {
        // Guards against null, because Pattern.matcher needs a non-null input.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


}
