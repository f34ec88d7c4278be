/*
 * Runs the settings screen: the stored Settings, headline fonts, labels for the current melody and
 * theme, two notification toggles and two contact slots, buddy and doctor. Each slot keeps its
 * contact id in a field that mirrors actualSetting. A tap on an empty slot starts the contact
 * picker, and onActivityResult writes the picked contact back. A tap on a filled slot opens the
 * contact. A slot is cleared through its clear icon or through a delete icon that a horizontal
 * swipe reveals, and each change is saved at once through SettingsDAO.update. onTouch tells taps
 * from swipes on both rows through the shared lastX, and onResume refreshes the melody label.
 */
package de.garletix.KiOApp.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ContactHelper;
import de.garletix.KiOApp.Util.HelpDialogFactory;
import de.garletix.KiOApp.Util.NotificationHelper;
import de.garletix.KiOApp.Util.ThemeManager;

/**
 * Registered in setLayout as the touch listener of both the doctor and the buddy rows, so onTouch
 * gets events from both and tells them apart by view id.
 */
public class SettingsActivity extends AbstractKiOActivity implements WithHelp, View.OnTouchListener {
    /**
     * Used only in setLayout, to turn a stored contact id into a display name.
     */
    private ContactHelper contactHelper;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to choose
     * which slot a picked contact fills, so the two values must stay distinct.
     */
    private static final int PICK_BUDDY = 1;
    private static final int PICK_DOCTOR = 2;
    /**
     * Each handler that sets a contact hides the add icon and shows the clear icon, and each one
     * that clears a contact does the reverse.
     */
    private ImageView addBuddy;
    private ImageView addDoctor;
    private ImageView clearBuddy;
    private ImageView clearDoctor;
    /**
     * Working copies of the stored contact ids; null or empty means no contact, and onTouch checks
     * them to decide between opening a contact and starting the picker.
     */
    private String buddyID;
    private String doctorID;
    private TextView textViewDoctor;
    private TextView textViewBuddy;

    /**
     * Loaded once in setLayout and reused by every contact change, so contact updates write back
     * this object; the toggle handlers read and update their own fresh Settings instead.
     */
    private Settings actualSetting;

    /**
     * X position of the last ACTION_DOWN on either contact row, kept between events so ACTION_UP
     * can measure how far the finger moved; both rows share this one value.
     */
    float lastX;

    @Override
    protected void setLayout(Bundle savedInstanceState){
        /**
         * Kein Animation fuer die Activity beim Starten
         */
        this.overridePendingTransition(0, 0);

        // Das Content wird geladen
        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_settings));

        // Das Objekt, welches die eigenen Settings beinhaltet wird geladen
        actualSetting = SettingsDAO.getInstance(this).get();

        // Created here, before the contact names are looked up further down in this method.
        contactHelper = new ContactHelper(this);

        // Ueberschrift "Benachrichtigung"
        TextView headLinefont = (TextView) findViewById(R.id.textViewBenachrichtigungen);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Ueberschrift "Melodie"
        headLinefont = (TextView) findViewById(R.id.textViewMelodie);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Ueberschrift "Vorrat"
        headLinefont = (TextView) findViewById(R.id.textViewVorrat);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Ueberschrift "Alarm"
        headLinefont = (TextView) findViewById(R.id.textViewAlarm);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Font fuer name der gewählten Melodie
        headLinefont = (TextView) findViewById(R.id.textSelectedMelody);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // "Grownup Theme","Kids Melody","Standard Ton","Youngster Tune"
        switch(ThemeManager.getInstance(this).getActualMelody()) {
            // Each known melody resource maps to a fixed label, and an id not listed leaves the
            // layout's text. onResume repeats this mapping, so the two switches must change
            // together.
            case R.raw.grownup :
                headLinefont.setText("Grownup Theme");
                break;
            case R.raw.kid :
                headLinefont.setText("Kids Melody");
                break;
            case R.raw.tritone :
                headLinefont.setText("Standard Ton");
                break;
            case R.raw.youngster :
                headLinefont.setText("Youngster Tune");
                break;
        }

        // Font fuer mome des gewaehlten Themes
        headLinefont = (TextView) findViewById(R.id.textSelectedDesign);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // "KiO Kids","KiO Cool","KiO Clear"
        switch (ThemeManager.getInstance(this).getActualTheme()){
            // Each theme gets a label. Other values keep the layout's text.
            case ThemeManager.THEME_KIDS:
                headLinefont.setText("KiO Kids");
                break;
            case ThemeManager.THEME_COOL:
                headLinefont.setText("KiO Cool");
                break;
            case ThemeManager.THEME_CLEAR:
                headLinefont.setText("KiO Clear");
                break;
        }

        // Ueberschrift "Design"
        headLinefont = (TextView) findViewById(R.id.textViewDesign);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Ueberschrift "Kio App"
        headLinefont = (TextView) findViewById(R.id.textViewKioApp);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // "Homepage"
        headLinefont = (TextView) findViewById(R.id.textHomepage);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // "Phone"
        headLinefont = (TextView) findViewById(R.id.textKioPhone);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // "Hilfe"
        headLinefont = (TextView) findViewById(R.id.textKioHelp);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Ueberschrift "About"
        headLinefont = (TextView) findViewById(R.id.textViewAbout);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // "Feedback"
        headLinefont = (TextView) findViewById(R.id.textFeedback);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Ueberschrift "Ansprechpartner"
        headLinefont = (TextView) findViewById(R.id.textViewBuddyTitle);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Ueberschrift "Assistenzarzt"
        headLinefont = (TextView) findViewById(R.id.textViewDoctorTitle);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Bezeichnung des Kontaktes "Ansprechpartner"
        textViewBuddy = (TextView) findViewById(R.id.textViewBuddyContact);
        textViewBuddy.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        // The add icons take no touches of their own: a tap on "+" reaches the row's listener.
        addBuddy = (ImageView) findViewById(R.id.addBuddy);

        clearBuddy = (ImageView) findViewById(R.id.clearBuddy);
        // The change is written through update right away, so contacts need no separate save step.
        clearBuddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ansprechpartner Kontakt-ID loeschen
                buddyID = null;

                // das Textviws mit dem Name des Kontaktes loeschen
                textViewBuddy.setText("");

                // Kontakt-ID loeschen
                actualSetting.setBuddyContactId(null);

                addBuddy.setVisibility(View.VISIBLE);
                clearBuddy.setVisibility(View.INVISIBLE);

                // Settings mit geloeschter Kontakt-ID updaten
                SettingsDAO.getInstance(v.getContext()).update(actualSetting);
            }
        });

        // Text mit Name des Ansprechpartners
        buddyID = actualSetting.getBuddyContactId();
        // A null or empty stored id leaves the label and icons as the layout defines them;
        // otherwise the name comes from the contacts lookup and the clear icon takes the add
        // icon's place.
        if(buddyID != null && buddyID.length() > 0) {
            textViewBuddy.setText(contactHelper.getContactName(buddyID));
            addBuddy.setVisibility(View.INVISIBLE);
            clearBuddy.setVisibility(View.VISIBLE);
        }

        // Text vor Name des Ansprechpartners
        headLinefont = (TextView) findViewById(R.id.textBuddy);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Text vor Name des Assistenzarztes
        headLinefont = (TextView) findViewById(R.id.textViewDoctor);
        headLinefont.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));

        // Bezeichnung des Kontaktes des Assistenzarztes
        textViewDoctor = (TextView) findViewById(R.id.textViewDoctorContact);
        textViewDoctor.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

        // Daten aus Settings laden
        Settings settings = SettingsDAO.getInstance(this).get();

        // Status des Meldungstoggle laden
        ToggleButton toggleMelodie = (ToggleButton) findViewById(R.id.toggleButtonMelodie);
        // Both toggles show the flags of a second Settings read, separate from actualSetting.
        toggleMelodie.setChecked(settings.isNotifyWithMelody());

        // Status des Vorratstoggle laden
        ToggleButton toggleVorrat = (ToggleButton) findViewById(R.id.toggleButtonVorrat);
        toggleVorrat.setChecked(settings.isNotifyMedicalRessources());

        addDoctor = (ImageView) findViewById(R.id.addDoctor);

        clearDoctor = (ImageView) findViewById(R.id.clearDoctor);
        // Does for the doctor slot what the buddy clear listener does: it clears the field, the
        // label and the stored id, swaps the icons and saves.
        clearDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assistenzarzt Kontakt-ID loeschen
                doctorID = null;

                // Textview mit dem Name des Kontaktes loeschen
                textViewDoctor.setText("");

                // Kontakt-ID loeschen
                actualSetting.setDocContactID(null);

                addDoctor.setVisibility(View.VISIBLE);
                clearDoctor.setVisibility(View.INVISIBLE);

                // Settings updaten
                SettingsDAO.getInstance(v.getContext()).update(actualSetting);
            }
        });

        // Text mit Name des Assistenzarztes
        doctorID = actualSetting.getDocContactID();
        // Same setup as the buddy slot above, using the stored doctor id.
        if(doctorID != null && doctorID.length() > 0) {
            textViewDoctor.setText(contactHelper.getContactName(doctorID));
            addDoctor.setVisibility(View.INVISIBLE);
            clearDoctor.setVisibility(View.VISIBLE);
        }

        // These two ids are the ones onTouch checks with getId, so a row id changed here must also
        // change there.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.doctorView);
        layout.setOnTouchListener(this);

        layout = (RelativeLayout) findViewById(R.id.buddyView);
        layout.setOnTouchListener(this);
    }

    /**
     * All setup happens in setLayout, and nothing here uses the saved state.
     */
    @Override
    protected void specificCode(Bundle icicle){
    }

    /**
     * Refreshes only the melody label, so a melody picked in MelodySelectorActivity shows up after
     * returning here; the design label is set only in setLayout.
     */
    @Override
    public void onResume(){
        super.onResume();

        TextView headLinefont = (TextView) findViewById(R.id.textSelectedMelody);

        // "Grownup Theme","Kids Melody","Standard Ton","Youngster Tune"
        switch(ThemeManager.getInstance(this).getActualMelody()) {
            case R.raw.grownup :
                headLinefont.setText("Grownup Theme");
                break;
            case R.raw.kid :
                headLinefont.setText("Kids Melody");
                break;
            case R.raw.tritone :
                headLinefont.setText("Standard Ton");
                break;
            case R.raw.youngster :
                headLinefont.setText("Youngster Tune");
                break;
        }
    }

    /**
     * Handles both picker requests. On RESULT_OK it queries the returned contact URI and reads
     * DISPLAY_NAME and _ID from the first row. It then fills the slot named by the request code
     * and stores the id. Any other result code changes nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Set from the picked contact's row.
        String name="";

        if(resultCode == RESULT_OK) {
            // Bezug(URI) des ausgewaehlten Kontaktes
            Uri contactData = data.getData();

            // Query fuer Kontaktdaten
            Cursor cursor =  getContentResolver().query(contactData, null, null, null, null);

            // gueltige Kontaktdaten gefunden
            if (cursor.moveToFirst())
                // Name des Kontaktes aufsuchen
                name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            else {
                // No row, e.g. the contact was deleted meanwhile: the slot stays as it was.
                cursor.close();
                return;
            }

            // A request code other than the two pick codes matches neither case, and the cursor is
            // still closed below.
            switch(reqCode) {
                case PICK_BUDDY :
                    // ID des Ansprechpartners auslesen
                    buddyID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    // Textview mit dem Name des Ansprechpartners setzen
                    TextView textView = (TextView) findViewById(R.id.textViewBuddyContact);
                    textView.setText(name);

                    // Kontakt-ID auslesen und in Setting hinterlegen
                    actualSetting.setBuddyContactId(buddyID);

                    // Setting updaten
                    SettingsDAO.getInstance(this).update(actualSetting);

                    addBuddy.setVisibility(View.INVISIBLE);
                    clearBuddy.setVisibility(View.VISIBLE);

                    break;
                case PICK_DOCTOR :
                    // ID des Assistenzarztes auslesen
                    doctorID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    // Textview mit dem Name des Assistenzarztes setzen
                    textView = (TextView) findViewById(R.id.textViewDoctorContact);
                    textView.setText(name);
                    // Kontakt-ID auslesen und in Setting hinterlegen
                    actualSetting.setDocContactID(doctorID);

                    // Setting updaten
                    SettingsDAO.getInstance(this).update(actualSetting);

                    addDoctor.setVisibility(View.INVISIBLE);
                    clearDoctor.setVisibility(View.VISIBLE);
                    break;
            }
            // Closed only after the switch, because each case still reads the _ID column from this
            // cursor.
            cursor.close();
        }
    }

    /**
     * Starts StartActivity with no transition instead of finishing, which matches the
     * animation-free entry in setLayout.
     */
    public void leftActionBtnClick(View view) {
        Intent intent = new Intent(this,StartActivity.class);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * The selector screens slide in with right_in and left_out; coming back here runs onResume.
     */
    public void designBtnClick(View view) {
        Intent intent = new Intent(this,DesignSelectorActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * When the user comes back from the melody selector, onResume refreshes the melody label.
     */
    public void melodyBtnClick(View view) {
        Intent intent = new Intent(this,MelodySelectorActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void legalnoticeBtnClick(View view) {
        Intent intent = new Intent(this,LegalnoticeActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Toggleclickhandler fuer Notofications fuer Vorratsverbrauch
     */
    public void toggleBtnVorratClicked(View view) {
        // Reads a fresh Settings, changes only the stock flag and writes it back, then schedules
        // or removes the stock notification to match the new toggle state.
        Settings settings = SettingsDAO.getInstance(this).get();
        ToggleButton button = (ToggleButton) findViewById(R.id.toggleButtonVorrat);
        settings.setNotifyMedicalRessources(button.isChecked());
        SettingsDAO.getInstance(this).update(settings);
        if(button.isChecked()) {
            NotificationHelper.setNotification(NotificationHelper.mediStockNotification, this);
        } else {
            NotificationHelper.deleteNotification(NotificationHelper.mediStockNotification, this);
        }
    }

    /**
     * Toggleclickhandler fuer Notifications mit Melodiwiedergabe
     */
    public void toggleBtnMelodieClicked(View view) {
        // Only saves the flag; unlike the stock toggle, it schedules or removes no notification.
        Settings settings = SettingsDAO.getInstance(this).get();
        ToggleButton button = (ToggleButton) findViewById(R.id.toggleButtonMelodie);
        settings.setNotifyWithMelody(button.isChecked());
        SettingsDAO.getInstance(this).update(settings);
    }

    /**
     * Clickhandler fuer Hilfeanzeige
     */
    public void helpBtnClick(View view) {
        // The dialog is built with this activity and shown at once.
        Dialog dialog = HelpDialogFactory.createDialog(this);
        dialog.show();
    }

    /**
     * Browser oeffnen mit der Feedbackseite
     */
    public void feedbackBtnClick(View view) {
        // Opens the page in whichever app handles ACTION_VIEW for the parsed URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.organization.example/feedback"));
        startActivity(browserIntent);
    }

    /**
     * Browser oeffnen mit der Phone-Seite
     */
    public void kioPhoneBtnClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.phone-service.example"));
        startActivity(browserIntent);
    }

    /**
     * Browser oeffnen mit der Homepage
     */
    public void homepageBtnClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.organization.example/die-kinder/fragen-und-antworten"));
        startActivity(browserIntent);
    }

    /**
     * Listener fuer den Swipe auf Kontakt
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // On DOWN the x position is stored. On UP, a horizontal move of more than 100 px either
        // way is a swipe, under 10 px is a tap, and 10 to 100 px does nothing. Example: down at
        // 300 and up at 150 gives diffX 150, a swipe. Up at 295 gives 5, a tap.
        float curX;
        float diffX;

        // getX is relative to the touched row, so DOWN and UP are measured in the same
        // coordinates.
        curX = motionEvent.getX();

        // Events other than DOWN and UP, such as MOVE, change nothing here but are still consumed
        // below.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = curX;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // A positive diffX means the finger moved left and a negative one right; both count
            // the same.
            diffX = lastX - curX;
            // Exactly 100 px either way is neither a swipe nor a tap, so it falls through and does
            // nothing.
            if (diffX < -100 || diffX > 100) {
                Log.d(SettingsActivity.class.getName(), "Swipe: ACTION_UP " + curX);
                if(view.getId() == R.id.doctorView) {
                    // Tag 1 means the delete icon is showing. A second swipe, or a swipe on an
                    // empty slot, brings back the arrow and sets tag 0. A row without a tag yet
                    // counts as not in the delete state.
                    if(Integer.valueOf(1).equals(view.getTag()) || doctorID == null || doctorID.length() == 0) {
                        ImageView delete = (ImageView)view.findViewById(R.id.deleteDoctor);
                        delete.setImageResource(ThemeManager.getInstance(this).getView(this,R.drawable.kids_arrow));
                        // The tag is a boxed Integer, and the check above compares it with
                        // Integer.valueOf(1).equals, so only 1 counts as the delete state.
                        view.setTag(0);
                    } else {
                        view.setTag(1);
                        final ImageView delete = (ImageView)view.findViewById(R.id.deleteDoctor);
                        delete.setImageResource(ThemeManager.getInstance(this).getView(this,R.drawable.kids_delete));
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The icon goes back to the arrow, but the row tag stays 1. With
                                // the id now null, the next swipe takes the first branch and sets
                                // the tag to 0.
                                delete.setImageResource(ThemeManager.getInstance(getApplicationContext()).getView(getApplicationContext(),R.drawable.kids_arrow));
                                // Clears the field, resets the label to the picker prompt, stores
                                // a null contact ID and shows the add icon again.
                                doctorID = null;

                                TextView text = (TextView)findViewById(R.id.textViewDoctorContact);
                                // Unlike the clear icon, which leaves the label empty, this path
                                // shows the picker prompt text.
                                text.setText("Kontakt auswählen");

                                // doctorID is null at this point, so the stored doctor id is
                                // cleared.
                                actualSetting.setDocContactID(doctorID);
                                SettingsDAO.getInstance(getApplicationContext()).update(actualSetting);

                                addDoctor.setVisibility(View.VISIBLE);
                                clearDoctor.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
                // Same swipe logic for the buddy row; a view has only one id, so at most one of
                // the two blocks runs.
                if(view.getId() == R.id.buddyView) {
                    if(Integer.valueOf(1).equals(view.getTag()) || buddyID == null || buddyID.length() == 0) {
                        ImageView delete = (ImageView)view.findViewById(R.id.deleteBuddy);
                        delete.setImageResource(ThemeManager.getInstance(this).getView(this,R.drawable.kids_arrow));
                        view.setTag(0);
                    } else {
                        view.setTag(1);
                        final ImageView delete = (ImageView)view.findViewById(R.id.deleteBuddy);
                        delete.setImageResource(ThemeManager.getInstance(this).getView(this,R.drawable.kids_delete));
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delete.setImageResource(ThemeManager.getInstance(getApplicationContext()).getView(getApplicationContext(),R.drawable.kids_arrow));
                                // Same steps as the doctor delete above, applied to the buddy
                                // slot.
                                buddyID = null;

                                TextView text = (TextView)findViewById(R.id.textViewBuddyContact);
                                text.setText("Kontakt auswählen");

                                actualSetting.setBuddyContactId(buddyID);
                                SettingsDAO.getInstance(getApplicationContext()).update(actualSetting);

                                addBuddy.setVisibility(View.VISIBLE);
                                clearBuddy.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            } else if (10 > diffX && diffX > -10){
                // Reached for an UP within 10 px of the DOWN, a tap.
                Log.d(SettingsActivity.class.getName(), motionEvent.getActionIndex() + "");
                // On a filled slot, the contact id is appended to the contacts content URI and the
                // contact opens. For id 42 the URI is ContactsContract.Contacts.CONTENT_URI
                // followed by /42. An empty slot starts the picker, and the chosen contact arrives
                // in onActivityResult.
                if (view.getId() == R.id.doctorView) {
                    if (doctorID != null && doctorID.length() != 0) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        Uri doctorUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, doctorID);
                        viewIntent.setData(doctorUri);

                        startActivity(viewIntent);
                    } else {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // PICK_DOCTOR tells onActivityResult to put the chosen contact in the
                        // doctor slot.
                        startActivityForResult(pickIntent, PICK_DOCTOR);
                    }
                }

                if (view.getId() == R.id.buddyView) {
                    if (buddyID != null && buddyID.length() != 0) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        Uri buddyUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, buddyID);
                        viewIntent.setData(buddyUri);

                        startActivity(viewIntent);
                    } else {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // PICK_BUDDY routes the chosen contact to the buddy slot.
                        startActivityForResult(pickIntent, PICK_BUDDY);
                    }
                }
            }
        }
        // Returning true consumes every event, so the row keeps getting events after DOWN,
        // including the UP that ends a gesture, and the row's own onTouchEvent, with any click
        // handling, never runs.
        return true;
    }

    /**
     * Liefert den Name des Hilfescreens für die Activity zurueck
     */
    @Override
    public int getHelpScreen() {
        // Returns the resource id that ThemeManager.getView gives for the kids settings help
        // layout, the same lookup used for the screen's content.
        return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_settings);
    }
}
