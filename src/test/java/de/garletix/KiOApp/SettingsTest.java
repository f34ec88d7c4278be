/*
 * Robolectric tests of the settings screen and the screens it opens: melody and stock toggles,
 * contact rows worked by touch gestures, links, the design and melody pickers, the theme mapping
 * and the legal notice. Contacts come from ContactsStub. A contact choice is handed back by pick()
 * with the contact's URI as the picker would return it. Row gestures go straight to the row's
 * touch listener through gesture(), while tap() dispatches to the row so that it reaches a child.
 * stored() reads Settings again on each call, so every assert checks what was written, not a
 * cached object.
 */
package de.garletix.KiOApp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.*;
import de.garletix.KiOApp.BroadcastReceiver.NotificationReceiver;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Util.ThemeManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.ContactsStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22 settings, J23 designs, J24 melodies and the legal notice.
 */
public class SettingsTest extends KiOTestBase {

    @Test
    public void settingsStoreMelodyTogglePickViewDeleteAndClearContactsOpenLinksAndHelp() {
        StartTest.accept();
        long anna = ContactsStub.addContact("Anna", "Berg", "0301234", "anna@example.org");
        long doc = ContactsStub.addContact("Karl", "Arzt", "0305678", "praxis@example.org");
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Opening the header menu posts work to the main looper. The looper is idled so the menu
        // entries exist before one is clicked.
        home.findViewById(R.id.lblMenuHeaderCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.lblMenuBottomCenterSecond).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.toggleButtonMelodie).performClick();
        // One click turns melody notification off.
        assertFalse(stored().isNotifyWithMelody());

        View buddy = settings.findViewById(R.id.buddyView);
        // Down and up at the same x make a tap. On an empty buddy row that starts the contact
        // picker.
        gesture(buddy, 300);
        pick(settings, anna);
        assertEquals("Anna Berg", text(settings, R.id.textViewBuddyContact));
        assertEquals(String.valueOf(anna), stored().getBuddyContactId());
        gesture(buddy, 300);
        // A tap on a row that holds a contact opens the contact with ACTION_VIEW instead of
        // picking a new one.
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsStub.contactUri(anna), view.getData());
        // A 150 px move to the left switches the row's icon to the delete image; a click on it
        // clears the contact.
        gesture(buddy, 150);
        ImageView delete = settings.findViewById(R.id.deleteBuddy);
        assertEquals(R.drawable.kids_delete, shadowOf(delete.getDrawable()).getCreatedFromResId());
        delete.performClick();
        assertNull(stored().getBuddyContactId());
        assertEquals("Kontakt auswählen", text(settings, R.id.textViewBuddyContact));

        // The add image sits inside the doctor row, so the touch is aimed at its centre through
        // the row.
        tap(settings.findViewById(R.id.doctorView), settings.findViewById(R.id.addDoctor));
        pick(settings, doc);
        assertEquals("Karl Arzt", text(settings, R.id.textViewDoctorContact));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.clearDoctor).getVisibility());
        settings.findViewById(R.id.clearDoctor).performClick();
        assertNull(stored().getDocContactID());
        // After clearing, the doctor label is empty and the add image shows again.
        assertEquals("", text(settings, R.id.textViewDoctorContact));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.addDoctor).getVisibility());

        // Each link label must start an ACTION_VIEW intent for its fixed address.
        assertLink(settings, R.id.textFeedback, "http://app.organization.example/feedback");
        assertLink(settings, R.id.textKioPhone, "http://www.phone-service.example");
        assertLink(settings, R.id.textHomepage, "http://www.organization.example/die-kinder/fragen-und-antworten");
        settings.findViewById(R.id.textKioHelp).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The first swipe on a row no gesture has tagged yet, on a set and on an empty slot; a move
     * between tap and swipe does nothing; a second swipe takes the delete back.
     */
    @Test
    public void swipesOnUntaggedRowsWorkAndHalfMovesAreNoTaps() {
        StartTest.accept();
        Settings s = stored();
        // The contact is stored before the screen opens, so the rows are built from stored data
        // with no earlier gesture on them.
        s.setBuddyContactId(String.valueOf(ContactsStub.addContact("Anna", "Berg", "0301234", "anna@example.org")));
        SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).update(s);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View buddy = settings.findViewById(R.id.buddyView);
        ImageView delete = settings.findViewById(R.id.deleteBuddy);

        // A 50 px move is neither a tap nor a swipe, so nothing is started.
        gesture(buddy, 250);
        assertNull(shadowOf(settings).getNextStartedActivity());
        gesture(buddy, 150);
        assertEquals(R.drawable.kids_delete, shadowOf(delete.getDrawable()).getCreatedFromResId());
        // A 150 px move to the right turns the delete image back into the arrow.
        gesture(buddy, 450);
        assertEquals(R.drawable.kids_arrow, shadowOf(delete.getDrawable()).getCreatedFromResId());
        // On the empty doctor row a left swipe keeps the arrow; there is nothing to delete.
        gesture(settings.findViewById(R.id.doctorView), 150);
        ImageView deleteDoctor = settings.findViewById(R.id.deleteDoctor);
        assertEquals(R.drawable.kids_arrow, shadowOf(deleteDoctor.getDrawable()).getCreatedFromResId());
        // None of the swipes removed the stored contact.
        assertEquals(s.getBuddyContactId(), stored().getBuddyContactId());
    }

    @Test
    public void stockReminderAlarmIsSetWhenOnRingsWithoutMelodyWhenOffAndIsCancelled() {
        StartTest.accept();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
        // Melody is turned off first, so the stock reminder must post without sound.
        settings.findViewById(R.id.toggleButtonMelodie).performClick();
        settings.findViewById(R.id.toggleButtonVorrat).performClick();
        assertTrue(stored().isNotifyMedicalRessources());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 31 days: 31 * 86,400,000 = 2,678,400,000 ms.
        assertEquals(31L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());

        // Firing delivers the alarm's intent; idling runs the work it posts before the
        // notification with id 0 is read.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(settings.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Prüfe deinen Medikamentenvorrat", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(posted.sound);

        // Turning the toggle off must cancel the alarm, not only store false.
        settings.findViewById(R.id.toggleButtonVorrat).performClick();
        assertFalse(stored().isNotifyMedicalRessources());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void chosenDesignIsStoredShownAndKeptAfterARestart() throws Exception {
        StartTest.accept();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.textSelectedDesign).performClick();
        DesignSelectorActivity designs = Robolectric.buildActivity(DesignSelectorActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Choosing Cool moves the check image at once and stores the design before save is
        // pressed.
        designs.findViewById(R.id.textViewCool).performClick();
        assertEquals(View.VISIBLE, designs.findViewById(R.id.imageViewCool).getVisibility());
        assertEquals(View.INVISIBLE, designs.findViewById(R.id.imageViewKids).getVisibility());
        assertEquals(ThemeManager.THEME_COOL, stored().getDesign());
        designs.findViewById(R.id.buttonSaveDesign).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(designs).getNextStartedActivity().getComponent().getClassName());

        // Clearing the static singleton makes the next getInstance build a new ThemeManager, so
        // the asserts below show that the design comes from stored settings and not from memory.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ThemeManager theme = ThemeManager.getInstance(again);
        assertEquals("KiO Cool", text(again, R.id.textSelectedDesign));
        assertSame(theme.getFont(again, ThemeManager.HEADLINE), ((TextView) again.findViewById(R.id.textViewDesign)).getTypeface());
        // In the Cool design each kids id passed in maps to its Cool counterpart: layout,
        // drawable, style and main colour.
        assertEquals(R.layout.cool_activity_settings, theme.getView(again, R.layout.kids_activity_settings));
        assertEquals(R.drawable.cool_delete, theme.getView(again, R.drawable.kids_delete));
        assertEquals(R.style.Cool_TextView_Text_Big, theme.getStyle(again, R.style.Kids_TextView_Text_Big));
        assertEquals(R.color.cool_theme_background, theme.getMainColor());
    }

    /**
     * Every kids layout and drawable ThemeManager registers maps, in each design, to an existing
     * resource of the same kind and of that design; fonts, styles and colours too, with no miss.
     */
    @Test
    public void everyKidsIdMapsToAResourceOfTheChosenDesign() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        ThemeManager theme = ThemeManager.getInstance(context);
        // The static "views" map is keyed "<design>_<kids id>".
        Field field = ThemeManager.class.getDeclaredField("views");
        field.setAccessible(true);
        List<Integer> kidsIds = new ArrayList<>();
        for (String key : ((Map<String, Integer>) field.get(null)).keySet()) {
            // substring(2) strips the design digit and underscore; this holds while the design
            // constant has one digit, as for the designs 0 to 2 used below.
            if (key.startsWith(ThemeManager.THEME_KIDS + "_")) {
                kidsIds.add(Integer.valueOf(key.substring(2)));
            }
        }
        // The lower bound stops the test passing on an empty or shortened map.
        assertTrue(kidsIds.size() > 70);
        String[] prefixes = {"kids", "cool", "clear"};
        for (int design = 0; design < 3; design++) {
            theme.changeTheme(design);
            for (int kidsId : kidsIds) {
                int id = theme.getView(context, kidsId);
                String name = res.getResourceEntryName(id);
                // The contact editor layout is the only entry allowed to keep its kids resource in
                // every design.
                assertTrue(name, name.startsWith(prefixes[design]) || id == R.layout.kids_activity_contact_editor);
                assertEquals(name, res.getResourceTypeName(kidsId), res.getResourceTypeName(id));
                if ("layout".equals(res.getResourceTypeName(id))) {
                    // Inflating the layout's parser and loading the drawable prove the resource
                    // exists, not just its id.
                    res.getLayout(id).close();
                } else {
                    assertNotNull(name, context.getDrawable(id));
                }
            }
            for (int area = 0; area < 3; area++) {
                assertNotNull(theme.getFont(context, area));
            }
            for (int style : new int[]{R.style.Kids_TextView_Text_Big, R.style.Kids_TextView_Text_Normal}) {
                // Style names start with a capital, so they are lowercased before the prefix
                // check.
                assertTrue(res.getResourceEntryName(theme.getStyle(context, style)).toLowerCase().startsWith(prefixes[design]));
            }
            assertTrue(res.getResourceEntryName(theme.getMainColor()).startsWith(prefixes[design]));
        }
        // No toast was raised during any lookup.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void chosenMelodyIsPreviewedStoredAndRingsWithTheReminderAndLegalNoticeShows() {
        StartTest.accept();
        Context context = RuntimeEnvironment.getApplication();
        for (int raw : new int[]{R.raw.tritone, R.raw.kid, R.raw.youngster, R.raw.grownup}) {
            // ShadowMediaPlayer can only prepare sources it has media info for: 1000 ms long, with
            // no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(melodyUri(raw).toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Every new player is recorded, so the preview and the player it replaced can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals("Standard Ton", text(settings, R.id.textSelectedMelody));
        settings.findViewById(R.id.textSelectedMelody).performClick();
        MelodySelectorActivity melodies = Robolectric.buildActivity(MelodySelectorActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        melodies.findViewById(R.id.textViewKids).performClick();
        // The newest player previews the kids melody, and the one before it has been released,
        // END, rather than left playing.
        ShadowMediaPlayer preview = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(melodyUri(R.raw.kid).toString()), preview.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 2)).getState());
        assertEquals(View.VISIBLE, melodies.findViewById(R.id.imageViewKidsMelody).getVisibility());
        // The choice is stored as soon as it is tapped.
        assertEquals(R.raw.kid, stored().getMelody());
        melodies.findViewById(R.id.buttonSaveMelody).performClick();
        // Saving stops the preview and finishes the picker.
        assertEquals(ShadowMediaPlayer.State.STOPPED, preview.getState());
        assertTrue(melodies.isFinishing());
        // Pause and resume make the settings screen show the new melody name.
        controller.pause().resume();
        assertEquals("Kids Melody", text(settings, R.id.textSelectedMelody));

        // dailyTaking stores reminders for a new taking; the first one's id is sent to the
        // receiver as the alarm would send it.
        int reminder = NotificationDAO.getInstance(context).getByTakingId(StartTest.dailyTaking("Ibuprofen", 8, 0).getId()).get(0).getId();
        context.sendBroadcast(new Intent(context, NotificationReceiver.class).putExtra("NOTIFICATION_ID", reminder));
        shadowOf(Looper.getMainLooper()).idle();
        // The posted reminder, under its own id, uses the chosen melody's resource URI as its
        // sound.
        assertEquals(melodyUri(R.raw.kid), shadowOf(context.getSystemService(NotificationManager.class)).getNotification(reminder).sound);

        ArrayList<View> found = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(found, "Impressum", View.FIND_VIEWS_WITH_TEXT);
        // The legal notice entry is found by its label, since the first view with that text is the
        // one clicked.
        found.get(0).performClick();
        Activity legal = Robolectric.buildActivity(LegalnoticeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(text(legal, R.id.legalnotice_content1_text).contains("Musterstraße 1\n"));
        assertTrue(text(legal, R.id.legalnotice_content5_text).startsWith("Die Inhalte unserer Seiten"));
    }

    private static Uri melodyUri(int raw) {
        // A resource URI built from the package name and the raw resource id, the form the player
        // sources and the notification sound are compared in.
        return Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
    }

    private static Settings stored() {
        return SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger put down at x 300 and lifted at upX, handed to the row's touch listener. */
    private static void gesture(View row, float upX) {
        // The listener is called directly, so the row's dispatch and its children are bypassed.
        View.OnTouchListener listener = shadowOf(row).getOnTouchListener();
        listener.onTouch(row, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        // Down at x 300 and up at upX 50 ms later: 300 is a tap, 150 a left swipe, 450 a right
        // swipe, 250 a 50 px move.
        listener.onTouch(row, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, upX, 10, 0));
    }

    /** A finger put down and lifted on the middle of target, as the row hands the touch on. */
    private static void tap(View row, View target) {
        int[] r = new int[2], t = new int[2];
        row.getLocationInWindow(r);
        target.getLocationInWindow(t);
        // Target centre in row coordinates. If the row is at 0 and the target at 200 with width
        // 40, x = 200 - 0 + 20 = 220.
        float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The contact picker the tap started hands back the contact. */
    private static void pick(Activity activity, long contact) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The tap must have asked for a contact pick, not any other activity.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The answer is the contact's URI, as the stub's picker would return it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(ContactsStub.contactUri(contact)));
    }

    private static void assertLink(Activity activity, int id, String url) {
        activity.findViewById(id).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link must open exactly this address.
        assertEquals(Uri.parse(url), browser.getData());
    }
}
