/*
 * Robolectric tests of the app's first screens. The first start is sent to the disclaimer until it
 * is accepted; the start screen's menu opens each screen and shows a help dialog; leaving the
 * reminder screen with an active reminder asks first and then switches the reminder off. The
 * static helpers accept() and dailyTaking() set up stored state through the DAOs before an
 * activity is built, so the activity reads that state when it is created.
 */
package de.garletix.KiOApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.*;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.DataAccess.MedicalDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Medical;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Models.Unit;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 launch with the disclaimer, J2 the menu and its help.
 */
public class StartTest extends KiOTestBase {

    @Test
    public void firstStartShowsDisclaimerAcceptStoresItDeclineDoesNot() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No acceptance is stored yet, so the start screen should hand straight over to the
        // disclaimer.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());

        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, next).setup().get();
        // Declining must neither store the acceptance nor open any screen.
        disclaimer.findViewById(R.id.disclaimer_decline_button).performClick();
        assertFalse(SettingsDAO.getInstance(disclaimer).get().isAcceptPolicyTherms());
        assertNull(shadowOf(disclaimer).getNextStartedActivity());

        // Accepting stores the flag and returns to the start screen.
        disclaimer.findViewById(R.id.disclaimer_accept_button).performClick();
        assertTrue(SettingsDAO.getInstance(disclaimer).get().isAcceptPolicyTherms());
        assertEquals(StartActivity.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());

        // With the flag now stored, a fresh start screen stays put and launches nothing.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void menuOpensEachScreenAndHelpShowsTheScreensHelpLayout() {
        // Stored before the activity is built so the start screen skips the disclaimer.
        accept();
        Activity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertOpens(home, R.id.lblMenuHeaderLeft, MedicalListActivity.class);
        assertOpens(home, R.id.lblMenuHeaderRight, TakingScheduleListActivity.class);
        home.findViewById(R.id.lblMenuHeaderCenter).performClick();
        // Drains the main looper so work posted by the centre button has run before the next click
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertOpens(home, R.id.lblMenuBottomLeft, DiaryListActivity.class);
        assertOpens(home, R.id.lblMenuBottomCenterFirst, GuardianActivity.class);
        assertOpens(home, R.id.lblMenuBottomCenterSecond, SettingsActivity.class);

        home.findViewById(R.id.lblMenuBottomRight).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        View expected = LayoutInflater.from(home).inflate(R.layout.kids_help_main, null);
        // The dialog's whole view tree is compared by its first text only, which is enough to tell
        // one help layout from another.
        assertEquals(firstText(expected), firstText(help.getWindow().getDecorView()));
    }

    @Test
    public void leavingAnActiveReminderAsksFirstAndDeactivatesIt() {
        accept();
        Taking taking = dailyTaking("Ibuprofen", 8, 0);
        // Uses get(0), so saving the taking must have created at least one reminder for it; an
        // empty list throws here.
        Notification reminder = NotificationDAO.getInstance(RuntimeEnvironment.getApplication()).getByTakingId(taking.getId()).get(0);
        reminder.setActive(true);
        NotificationDAO.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(reminder);

        Activity reminders = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        reminders.findViewById(R.id.lblMenuHeaderLeft).performClick();
        // Leaving with an active reminder opens nothing yet and asks in a dialog instead.
        assertNull(shadowOf(reminders).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work may be posted, so the looper is drained before the started
        // screen and the stored reminders are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(MedicalListActivity.class.getName(), shadowOf(reminders).getNextStartedActivity().getComponent().getClassName());
        assertTrue(NotificationDAO.getInstance(reminders).getAllActive().isEmpty());
    }

    /**
     * A medical taken every day from today on at the given time, saved as the schedule screen does.
     */
    static Taking dailyTaking(String name, int hour, int minute) {
        Medical medical = new Medical();
        medical.setName(name);
        MedicalDAO.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(medical);
        Taking taking = new Taking();
        // The saved medical is taken back as the last entry of getAll, and that stored object is
        // what the taking refers to.
        List<Medical> medicals = MedicalDAO.getInstance(RuntimeEnvironment.getApplication()).getAll();
        taking.setMedical(medicals.get(medicals.size() - 1));
        taking.setStart(Calendar.getInstance());
        taking.getInterval().add(Interval.JEDEN_TAG);
        TakingTime time = new TakingTime();
        // Only hour and minute are set, so the date is today and the seconds and milliseconds are
        // those of the moment of the call; for (8, 0) that is 08:00 today.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        time.setTime(at);
        time.setUnit(Unit.TABLETTE);
        time.setAmount("1");
        taking.getTakingTimeList().add(time);
        TakingDAO.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(taking);
        return taking;
    }

    static void accept() {
        // Reads the stored settings, changes only the flag and writes them back, so the other
        // settings keep their values.
        de.garletix.KiOApp.Models.Settings settings = SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).get();
        settings.setAcceptPolicyTherms(true);
        SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).update(settings);
    }

    private static void assertOpens(Activity from, int button, Class<? extends Activity> screen) {
        from.findViewById(button).performClick();
        // getNextStartedActivity takes the intent out of the queue, so each check sees only the
        // screen its own click started.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches depth-first, children in order, and returns the first TextView's text, or null when
     * the tree has none. An empty TextView yields "" rather than null, so the search stops at it.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
