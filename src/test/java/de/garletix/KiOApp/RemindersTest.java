/*
 * Checks reminder alarms: tests save schedules with the SchedulesTest helpers, then trigger an
 * alarm, the boot broadcast or App.onCreate, and inspect the alarm map, the posted notifications
 * and NotificationDAO. fire sends the PendingIntent stored for an id and reads the notification
 * posted under that same id after idling the main looper; boot sends the broadcast and idles in
 * the same way. settings writes the melody and stock flags before the step that reads them.
 */
package de.garletix.KiOApp;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.NotificationActivity;
import de.garletix.KiOApp.DataAccess.*;
import de.garletix.KiOApp.Models.*;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Util.NotificationHelper;

import java.util.*;

import org.junit.Test;

import static de.garletix.KiOApp.Models.Interval.*;
import static de.garletix.KiOApp.SchedulesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10 reminder (and the stock reminder), J11 boot, J12 app start. */
public class RemindersTest extends KiOTestBase {

    /**
     * Midnight on 1 June in the UTC default zone set by the base class, so a time of 8:00 is start
     * plus 8 hours in millis.
     */
    private final Calendar start = new GregorianCalendar(NEXT_YEAR, Calendar.JUNE, 1);

    @Test
    public void alarmPostsTheReminderWithMelodyAndDoneDeactivatesIt() throws Exception {
        // Melody on and stock reminder off.
        settings(true, false);
        Notification reminder = reminder(schedule("Ibuprofen", start, JEDEN_TAG, 8, 0));
        NotificationHelper.setNotification(reminder, app());
        var posted = fire(reminder.getId());
        // Posting the reminder leaves it active; only the done button deactivates it.
        assertTrue(NotificationDAO.getInstance(app()).getById(reminder.getId()).isActive());
        assertEquals("Nimm deine Medikamente!", shadowOf(posted).getContentTitle());
        // With melody on, the sound is the tritone raw resource given as an android.resource URI.
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.tritone), posted.sound);

        var screen = open(NotificationActivity.class, shadowOf(posted.contentIntent).getSavedIntent());
        ViewGroup list = screen.findViewById(R.id.notification_wrapper_layout);
        // The screen has two text views, a name label and the schedule text, which joined give the
        // expected line.
        assertEquals(2, list.getChildCount());
        assertEquals("Ibuprofen: 1 Tablette / \nJeden Tag / 8:00 Uhr",
                ((TextView) list.getChildAt(0)).getText() + ": " + ((TextView) list.getChildAt(1)).getText());
        screen.findViewById(R.id.notification_done_button).performClick();
        assertTrue(NotificationDAO.getInstance(app()).getAllActive().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void bootSetsEveryAlarmAgainAndTheStockReminderWhenOnWhichPostsItsText() throws Exception {
        Taking daily = schedule("Ibuprofen", start, JEDEN_TAG, 8, 0);
        Taking weekly = schedule("Aspirin", start, MONTAGS, 20, 0);
        // With the stock reminder off, boot sets exactly the two reminders' alarms, keyed by
        // notification id.
        boot();
        assertEquals(Set.of(reminder(daily).getId(), reminder(weekly).getId()), alarms().keySet());
        // The Monday schedule repeats every 7 days.
        assertEquals(7 * DAY, alarms().get(reminder(weekly).getId()).interval);
        settings(false, true);
        // With the stock reminder on, boot adds an alarm under id 0 that repeats every 31 days,
        // making 3.
        boot();
        assertEquals(3, alarms().size());
        assertEquals(31 * DAY, alarms().get(0).interval);
        var stock = fire(0);
        assertEquals("Prüfe deinen Medikamentenvorrat", shadowOf(stock).getContentTitle());
        // The stock reminder has no sound because melody is off, and it adds no active
        // notification row.
        assertNull(stock.sound);
        assertTrue(NotificationDAO.getInstance(app()).getAllActive().isEmpty());
    }

    @Test
    public void appStartRoundsTimesDownToQuarterHoursAndSetsTheirAlarmsAgain() {
        // 8:07 is not on a quarter hour while 20:45 is, so only the first should change.
        Taking off = schedule("Ibuprofen", start, JEDEN_TAG, 8, 7);
        Taking on = schedule("Aspirin", start, JEDEN_TAG, 20, 45);
        int onReminder = reminder(on).getId();
        ((App) app()).onCreate();

        TakingTime time = TakingDAO.getInstance(app()).getById(off.getId()).getTakingTimeList().get(0);
        // 8:07 rounds down to 8:00; the minute is printed without padding, which gives "8:0".
        assertEquals("8:0", time.getTime().get(Calendar.HOUR_OF_DAY) + ":" + time.getTime().get(Calendar.MINUTE));
        Notification reminder = reminder(off);
        // The reminder moves to start plus 8 x 3600000 ms, which is 8:00 UTC on the start day, and
        // stays linked to the rounded time's id.
        assertEquals((start.getTimeInMillis() + 8 * 3600000L) + "/" + time.getId(), reminder.getTime() + "/" + reminder.getTakingTimeId());
        assertEquals(reminder.getTime(), alarms().get(reminder.getId()).triggerAtTime);
        // Only the changed reminder's alarm is set again.
        assertEquals(1, alarms().size());
        // The reminder already on a quarter hour keeps its id, so it was not recreated.
        assertEquals(onReminder, reminder(on).getId());
    }

    private static Notification reminder(Taking taking) {
        return NotificationDAO.getInstance(app()).getByTakingId(taking.getId()).get(0);
    }

    private static void settings(boolean melody, boolean stock) {
        Settings settings = SettingsDAO.getInstance(app()).get();
        settings.setNotifyWithMelody(melody);
        settings.setNotifyMedicalRessources(stock);
        SettingsDAO.getInstance(app()).update(settings);
    }

    private static void boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder's alarm goes off; returns the notification posted. */
    private static android.app.Notification fire(int id) throws Exception {
        // operation is the PendingIntent registered for the alarm; sending it acts as the alarm
        // going off.
        alarms().get(id).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A notification is posted under its reminder's id, and the stock reminder's under 0.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }
}
