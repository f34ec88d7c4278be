/*
 * Robolectric tests of guardian pairing against a local backend server: sending a request and
 * counting down its days, expiry, acceptance by push, calling, texting and location exchange,
 * resending and withdrawing, the contact editors, push handling and the schedule sync. AsyncTask
 * bodies run inline, so a request reaches the backend during the click, while the replies wait on
 * the main looper until idle() runs them. open() builds a screen from an intent and runs any
 * registration token service it started; last() takes the newest started screen and drops the
 * rest, so steps chain from screen to screen. request() and accepted() set up the common starting
 * states, and tests read what the backend received through its last pairing.
 */
package de.garletix.KiOApp;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.garletix.KiOApp.Activities.*;
import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.DataAccess.GuardianDAO;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.GCM.KiOGcmListenerService;
import de.garletix.KiOApp.GCM.KiORegistrationIntentService;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Taking;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BackendServer;
import stubs.ContactsStub;
import stubs.GeocoderStub;
import stubs.Servers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16-J21 against the backend stand-in: request, accepted guardian, resend/withdraw, contact
 * editor, push, backend sync.
 */
public class GuardianTest extends KiOTestBase {

    /**
     * The request text with a day count; a fresh request reads 14 days.
     */
    private static final String SENT = "Deine Anfrage an\nmaria@example.org\nist noch %d Tage gültig.";
    /**
     * The application is the context for prefs, services, broadcasts and started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; the pairings it records are what the assertions check.
     */
    private final BackendServer backend = Servers.backend();

    /** Requests go out at once; their replies wait for the main looper as on the device. */
    @Before
    public void startBackend() throws Exception {
        Servers.start();
        // With this executor no thread pool is involved, so no test has to wait for a background
        // send.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartTest.accept();
    }

    @Test
    public void j16TypedNameAndMailGiveRequestSentWithDaysLeft() throws Exception {
        GuardianActivity sent = request(0);
        BackendServer.Pairing p = backend.last();
        assertEquals(p.id, Api.id);
        assertEquals("maria@example.org", p.guardianMail);
        assertTrue(p.kidVCard.contains("Lena") && p.guardianVCard.contains("maria@example.org"));
        assertEquals(InstanceID.getInstance(app).getToken(app.getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE), p.pushToken);
        // Two contacts, starting from none: one for each side of the pairing.
        assertEquals(2, ContactsStub.contactCount());
        assertTrue(GuardianDAO.getInstance(app).get().isRequestSended());
        assertEquals(String.format(SENT, 14), text(sent, R.id.textViewRequestInformation));

        backend.passDays(3);
        assertEquals(String.format(SENT, 11), text(open(new Intent(app, GuardianActivity.class)), R.id.textViewRequestInformation));
    }

    @Test
    public void requestNeedsNameAndMailExpiresAfter14DaysAndAFailedCallBroadcastsTheServersError() {
        AddGuardianActivity add = open(new Intent(app, AddGuardianActivity.class));
        ((EditText) add.findViewById(R.id.editTextSchutzengelAuswaehlenEmail)).setText("maria@example.org");
        add.findViewById(R.id.buttonAnfrageSenden).performClick();
        assertEquals("Bitte alle notwendigen Daten angeben.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(backend.pairings().isEmpty());
        assertEquals(0, ContactsStub.contactCount());

        request(0);
        backend.passDays(14);
        GuardianActivity expired = open(new Intent(app, GuardianActivity.class));
        assertEquals("Deine Anfrage an\nmaria@example.org\nist Abgelaufen.", text(expired, R.id.textViewRequestInformation));

        // After the reset the stored pairing id is unknown to the backend, so the state query
        // fails.
        Servers.reset(); // the backend no longer knows the request
        // Earlier broadcasts are cleared, so only the ones sent by this open are scanned.
        shadowOf(app).clearBroadcastIntents();
        open(new Intent(app, GuardianActivity.class));
        boolean error = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            error |= "Unbekannte Registrierung".equals(i.getStringExtra("API_BROADCAST_EXTRA_ERROR"));
        }
        assertTrue(error);
    }

    @Test
    public void j17AcceptedGuardianIsCalledTextedAskedForHelpAndLocation() {
        // The landline comes from addContact and a mobile number is added, so the call dialog has
        // two numbers to offer.
        long maria = ContactsStub.addContact("Maria", "Berg", "0301234", "maria@example.org");
        ContactsStub.addPhone(maria, "0171555", Phone.TYPE_MOBILE);
        GuardianActivity g = accepted(maria);
        assertEquals(View.VISIBLE, g.findViewById(R.id.viewGuardian).getVisibility());
        assertEquals("Maria", text(g, R.id.txt_schutzengel_name_schuetzling));
        assertEquals("L", text(g, R.id.textViewOwnInitial));

        g.findViewById(R.id.buttonTelefonieren).performClick();
        // Item 1 is the mobile number and item 0 in the text dialog is the landline, as the
        // dialled and texted numbers show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:0171555", last().getDataString());
        g.findViewById(R.id.buttonNachricht).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("sms:0301234", last().getDataString());

        // Location and the GPS provider are switched on so the help and location actions can get a
        // fix.
        LocationManager lm = (LocationManager) g.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The pairing object is kept and read after each action, since the backend records the
        // requests on it.
        BackendServer.Pairing p = backend.last();
        g.findViewById(R.id.buttonHilfeAnfordern).performClick();
        // The help request is sent only when a fix arrives; its latitude is then recorded.
        shadowOf(lm).simulateLocation(location(48.137, 11.575));
        idle();
        assertEquals(48.137, p.helpRequests.get(0).optDouble("lat"), 1e-9);

        // Sending one's own location asks first; after the positive button the app waits for the
        // next fix and sends its longitude.
        click(g, "Meinen Standort senden");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(lm).simulateLocation(location(48.2, 11.6));
        idle();
        assertEquals(11.6, p.kidLong, 1e-9);

        // Asking for the other side's location shows a waiting text until the answer arrives and
        // is counted once by the backend.
        g.findViewById(R.id.txt_schuetzling_standort).performClick();
        idle();
        assertEquals("Warte auf Antwort...", text(g, R.id.txt_schuetzling_standort));
        assertEquals(1, p.locationRequests);
    }

    @Test
    public void j18ResendKeepsMailAndVCardsWithdrawEndsTheRequest() {
        GuardianActivity sent = request(0);
        BackendServer.Pairing first = backend.last();
        sent.findViewById(R.id.buttonAnfrageErneutSenden).performClick();
        idle();
        backend.passDays(2); // the new request answers with its own days left
        // The screen that the resend started.
        GuardianActivity again = open(last());
        BackendServer.Pairing second = backend.last();
        assertNull(backend.pairing(first.id));
        assertEquals(second.id, Api.id);
        assertEquals(first.kidVCard + first.guardianVCard, second.kidVCard + second.guardianVCard);
        assertEquals(String.format(SENT, 12), text(again, R.id.textViewRequestInformation));

        again.findViewById(R.id.buttonAnfrageZuruecknehmen).performClick();
        idle();
        assertTrue(backend.pairings().isEmpty());
        assertEquals(View.VISIBLE, open(last()).findViewById(R.id.viewEmptyGuardian).getVisibility());
    }

    @Test
    public void j19EditorSavesBothContactsSendsTheKidsAndDeletesTheGuardian() throws Exception {
        GuardianActivity g = accepted(0);
        BackendServer.Pairing p = backend.last();
        // An 8x8 PNG in a temp file is handed back as the picked image through a file Uri.
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        g.findViewById(R.id.actionbarEditGuardianBtn).performClick();
        ContactEditorActivity kid = open(last());
        ((EditText) kid.findViewById(R.id.firstnameEditText)).setText("Lea");
        kid.findViewById(R.id.addPhoneNumberButton).performClick();
        LinearLayout phones = kid.findViewById(R.id.PhoneLinearLayout);
        ((EditText) phones.getChildAt(0).findViewById(R.id.phoneValueEditText)).setText("0160999");
        ((Spinner) phones.getChildAt(0).findViewById(R.id.phoneTypeSpinner)).setSelection(2);
        kid.findViewById(R.id.contactImageButton).performClick();
        shadowOf(kid).receiveResult(shadowOf(kid).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        click(kid, "Speichern");
        idle();
        assertTrue(p.kidVCard, p.kidVCard.contains("Lea") && p.kidVCard.contains("TYPE=work:0160999") && p.kidVCard.contains("PHOTO"));
        // The vCard the backend received is also the one stored under KEY_KID_VCARD.
        assertEquals(p.kidVCard, app.getSharedPreferences("KIO_PREFERENCES", 0).getString("KEY_KID_VCARD", null));
        g = open(new Intent(app, GuardianActivity.class));
        // With a photo set, the initial letter is hidden.
        assertEquals(View.INVISIBLE, g.findViewById(R.id.textViewOwnInitial).getVisibility());

        String sentGuardian = p.guardianVCard;
        g.findViewById(R.id.img_pic_guardian).performClick();
        ContactEditorActivity guardian = open(last());
        ((EditText) guardian.findViewById(R.id.firstnameEditText)).setText("Maria");
        Spinner mailType = ((LinearLayout) guardian.findViewById(R.id.MailLinearLayout)).getChildAt(0).findViewById(R.id.emailTypeSpinner);
        mailType.setSelection(1);
        click(guardian, "Speichern");
        idle();
        assertTrue(app.getSharedPreferences("KIO_PREFERENCES", 0).getString("KEY_GUARDIAN_VCARD", "").contains("Maria"));
        // The guardian's vCard on the backend is unchanged, so that save stayed on the device.
        assertEquals(sentGuardian, p.guardianVCard);
        // the picked types come back when the editors open again
        g.findViewById(R.id.actionbarEditGuardianBtn).performClick();
        phones = open(last()).findViewById(R.id.PhoneLinearLayout);
        assertEquals("work", ((Spinner) phones.getChildAt(0).findViewById(R.id.phoneTypeSpinner)).getSelectedItem());
        g.findViewById(R.id.img_pic_guardian).performClick();
        LinearLayout mails = open(last()).findViewById(R.id.MailLinearLayout);
        assertEquals("work", ((Spinner) mails.getChildAt(0).findViewById(R.id.emailTypeSpinner)).getSelectedItem());

        // The remove button deletes the pairing on the backend, and the next screen shows the
        // empty guardian view.
        g.findViewById(R.id.img_pic_guardian).performClick();
        open(last()).findViewById(R.id.removeContactButton).performClick();
        idle();
        assertNull(backend.pairing(p.id));
        assertEquals(View.VISIBLE, open(last()).findViewById(R.id.viewEmptyGuardian).getVisibility());
    }

    @Test
    public void j20PushShowsGuardiansAddressAndNotificationNewTokenIsSent() throws Exception {
        GuardianActivity g = accepted(0);
        g.findViewById(R.id.txt_schuetzling_standort).performClick();
        // The geocoder stub resolves these coordinates to two address lines.
        GeocoderStub.place(52.52, 13.405, "Unter den Linden 1", "10117 Berlin");
        push("message", "location", "lat", "52.52", "long", "13.405");
        assertEquals("Unter den Linden 1, 10117 Berlin", text(g, R.id.txt_schuetzling_standort));
        g.findViewById(R.id.txt_schuetzling_standort).performClick();
        Intent map = last();
        assertEquals(Intent.ACTION_VIEW + " geo:52.520000,13.405000", map.getAction() + " " + map.getDataString());

        push("notification", "{\"body\":\"Denk an deine Tablette\",\"icon\":\"ic\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Denk an deine Tablette", shadowOf(nm).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));

        BackendServer.Pairing p = backend.last();
        // the device's push service hands out a new token
        app.getSharedPreferences("gms_instance_id", 0).edit().clear().commit();
        // Opening the start screen runs the registration service, which fetches the new token,
        // sends it to the backend and stores it under KEY_API_TOKEN.
        open(new Intent(app, StartActivity.class));
        String fresh = InstanceID.getInstance(app).getToken(app.getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        assertEquals(fresh, p.pushToken);
        assertEquals(fresh, app.getSharedPreferences("KIO_PREFERENCES", 0).getString("KEY_API_TOKEN", null));
    }

    @Test
    public void j21ScheduleAndConfirmedTakingReachTheBackend() throws Exception {
        request(0);
        BackendServer.Pairing p = backend.last();
        Taking taking = StartTest.dailyTaking("Ibuprofen", 8, 0);

        AddTakingScheduleActivity edit = open(new Intent(app, AddTakingScheduleActivity.class).putExtra("CUSTOMLIST_ID", taking.getId()));
        edit.findViewById(R.id.buttonSaveTakingSchedule).performClick();
        idle();
        JSONObject s = p.schedules.get(String.valueOf(taking.getId()));
        assertEquals("[\"08:00\"]", s.getJSONArray("time").toString());
        assertEquals("1", s.getString("interval"));
        // The start goes out in seconds: the taking's start millis divided by 1000.
        assertEquals(taking.getStart().getTimeInMillis() / 1000, s.getLong("start"));
        assertTrue(s.isNull("end"));

        Notification reminder = NotificationDAO.getInstance(app).getByTakingId(taking.getId()).get(0);
        // The reminder is made active, so the notification screen has a taking to confirm.
        reminder.setActive(true);
        NotificationDAO.getInstance(app).saveOrUpdate(reminder);
        open(new Intent(app, NotificationActivity.class)).findViewById(R.id.notification_done_button).performClick();
        idle();
        assertEquals("[\"" + taking.getMedical().getId() + "\"]", p.confirmations.get(0).getJSONArray("medId").toString());

        // a new process: the start rounds 20:07 down and sends the schedules while registered
        Taking late = StartTest.dailyTaking("Aspirin", 20, 7);
        // Setting Api.id back to its start value and calling onCreate again acts like a new
        // process start; the schedules are sent during that start, and 20:07 goes out as "20:00".
        Api.id = Api.API_START_ID;
        ((App) app).onCreate();
        idle();
        assertEquals("[\"20:00\"]", p.schedules.get(String.valueOf(late.getId())).getJSONArray("time").toString());
    }

    /** J16 from the home screen: name "Lena" typed; the mail typed, or picked from contact guardian (> 0). */
    private GuardianActivity request(long guardian) {
        // The guardian screen is reached from the home screen through the header menu and one of
        // its bottom items; it must start empty.
        Activity home = open(new Intent(app, StartActivity.class));
        home.findViewById(R.id.lblMenuHeaderCenter).performClick();
        idle();
        home.findViewById(R.id.lblMenuBottomCenterFirst).performClick();
        GuardianActivity empty = open(last());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.viewEmptyGuardian).getVisibility());
        empty.findViewById(R.id.actionbarRightBtn).performClick();
        AddGuardianActivity add = open(last());
        ((EditText) add.findViewById(R.id.editTextProfilNameKontakt)).setText("Lena");
        // A positive contact id means the mail is picked through the contact picker; otherwise it
        // is typed.
        if (guardian > 0) {
            add.findViewById(R.id.addSchutzengelAuswaehlenEmail).performClick();
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(ContactsStub.emailUri(guardian)));
        } else {
            ((EditText) add.findViewById(R.id.editTextSchutzengelAuswaehlenEmail)).setText("maria@example.org");
        }
        // idle lets the reply arrive, after which the app starts the guardian screen in its
        // request-sent state.
        add.findViewById(R.id.buttonAnfrageSenden).performClick();
        idle();
        GuardianActivity sent = open(last());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.viewRequestSended).getVisibility());
        return sent;
    }

    /** J16, then the guardian accepts and the backend tells the phone by push. */
    private GuardianActivity accepted(long guardian) {
        request(guardian);
        // The backend marks the pairing accepted and must report success before the push is sent.
        assertTrue(backend.accept(backend.last().id, null));
        push("message", "accepted");
        open(last()); // asks the state, learns "accepted" and shows itself again
        // The second open returns the screen shown after the state was learned.
        return open(last());
    }

    /** A push message as Play services hands it to the listener service. */
    private void push(String... data) {
        // Extras are given as key, value pairs; an odd count throws. One service instance is
        // created and sent a single start command.
        Intent intent = new Intent(app, KiOGcmListenerService.class).putExtra("from", "kio");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(KiOGcmListenerService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** Opens the screen, runs the token service it starts (on its own thread) and lets the replies in. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component name; failures are rethrown as
            // AssertionError, so the test fails instead of declaring checked exceptions.
            T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // Every started service is drained from the queue, but only the registration service
            // is run.
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                if (s.getComponent().getClassName().equals(KiORegistrationIntentService.class.getName())) {
                    ServiceController<KiORegistrationIntentService> c = Robolectric.buildService(KiORegistrationIntentService.class, s).create().startCommand(0, 1);
                    // Polls every 5 ms until the service stops itself, failing after 10 seconds.
                    for (long end = System.currentTimeMillis() + 10000; !shadowOf(c.get()).isStoppedBySelf(); Thread.sleep(5)) {
                        assertTrue("token service hangs", System.currentTimeMillis() < end);
                    }
                    c.destroy();
                }
            }
            // Runs the replies the service and the activity left on the main looper.
            idle();
            return activity;
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen started last (Robolectric hands out the newest first); older ones are dropped. */
    private Intent last() {
        Intent last = shadowOf(app).getNextStartedActivity();
        // Drops the remaining older intents so later calls only see screens started afterwards;
        // returns null when nothing was started.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return last;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing the label, ignoring case, and the first
        // match is clicked; with no match get(0) throws.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Location location(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix gets the current time as its timestamp.
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
