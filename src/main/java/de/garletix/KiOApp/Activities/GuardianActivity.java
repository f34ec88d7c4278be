/*
 * Shows the child's guardian screen in one of three states chosen from Api.id and Api.accepted: no
 * guardian yet, request pending, or an accepted guardian with contact actions. initWholeActivity
 * picks the state and sets fonts, pictures and visibility; it runs when the layout is set up and
 * again on every resume. Button handlers start other activities, call or text the guardian's
 * numbers, and ask Api for help, location, re-registration or removal. Answers come back as
 * broadcast extras through activityInfo, which refreshes the pending countdown or the guardian's
 * location. The guardian's coordinates stay in SharedPreferences only while the screen is in
 * front, because onPause removes them.
 */
package de.garletix.KiOApp.Activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.App;
import de.garletix.KiOApp.R;
import de.garletix.KiOApp.Models.Guardian;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ContactHelper;
import de.garletix.KiOApp.Util.LocationFinder;
import de.garletix.KiOApp.Util.MyLocation;
import de.garletix.KiOApp.Util.ThemeManager;
import de.garletix.KiOApp.Util.VCardContacts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements WithHelp through getHelpScreen. prefs, setLayout, specificCode and activityInfo come
 * from AbstractKiOActivity, and setLayout is where the content view is set and the first state
 * evaluation happens.
 */
public class GuardianActivity extends AbstractKiOActivity implements WithHelp {

    private static final int PICK_GUARDIAN_PROFILE = 2;
    private static final int EDIT_OWN_PROFILE = 3;
    private static final int EDIT_GUARDIAN_PROFILE = 4;

    /**
     * Variablen
     */
    private static boolean requestReached = false;
    /**
     * Static, so all instances share it; it is reassigned in setLayout each time the layout is
     * built.
     */
    private static LocationManager manager;
    /**
     * Layout id of the help screen for the current state. It starts at 0 and is assigned only in
     * the pending and empty branches of initWholeActivity.
     */
    private int helpActivityId = 0;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop. It guards
     * unbindService so that call happens only while a binding is recorded.
     */
    private boolean mServiceBound = false;

    /**
     * Layoutteile
     */
    private LinearLayout viewEmptyGuardian;
    private LinearLayout viewRequestSended;
    private LinearLayout viewGuardian;

    /**
     * KontaktHelfer
     */
    private ContactHelper contactHelper;

    /**
     * Der aktuelle Schutzengel, aus ID geladen
     */
    private Guardian actualGuardian;
    private String guardianProfileID;
    private String ownProfileID;

    /**
     * Für den Details des Schutzengels
     */
    private VCardContacts guardianContact;
    private VCardContacts kidContact;

    /**
     * Boolean für Location von Guardian NYI
     */
    private boolean locationVisible = false;

    /**
     * LAt und Lon Floats des Schutzengels
     */
    private float lat = 0f;
    /**
     * Coordinates last read from prefs by setLocationButtonTextWithLatLon; they are used to build
     * the map URI only while locationVisible is true.
     */
    private float lon = 0f;

    /**
     * Der LokalisierungsService
     */
    private LocationFinder locationFinderBoundService;
    /**
     * On connect, first registers this activity's messenger as the reply target by sending a
     * message, then casts the same binder to the local binder type to reach the service object
     * directly. If send throws RemoteException, the cast and the bound flag are skipped.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Messenger networkService = new Messenger(service);
            try {
                // what, arg1 and arg2 are all 0; replyTo lets the service answer into
                // IncomingHandler.
                Message msg = Message.obtain(null, 0, 0, 0);
                msg.replyTo = messenger;

                networkService.send(msg);

                LocationFinder.MyLocalBinder myBinder = (LocationFinder.MyLocalBinder) service;
                locationFinderBoundService = myBinder.getService();

                mServiceBound = true;

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replies from the bound service arrive here and are dispatched to IncomingHandler; it exists
     * as a field before any connection is made.
     */
    Messenger messenger = new Messenger(new IncomingHandler());


    @Override
    protected void setLayout(Bundle savedInstanceState) {

        // ThemeManager maps the base layout id to its themed variant. The content view must be set
        // before initWholeActivity, which looks up every view by id.
        setContentView(ThemeManager.getInstance(this)
                .getView(this, R.layout.kids_activity_guardian));

        // Den LocationManager holen
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // GUI zusammenbauen
        initWholeActivity();

    }

    /**
     * Rebuilds the whole screen on every resume, so changes to Api.id, Api.accepted or the stored
     * contacts made elsewhere, such as in the contact editor, show up on return.
     */
    public void onResume() {
        initWholeActivity();

        super.onResume();

    }

    /**
     * Initialisiere die ganze Activity
     */
    public void initWholeActivity() {
        // Die 'schutzengel noch nicht gewählt' Info
        viewEmptyGuardian = (LinearLayout) findViewById(R.id.viewEmptyGuardian);
        // The three state containers whose visibility the branches below switch.
        viewRequestSended = (LinearLayout) findViewById(R.id.viewRequestSended);
        viewGuardian = (LinearLayout) findViewById(R.id.viewGuardian);

        // Action Bar Buttons
        final Button actionbarRightButton = (Button) findViewById(R.id.actionbarRightBtn);

        /**
         * Anfrage wurde geschickt View
         */
        TextView requestInfoView = (TextView) findViewById(R.id.textViewRequestInformation);
        // Fonts are applied on every call, even to views that the current state hides.
        requestInfoView.setTypeface(ThemeManager.getInstance(this)
                .getFont(this, ThemeManager.CONTENT_REGULAR));

        Button resendButton = (Button) findViewById(R.id.buttonAnfrageErneutSenden);
        resendButton.setTypeface(ThemeManager.getInstance(this)
                .getFont(this, ThemeManager.CONTENT_BOLD));
        Button withdrawButton = (Button) findViewById(R.id.buttonAnfrageZuruecknehmen);
        withdrawButton.setTypeface(ThemeManager.getInstance(this)
                .getFont(this, ThemeManager.CONTENT_BOLD));

        /**
         * Schutzengel View
         */
        TextView guardianNameView = (TextView) findViewById(R.id.txt_schutzengel_name_schuetzling);
        guardianNameView.setTypeface(ThemeManager.getInstance(this)
                .getFont(this, ThemeManager.CONTENT_BOLD));

        TextView locationView = (TextView) findViewById(R.id.txt_schuetzling_standort);
        locationView.setTypeface(ThemeManager.getInstance(this)
                .getFont(this, ThemeManager.CONTENT_REGULAR));

        Button helpButton = (Button) findViewById(R.id.buttonHilfeAnfordern);
        helpButton.setTypeface(ThemeManager.getInstance(this)
                .getFont(this, ThemeManager.CONTENT_BOLD));


        /**
         * Prüfen ob dieser Nutzer einen Schutzengel hat
         */
        if (Api.id > 0 && Api.accepted)
        {
            // Netzwerk View
            guardianContact = new VCardContacts(getApplicationContext(),
                    prefs.getString("KEY_GUARDIAN_VCARD", null), VCardContacts.ContactType.KID);

            // Guardian branch, taken when Api.id is positive and Api.accepted is set. The contacts
            // shown are the App-wide kidContact and guardianContact; the latter replaces the one
            // just parsed from KEY_GUARDIAN_VCARD.
            kidContact = App.kidContact;
                guardianContact = App.guardianContact;

                /**
                 * Der Name des Guardians
                 */
                String name = guardianContact.getFirstname();
                // Only the guardian's first name is shown.
                guardianNameView.setText(name);

                BitmapDrawable bd = new BitmapDrawable(getResources(), guardianContact.getPicture());

                ImageView guardianImageView = (ImageView) findViewById(R.id.img_pic_guardian);
                // The BitmapDrawable is built before the null check; the themed default guardian
                // picture is used when the contact has no picture.
                if (guardianContact.getPicture() != null) {
                    guardianImageView.setBackground(bd);
                } else {
                    guardianImageView
                            .setBackground(getResources()
                                    .getDrawable(ThemeManager.getInstance(this)
                                            .getView(this, R.drawable.kids_guardian_default_guardian_picture)));
                }

            ImageButton imgButton = (ImageButton) findViewById(R.id.actionbarEditGuardianBtn);
            BitmapDrawable bd2 = new BitmapDrawable(getResources(), kidContact.getPicture());

            // The initials label is hidden first and shown again only when the child has no
            // picture, so a photo and initials never appear together; e.g. "Lea" and "Kurz" show
            // "LK".
            TextView ownInitials = ((TextView)findViewById(R.id.textViewOwnInitial));
            ownInitials.setVisibility(View.INVISIBLE);

            if (kidContact.getPicture() == null) {
                TextView ownInitial = (TextView) findViewById(R.id.textViewOwnInitial);
                ownInitial.setTypeface(ThemeManager.getInstance(this)
                        .getFont(this, ThemeManager.CONTENT_REGULAR));
                ownInitial.setText(getInitials(kidContact.getFirstname(), kidContact.getLastname()));
                ownInitial.setVisibility(View.VISIBLE);
            }

            // Each entry is a list whose index 1 holds the number, as callBtnClick and
            // sendMessageBtnClick read it. An empty list hides both the call and the message
            // button, so those actions are not offered without a number.
            ArrayList<ArrayList<String>> nrs = guardianContact.getPhoneNumbers();
            if( nrs.size() <= 0) {
                findViewById(R.id.buttonTelefonieren).setVisibility( View.GONE );
                findViewById(R.id.buttonNachricht).setVisibility(View.GONE);

            } else {
                findViewById(R.id.buttonTelefonieren).setVisibility( View.VISIBLE );
                findViewById(R.id.buttonNachricht).setVisibility(View.VISIBLE);

            }

            imgButton.setBackground(bd2);

            /**
             * NYI
             */
            imgButton.setVisibility(View.VISIBLE);

            // Accepted state: the guardian panel is shown, and the pending panel, the empty hint
            // and the add-guardian action are hidden.
            viewGuardian.setVisibility(View.VISIBLE);
            viewRequestSended.setVisibility(View.INVISIBLE);

            actionbarRightButton.setVisibility(View.INVISIBLE);
            viewEmptyGuardian.setVisibility(View.INVISIBLE);

        }
        else if(Api.id > 0) {
            // Pending branch: Api.id is positive but not accepted. requestState asks for the
            // current registration status; its answer returns through activityInfo as
            // API_BROADCAST_EXTRA_REGISTRATION_STATE and replaces the countdown shown here.
            Api.requestState();
            helpActivityId = R.layout.kids_help_activity_guardian_request_sended;
            String email = null;

            /**
             * Nur anzeigen wenn Anfrage versendet
             */
            actionbarRightButton.setVisibility(View.INVISIBLE);
            viewEmptyGuardian.setVisibility(View.INVISIBLE);
            viewRequestSended.setVisibility(View.VISIBLE);

            email = prefs.getString("KEY_GUARDIAN_MAIL", null);

            // 14 is shown until the registration-state answer supplies Api.daysLeft.
            setWaitText(email, 14);


        }
        else {
            // No guardian registered (Api.id is 0 or below). Only the hint and the right action
            // button, which opens AddGuardianActivity, are made visible.
            helpActivityId = R.layout.kids_help_activity_guardian_empty;
            actionbarRightButton.setVisibility(View.VISIBLE);
            viewEmptyGuardian.setVisibility(View.VISIBLE);
            viewRequestSended.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * A daysLeft of 0 or less shows the expired text, and anything above shows the remaining days;
     * e.g. 3 gives "ist noch 3 Tage gültig." The email is inserted into the HTML as is and
     * rendered bold.
     */
    private void setWaitText(String email, int daysLeft) {
        TextView requestInfoView = (TextView) findViewById(R.id.textViewRequestInformation);
        if(daysLeft <= 0) {
            requestInfoView.setText(Html.fromHtml("Deine Anfrage an" + "<br />" +
                    "<b>" + email + "</b><br />" + "ist Abgelaufen."));
        }
        else {
            requestInfoView.setText(Html.fromHtml("Deine Anfrage an" + "<br />" +
                    "<b>" + email + "</b><br />" + "ist noch " + daysLeft + " Tage g&uuml;ltig."));
        }

    }

    /**
     * Zwei Buchstaben zu initials
     * @param firstname
     * @param lastname
     * @return String Initialen des Vor- und Nachnamens
     */
    private String getInitials(final String firstname, String lastname) {
        // Takes the first character of each non-empty name; e.g. "Lea" and "Kurz" give "LK", a
        // null or empty last name gives "L", and two missing names give "".
        String ret = "";

        if( firstname != null && firstname.length() >= 1 ) {
            ret += firstname.substring(0, 1);
        }

        if( lastname != null && lastname.length() >= 1 ) {
            ret += lastname.substring(0, 1);
        }

        /**
         * Rückgabe
         */
        return ret;
    }

    /**
     * Erzeuge darauf eine Hilfeschutzengeloberfläche
     *
     * @return int für den Richtigen Hilfescreen
     */
    public int getHelpScreen() {

        // Resolves the themed layout for helpActivityId, which initWholeActivity sets for the
        // pending and empty states.
        return ThemeManager.getInstance(this)
                .getView(this, helpActivityId);

    }


    /**
     * Start intent
     *
     * @param view Oberfläche des Views
     */
    public void rightActionBtnClick( final View view ) {
        // Wenn er noch nicht sicher ist mit dem Schutzengel kann er sich
        // einen auswählen
        final Intent intent = new Intent(this, AddGuardianActivity.class);
        // Reachable from the empty state, where initWholeActivity shows the right action button.
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Start intent
     *
     * @param view Oberfläche des Views
     */
    public void leftActionBtnClick( final View view ) {
        /**
         * Springe zurück
         */

        final Intent intent = new Intent(this, StartActivity.class);
        // Starts StartActivity without finishing this one; overridePendingTransition(0,0)
        // suppresses the transition animation.
        startActivity(intent);
        overridePendingTransition(0,0);
    }


    /**
     * Startet den Anfrageprozess neu
     * @param view
     */
    public void sendRequestAgainBtnClick(View view) {
        // The stored child vCard, guardian vCard and guardian mail are read before Api.remove and
        // passed unchanged to registerNewGuardian, so the new request reuses the same data.
        final String kidvcard = prefs.getString("KEY_KID_VCARD", null);
        final String gVcard   = prefs.getString("KEY_GUARDIAN_VCARD", null);
        final String gMail    = prefs.getString("KEY_GUARDIAN_MAIL", null);

        Api.remove();
        Api.registerNewGuardian(gMail, gVcard, kidvcard);
        // Static, so the value survives the restart below.
        requestReached = true;

        // Activity neu laden
        final Intent intent = new Intent(this, GuardianActivity.class);
        // Starting a fresh instance and finishing this one re-runs setLayout and initWholeActivity
        // against the new Api state, without animation.
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);


    }

    /**
     * Öffnet den Editor für das eigene Profil
     *
     * @param view
     */
    public void editOwnProfileBtnClick( final View view ) {
        Log.e( getClass().getName(), "!!! NYI !!!" );

        // The contactKey extra names the preference key whose vCard the editor works on; here it
        // is the child's own KEY_KID_VCARD.
        final Intent i = new Intent(getApplicationContext(), ContactEditorActivity.class);

        i.putExtra("contactKey", "KEY_KID_VCARD");

        startActivity(i);

    }

    /**
     * Öffnet den Editor für das Profil des Schutzengels
     *
     * @param view
     */
    public void editGuardianProfileBtnClick( final View view ) {
        Log.e(getClass().getName(), "!!! NYI !!!");
        final Intent i = new Intent(getApplicationContext(), ContactEditorActivity.class);

        // Same editor, pointed at the guardian's stored vCard.
        i.putExtra("contactKey", "KEY_GUARDIAN_VCARD");

        startActivity(i);
    }

    /**
     * Fordert Hilfe mit dem aktuellen Standort an
     *
     * @param view Schaltfläche
     */
    public void requestHelpBtnClick( final View view ) {
        // MyLocation delivers the position asynchronously through gotLocation. A null location
        // means no help request is sent, and the user sees nothing.
        final MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
            @Override
            public void gotLocation(final Location location){
                //Got the location!
                if(location != null) {
                    Api.requestHelp(
                            location.getLatitude(),
                            location.getLongitude() );

                }
            }

        };

        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(getBaseContext(), locationResult);

    }

    /**
     * Fragt den Standort an oder zeigt den bekannten Standort in einer Karte
     *
     * @param view
     */
    public void requestLocationBtnClick( final View view ) {
        // Toggles between two steps. Without a known location it shows a wait text and calls
        // Api.requestLocation; the reply comes as the "location" extra in activityInfo, which
        // fills in the address and sets locationVisible, so the next tap opens the map.
        final TextView locationView = (TextView) findViewById(R.id.txt_schuetzling_standort);

        if(locationVisible) {
            // Locale.ENGLISH keeps a dot as the decimal separator in the geo URI, and %f prints
            // six decimals; e.g. lat 52.5 and lon 13.4 give "geo:52.500000,13.400000".
            final String request = String.format(Locale.ENGLISH, "geo:%f,%f", lat, lon);

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
            startActivity(intent);

            // After the map opens, the flag is cleared, so the following tap requests a fresh
            // location.
            locationView.setText("Standort anfragen");
            locationVisible = false;

        }
        else {
            locationView.setText("Warte auf Antwort...");
            Api.requestLocation();
        }

    }

    private void setLocationButtonTextWithLatLon() {
        final TextView location = (TextView) findViewById(R.id.txt_schuetzling_standort);

        // 0f comes back when the keys are missing, for instance after onPause has removed them.
        final float lat = prefs.getFloat("KEY_GUARDIAN_LOCATION_LAT", 0f);
        final float lon = prefs.getFloat("KEY_GUARDIAN_LOCATION_LON", 0f);

        // The empty provider string only carries the coordinates to the Geocoder.
        final Location loc = new Location( "" );
        loc.setLatitude(lat);
        loc.setLongitude(lon);

        // Return-Wert Initialisieren
        String cityName = "";

        // Neuen Geocoder erstellen
        final Geocoder gcd = new Geocoder(this.getBaseContext(), Locale.getDefault());

        // Adresse finden
        try {
            // Asks for at most one address and joins its lines from 0 to getMaxAddressLineIndex
            // with ", "; e.g. lines "A", "B", "C" become "A, B, C". A max index of -1, no result
            // or an IOException leaves the text empty.
            final List<Address> addresses = gcd.getFromLocation(
                    loc.getLatitude(),
                    loc.getLongitude(),
                    1 );
            if (addresses != null && addresses.size() > 0) {
                int maxAdresslineIndex = addresses.get(0).getMaxAddressLineIndex();
                for( int i = 0; i <= maxAdresslineIndex; i++ ) {
                    cityName += addresses.get(0).getAddressLine(i);

                    if( i != maxAdresslineIndex ) {
                        cityName += ", ";
                    }

                }
            }

        } catch (IOException e) {
            // Wenns nicht klappt, lass es sein
            e.printStackTrace();
        }

        location.setText(cityName);

        // The fields are set and locationVisible becomes true even when no address was found, so
        // the next tap can still open the map with the raw coordinates.
        this.lat = lat;
        this.lon = lon;
        locationVisible = true;


    }


    public void callBtnClick( final View view ) {
        // With more than one number, a dialog lists them as "1: <number>", "2: <number>" and so
        // on. In numbers[i++] = (i)+…, the slot is taken before the increment and the label after
        // it, so i=0 fills slot 0 with label 1. Exactly one number is called directly, and with
        // none nothing happens.
        final ArrayList<ArrayList<String>> nrs = guardianContact.getPhoneNumbers();

        if(nrs.size() > 1) {

            CharSequence numbers[] = new CharSequence[nrs.size()];

            int i = 0;
            for( final ArrayList<String> nr : nrs ) {
                numbers[i++] = (i) + ": " + nr.get(1);

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_contact_phone_number_and_type);
            builder.setItems( numbers, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The number is recovered by cutting after the first ":" and the space that
                    // follows; e.g. "2: 0123" yields "0123".
                    String number = (String) numbers[item];
                    int index = number.indexOf(":");
                    number = number.substring(index + 2);

                    GuardianActivity.this.callNumber(number);

                }
            });

            AlertDialog alert = builder.create();
            alert.setOwnerActivity(this);
            alert.show();

        }
        else if(nrs.size() == 1) {
            // A single entry skips the dialog.
            final String number = nrs.get(0).get(1);
            callNumber(number);
        }

    }

    public void sendMessageBtnClick( final View view ) {
        // Same selection logic as callBtnClick, ending in sendMessage instead of callNumber.
        final ArrayList<ArrayList<String>> nrs = guardianContact.getPhoneNumbers();

        if(nrs.size() > 1) {

            CharSequence numbers[] = new CharSequence[nrs.size()];

            int i = 0;
            for( final ArrayList<String> nr : nrs ) {
                numbers[i++] = (i) + ": " + nr.get(1);

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_contact_phone_number_and_type);
            builder.setItems( numbers, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    String number = (String) numbers[item];
                    int index = number.indexOf(":");
                    number = number.substring(index + 2);

                    GuardianActivity.this.sendMessage(number);

                }
            });

            AlertDialog alert = builder.create();
            alert.setOwnerActivity(this);
            alert.show();

        }
        else if(nrs.size() == 1) {
            final String number = nrs.get(0).get(1);
            this.sendMessage(number);
        }

    }

    private void callNumber( String number ) {
        // Hands a tel: URI with the raw number to ACTION_VIEW.
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);

    }

    private void sendMessage( String number ) {
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        // Same pattern with an sms: URI.
        callIntent.setData(Uri.parse("sms:" + number));
        startActivity(callIntent);

    }

    /**
     * Fragt nach, ob der eigene Standort an den Schutzengel gesendet werden soll
     */
    public void sendLocalisationBtnClick(View view) {
        // Only the positive button calls localizeMe; the negative handler is empty, so cancelling
        // just closes the dialog.
        new AlertDialog.Builder(this).setTitle("Achtung").setMessage("M\u00f6chtest Du Deinem Schutzengel Deinen Standort wirklich bekannt geben?").setPositiveButton("Senden", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                localizeMe();
            }
        }).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Lokalisiere den Nutzer selbst
     */
    private void localizeMe() {

        // Like requestHelpBtnClick, but the position is pushed to the guardian with
        // Api.sendLocation; a null location sends nothing.
        final MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
            @Override
            public void gotLocation(final Location location){
                //Got the location!
                if(location != null) {

                    Api.sendLocation(
                            location.getLatitude(),
                            location.getLongitude() );
                }
            }

        };

        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(getBaseContext(), locationResult);

    }

    /**
     * Löscht die Anfrage
     */
    public void clearRequestBtnClick(View view) {
        // Removes the registration through Api, then clears every key in prefs, not only the
        // guardian ones, so the stored vCards and mail are gone too. The restart then shows the
        // state for whatever Api.id holds afterwards.
        Api.remove();
        // Alle Inhalte löschen
        prefs.edit().clear().apply();

        final Intent intent = new Intent(this, GuardianActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);

    }

    /**
     * Hier wird versucht ein GPS anzuschmeißen
     */
    private void buildAlertMessageNoGps() {
        // setCancelable(false) forces a choice: "Ja" opens the system location source settings,
        // and "Nein" cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(GuardianActivity.this);
        builder.setMessage("Dein GPS ist ausgeschaltet, m\u00f6chtest du es aktivieren?")
                .setCancelable(false)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * extra must not be null, since equals is called on it. The registration-state extra is
     * handled here only while Api.accepted is false; once accepted, it falls through to super like
     * any other extra. "location" is handled here and then also passed to super.
     */
    @Override
    protected void activityInfo(String extra) {
        /**
         * Registerstatusänderung
         */
        if( extra.equals("API_BROADCAST_EXTRA_REGISTRATION_STATE") && !Api.accepted ) {
            final String email = prefs.getString("KEY_GUARDIAN_MAIL", null);

            setWaitText(email, Api.daysLeft);

        }
        else {
            if(extra.equals("location")) {
                setLocationButtonTextWithLatLon();

            }

            super.activityInfo(extra);
        }
    }

    @Override
    protected void specificCode(Bundle savedInstanceState) {
        // nYI

    }

    @Override
    public void onPause() {
        super.onPause();

        // The stored guardian coordinates are dropped whenever the screen leaves the foreground,
        // so later reads fall back to 0f until a new answer arrives.
        final SharedPreferences.Editor e = prefs.edit();

        // Standort löschen wenn die App den Fokus verliert
        e.remove("KEY_GUARDIAN_LOCATION_LAT");
        e.remove("KEY_GUARDIAN_LOCATION_LON");

        e.apply();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinds only when a connection was recorded, and clears the flag so a second onStop does
        // not unbind again.
        if(mServiceBound) {
            unbindService(mServiceConnection);
            mServiceBound = false;

        }

    }


    /**
     * IncomingHandler fuer den Auszuführenden Service
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A message with what 1 is accepted and ignored; every other code goes to Handler's
            // default handling.
            switch(msg.what) {
                case 1: {
                    break;

                }

                default: {
                    super.handleMessage(msg);

                }

            }

        }

    };



}
