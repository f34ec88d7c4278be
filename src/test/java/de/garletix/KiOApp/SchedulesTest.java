/*
 * Robolectric tests that drive the schedule list, the add/edit schedule screen and the time editor
 * through taps, swipes and wheel positions, then check the saved Taking, the reminders stored for
 * it and the alarms set for those reminders. A screen opened for a result is built from the intent
 * its caller started, and back() must come only after that screen has finished, because it hands
 * the finished screen's result code and intent to the caller. reminders() and alarms() match
 * NotificationDAO rows against ShadowAlarmManager alarms by the NOTIFICATION_ID extra. extract()
 * skips the screens and calls NotificationHelper.extractNotifications on an unsaved Taking.
 */
package de.garletix.KiOApp;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import de.garletix.KiOApp.Activities.*;
import de.garletix.KiOApp.DataAccess.*;
import de.garletix.KiOApp.Models.*;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Util.NotificationHelper;

import java.util.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import src.kankan.wheel.widget.WheelView;

import static de.garletix.KiOApp.Models.Interval.*;
import static java.util.Arrays.asList;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J8 schedule list, J9 add/edit schedule, the reminders a schedule gives, the missing-fields dialog. */
public class SchedulesTest extends KiOTestBase {

    /**
     * Milliseconds in a day, 86,400,000. It is the unit for alarm repeat intervals (days * DAY)
     * and for day offsets. The 24L keeps the product in long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Read once from the clock when the class loads. Index 1 on the start year wheel gives this
     * year, because that wheel starts at the current year.
     */
    static final int NEXT_YEAR = Calendar.getInstance().get(YEAR) + 1;

    @Test
    public void addScheduleForAnUnscheduledMedicalWithWeekdaysAndTwoTimes() {
        // A scheduled medical is saved first, so the picker below can show that only the one
        // without a schedule, Ibuprofen, is offered: the count is 1 although two medicals exist.
        StartTest.dailyTaking("Aspirin", 8, 0);
        Medical ibuprofen = new Medical();
        ibuprofen.setName("Ibuprofen");
        MedicalDAO.getInstance(app()).saveOrUpdate(ibuprofen);
        var list = open(TakingScheduleListActivity.class, null);
        tap(list.getWindow().getDecorView(), "Neu");
        var add = open(AddTakingScheduleActivity.class, shadowOf(list).getNextStartedActivity());
        tap(row(add, R.id.textViewChooseMedical), "Wählen");
        // The picker is built from the intent the add screen started for a result. It is only
        // peeked here; back() later takes that entry from the queue.
        var picker = Robolectric.buildActivity(MedicalListActivity.class, shadowOf(add).peekNextStartedActivityForResult().intent);
        // Without a calling activity the picker would have nowhere to return its choice.
        shadowOf(picker.get()).setCallingActivity(new ComponentName(add, AddTakingScheduleActivity.class));
        ListView medicals = picker.setup().get().findViewById(R.id.listViewMedical);
        assertEquals(1, medicals.getAdapter().getCount());
        // dx 0 makes a tap on the only row, which chooses that medical and finishes the picker.
        swipe(medicals.getAdapter().getView(0, null, medicals), 0);
        back(add, picker.get());

        // Day index 9 is the 10th, and year index 1 is NEXT_YEAR. This gives the "10.März" start
        // that next() also counts from.
        tap(row(add, R.id.textViewSelectedStartDate), "Ändern");
        wheel(add, R.id.day, 9);
        wheel(add, R.id.month, MARCH);
        wheel(add, R.id.year, 1);
        tap(add.findViewById(R.id.wheelStart), "Fertig");
        tap(row(add, R.id.textViewSelectedIntervall), "Ändern");
        wheel(add, R.id.intervall, INDIVIDUELL.getTakingId());
        // Wednesday is clicked twice, so its second click undoes the first. Only Monday and
        // Thursday stay, as asserted when the taking is saved.
        for (Interval day : new Interval[]{MONTAGS, MITTWOCHS, DONNERSTAGS, MITTWOCHS}) {
            add.findViewById(day.getTakingId()).performClick();
        }
        tap(add.findViewById(R.id.wheelIntervall), "Fertig");
        // This toggle is what makes isClinical() read true on the saved taking.
        add.findViewById(R.id.toggleButtonNuechtern).performClick();
        // The first three calls add times: "Morgens" with unit item 1 and 400, then 20:45 from the
        // wheels with unit 0 and 1, then "Abends" with unit 2 and 5. Row 0 is then changed to
        // "Mittags", which shows as 13:00, and row 2 is removed with "Löschen". Two times remain.
        time(add, -1, "Morgens", 1, "400");
        time(add, -1, "20:45", 0, "1");
        time(add, -1, "Abends", 2, "5");
        time(add, 0, "Mittags", -1, null);
        time(add, 2, "Löschen", -1, null);
        assertEquals("Ibuprofen, 10.März " + NEXT_YEAR + ", Individuell, [13:00 Uhr, 400 mg, 20:45 Uhr, 1 Tablette]",
                text(add, R.id.textViewChooseMedical) + ", " + text(add, R.id.textViewSelectedStartDate) + ", " + text(add, R.id.textViewSelectedIntervall) + ", " + timeRows(add));

        add.findViewById(R.id.buttonSaveTakingSchedule).performClick();
        assertEquals(SavedActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Index 1 is used because the Aspirin taking was stored first, at index 0.
        Taking saved = TakingDAO.getInstance(add).getAll().get(1);
        assertEquals("Ibuprofen true null [MONTAGS, DONNERSTAGS]", saved.getTitle() + " " + saved.isClinical() + " " + saved.getEnd() + " " + saved.getInterval());
        // Every chosen weekday times every time gives one weekly reminder, 2 × 2 = 4. Each starts
        // on the first Monday or Thursday on or after 10 March NEXT_YEAR and has rhythm 7.
        // reminders() also checks that each alarm repeats every 7 * DAY.
        int first = saved.getTakingTimeList().get(0).getId(), second = saved.getTakingTimeList().get(1).getId();
        assertEquals(asList(next(MONDAY, 13, 0) + "/7/" + first, next(MONDAY, 20, 45) + "/7/" + second,
                next(THURSDAY, 13, 0) + "/7/" + first, next(THURSDAY, 20, 45) + "/7/" + second), reminders(saved.getId(), 7));
    }

    @Test
    public void listTapEditsAndSwipeDeletesScheduleWithRemindersAndAlarms() {
        // The start is in the next year, so it lies in the future and is itself the first reminder
        // time.
        Calendar start = new GregorianCalendar(NEXT_YEAR, MAY, 4, 8, 0);
        Taking taking = schedule("Aspirin", start, JEDEN_TAG, 8, 0);
        // The controller is kept so the list can later be driven through its lifecycle as if the
        // user came back to it.
        var screen = Robolectric.buildActivity(TakingScheduleListActivity.class).setup();
        var list = screen.get();
        ListView rows = list.findViewById(R.id.listViewTaking);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Aspirin: Jeden Tag", text(row, R.id.title) + ": " + text(row, R.id.subTitle));
        // A swipe with no movement is a tap, which opens the schedule in the edit screen.
        swipe(row, 0);
        var edit = open(AddTakingScheduleActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Aspirin, 4.Mai " + NEXT_YEAR + ", [08:00 Uhr, 1 Tablette]",
                text(edit, R.id.textViewChooseMedical) + ", " + text(edit, R.id.textViewSelectedStartDate) + ", " + timeRows(edit));
        tap(row(edit, R.id.textViewSelectedIntervall), "Ändern");
        wheel(edit, R.id.intervall, JEDEN_2_TAG.getTakingId());
        tap(edit.findViewById(R.id.wheelIntervall), "Fertig");
        // Leaving with "Zurück" stores the changed interval. The old reminder is replaced by one
        // at the start time with rhythm 2, and its alarm repeats every 2 * DAY.
        tap(edit.getWindow().getDecorView(), "Zurück");
        int time = TakingDAO.getInstance(edit).getById(taking.getId()).getTakingTimeList().get(0).getId();
        assertEquals(asList(start.getTimeInMillis() + "/2/" + time), reminders(taking.getId(), 2));

        // Moving 150 px reveals the row's delete button, which the next line clicks.
        swipe(row, 150);
        row.findViewById(R.id.deleteButton).performClick();
        assertTrue(TakingDAO.getInstance(list).getAll().isEmpty());
        assertTrue(NotificationDAO.getInstance(list).getByTakingId(taking.getId()).isEmpty());
        // Removing the schedule must also cancel every alarm, not just drop the stored reminders.
        assertTrue(alarms().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.imageViewEmptyList).getVisibility());

        // back from another screen: a new schedule shows; once its medical is deleted, it goes
        Taking other = schedule("Ibuprofen", start, JEDEN_TAG, 9, 0);
        // The same ListView shows the schedule saved while the screen was stopped, so the list
        // reloads when the screen is restarted.
        screen.pause().stop().restart().start().resume();
        assertEquals(1, rows.getAdapter().getCount());
        screen.pause().stop();
        ListView medicals = open(MedicalListActivity.class, null).findViewById(R.id.listViewMedical);
        // Row 1 is the second medical, the one `other` belongs to. Deleting the medical must
        // delete its schedule as well.
        View medical = medicals.getAdapter().getView(1, null, medicals);
        swipe(medical, 150);
        medical.findViewById(R.id.deleteButton).performClick();
        assertNull(TakingDAO.getInstance(app()).getById(other.getId()));
        screen.restart().start().resume();
        // Either the list is hidden or it is empty; with either, the empty-list image must show.
        assertTrue(!rows.isShown() || rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.imageViewEmptyList).getVisibility());
    }

    @Test
    public void remindersOfDailyAndWeekdayIntervalsWithAndWithoutEnd() {
        Calendar now = Calendar.getInstance();
        // Midnight today in local time.
        long t = new GregorianCalendar(now.get(YEAR), now.get(MONTH), now.get(DAY_OF_MONTH)).getTimeInMillis();
        // 23:45 in milliseconds: (23 * 60 + 45) * 60000 = 85,500,000.
        long late = (23 * 60 + 45) * 60000L;
        // every day from today on: each time's next reminder, the later one still today
        assertEquals(asList(t + DAY + "/1/1", (t + late > now.getTimeInMillis() ? t + late : t + DAY + late) + "/1/2"),
                extract(t, 0, JEDEN_TAG));
        // every 2nd day, and Mondays, up to and with the end day
        long m = next(MONDAY, 0, 0);
        // Every second day from Monday m up to and including m + 2 days gives two days with both
        // times. The rhythm is 0 because an end day is set.
        assertEquals(asList(m + "/0/1", m + late + "/0/2", m + 2 * DAY + "/0/1", m + 2 * DAY + late + "/0/2"),
                extract(m, m + 2 * DAY, JEDEN_2_TAG));
        // The start is the Sunday before m, so the first Monday is m. The end day m + 7 days is
        // itself a Monday and is included.
        assertEquals(asList(m + "/0/1", m + late + "/0/2", m + 7 * DAY + "/0/1", m + 7 * DAY + late + "/0/2"),
                extract(m - DAY, m + 7 * DAY, MONTAGS));
    }

    @Test
    public void incompleteScheduleShowsOneDialogNamingEachMissingFieldEndMayBeTodayOrNever() {
        // No medical, start, interval or time is set, so all four messages must appear, one per
        // line, in a single dialog.
        var add = open(AddTakingScheduleActivity.class, null);
        add.findViewById(R.id.buttonSaveTakingSchedule).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bitte wählen Sie ein Medikament aus.\nBitte stellen Sie ein Startdatum ein.\n"
                + "Bitte wählen Sie ein Einnahme-Intervall aus.\nBitte geben Sie mindestens eine Uhrzeit an.", shadowOf(dialog).getMessage());
        assertTrue(TakingDAO.getInstance(add).getAll().isEmpty());

        Calendar today = Calendar.getInstance();
        tap(row(add, R.id.textViewSelectedEndDate), "Ändern");
        // the wheels open on today, so the year is turned away and back to make them report it
        wheel(add, R.id.yearEnd, 1);
        wheel(add, R.id.yearEnd, 0);
        wheel(add, R.id.monthEnd, today.get(MONTH));
        // Wheel items count from 0, so day d is item d - 1 and month indexes match Calendar's
        // MONTH.
        wheel(add, R.id.dayEnd, today.get(DAY_OF_MONTH) - 1);
        tap(add.findViewById(R.id.wheelEndDate), "Fertig");
        // No new dialog appears, and the wheel has closed. An end date of today is accepted.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.INVISIBLE, add.findViewById(R.id.wheelEndDate).getVisibility());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(DAY_OF_MONTH, -1);
        // Yesterday can only be set when it falls in this year, since the year wheel offers no
        // earlier year.
        if (yesterday.get(YEAR) == today.get(YEAR)) { // the year wheel starts at this year
            tap(row(add, R.id.textViewSelectedEndDate), "Ändern");
            wheel(add, R.id.monthEnd, yesterday.get(MONTH));
            wheel(add, R.id.dayEnd, yesterday.get(DAY_OF_MONTH) - 1);
            tap(add.findViewById(R.id.wheelEndDate), "Fertig");
            assertEquals("Ende kann nicht vor dem heutigen Datum oder dem Beginn liegen!",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }

        // "Nie" after the end wheel: no end, so a start next year passes
        tap(row(add, R.id.textViewSelectedEndDate), "Ändern");
        // "Nie" clears the end date, so the start set to next year below is not compared with an
        // end and brings no dialog.
        tap(add.findViewById(R.id.wheelEndDate), "Nie");
        tap(row(add, R.id.textViewSelectedStartDate), "Ändern");
        wheel(add, R.id.year, 1);
        Dialog last = ShadowAlertDialog.getLatestAlertDialog();
        tap(add.findViewById(R.id.wheelStart), "Fertig");
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        // The start text reads like "10.März 2026", so the second word after a space split is the
        // year.
        assertEquals("Nie, " + NEXT_YEAR, text(add, R.id.textViewSelectedEndDate) + ", " + text(add, R.id.textViewSelectedStartDate).split(" ")[1]);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first such weekday from 10 March next year on. */
    private static long next(int weekday, int hour, int minute) {
        Calendar day = new GregorianCalendar(NEXT_YEAR, MARCH, 10, hour, minute);
        // Moves forward 0 to 6 days to the wanted weekday. If 10 March is a Wednesday (4) and
        // MONDAY (2) is wanted, (2 - 4 + 7) % 7 = 5, which gives 15 March.
        day.add(DAY_OF_YEAR, (weekday - day.get(DAY_OF_WEEK) + 7) % 7);
        return day.getTimeInMillis();
    }

    /** A schedule saved as its screen saves it, alarms not yet set. */
    static Taking schedule(String name, Calendar start, Interval interval, int hour, int minute) {
        // dailyTaking's stored taking is reused, with its start and its first interval replaced
        // before it is saved again.
        Taking taking = StartTest.dailyTaking(name, hour, minute);
        taking.setStart(start);
        taking.getInterval().set(0, interval);
        TakingDAO.getInstance(app()).saveOrUpdate(taking);
        return taking;
    }

    /** The reminders of a taking at 00:00 (id 1) and 23:45 (id 2), with an end day unless 0. */
    private static List<String> extract(long start, long end, Interval interval) {
        // The taking is never saved, so the taking-time ids are set by hand to 1 and 2. They
        // appear as the last field of each described reminder.
        Taking taking = new Taking();
        taking.setStart(at(start));
        taking.setEnd(end > 0 ? at(end) : null);
        taking.getInterval().add(interval);
        for (int id = 1; id <= 2; id++) {
            TakingTime time = new TakingTime();
            time.setId(id);
            // Id 1 is built from 0 ms and id 2 from 85,500,000 ms; only the time of day of these
            // values is meant.
            time.setTime(at((id - 1) * (23 * 60 + 45) * 60000L));
            taking.getTakingTimeList().add(time);
        }
        return describe(NotificationHelper.extractNotifications(taking));
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Alarms by reminder id. */
    static Map<Integer, ScheduledAlarm> alarms() {
        Map<Integer, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The key is the NOTIFICATION_ID extra of the alarm's PendingIntent, or -1 if it is
            // missing. assertNull fails when two alarms carry the same id.
            assertNull(alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1), alarm));
        }
        return alarms;
    }

    /** The taking's reminders; each has its alarm, and there are no others. */
    private static List<String> reminders(int takingId, int days) {
        List<Notification> reminders = NotificationDAO.getInstance(app()).getByTakingId(takingId);
        Map<Integer, ScheduledAlarm> alarms = alarms();
        // With equal counts and an alarm found for each reminder id, there is no alarm without a
        // reminder. A reminder with no alarm fails on the null lookup.
        assertEquals(reminders.size(), alarms.size());
        for (Notification r : reminders) {
            // Each alarm must fire at its reminder's time and repeat every `days` days.
            assertEquals(r.getTime() + "/" + days * DAY, alarms.get(r.getId()).triggerAtTime + "/" + alarms.get(r.getId()).interval);
        }
        return describe(reminders);
    }

    /** Each reminder as "time/rhythm/taking time id". */
    private static List<String> describe(List<Notification> reminders) {
        return reminders.stream().map(r -> r.getTime() + "/" + r.getRhythm() + "/" + r.getTakingTimeId()).toList();
    }

    /** Time editor for a new time (-1) or a row: time by button or "hh:mm" wheels (or "Löschen"), unit, amount. */
    private static void time(AddTakingScheduleActivity add, int index, String time, int unit, String amount) {
        if (index < 0) {
            // Index -1 adds a new time. Otherwise the time row is child 2 * index of the time
            // list.
            tap(row(add, R.id.textViewZeitpunkt), "Hinzufügen");
        } else {
            ((ViewGroup) add.findViewById(R.id.layoutZeitpunktRoot)).getChildAt(2 * index).performClick();
        }
        // Peeked, not taken, so that back() below can take the same request.
        var editor = open(TakingTimeActivity.class, shadowOf(add).peekNextStartedActivityForResult().intent);
        // the layout focuses the amount field; Robolectric's getCurrentFocus() needs telling
        shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.editTextMenge));
        tap(row(editor, R.id.textViewChooseTime), "Ändern");
        if (time.contains(":")) {
            wheel(editor, R.id.hour, Integer.parseInt(time.substring(0, 2)));
            // The minute wheel counts quarter hours: "20:45" sets hour item 20 and minute item 45
            // / 15 = 3.
            wheel(editor, R.id.mins, Integer.parseInt(time.substring(3)) / 15);
        } else {
            // Labels such as "Morgens" or "Löschen" are buttons on the editor itself.
            tap(editor.getWindow().getDecorView(), time);
        }
        if (unit >= 0) {
            tap(row(editor, R.id.textViewChooseUnit), "Ändern");
            wheel(editor, R.id.unit, unit);
            tap(editor.findViewById(R.id.wheelUnit), "Fertig");
        }
        if (amount != null) {
            ((EditText) editor.findViewById(R.id.editTextMenge)).setText(amount);
        }
        // A label like "Löschen" may already have finished the editor; saving is only clicked when
        // it has not.
        if (!editor.isFinishing()) {
            editor.findViewById(R.id.buttonSpeichern).performClick();
        }
        back(add, editor);
    }

    private static void back(Activity caller, Activity started) {
        // Only a finished screen has its final result set.
        assertTrue(started.isFinishing());
        // getNextStartedActivityForResult removes the pending request, so each screen started for
        // a result must be handed back once.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static List<String> timeRows(AddTakingScheduleActivity add) {
        ViewGroup root = add.findViewById(R.id.layoutZeitpunktRoot);
        List<String> rows = new ArrayList<>();
        // Steps through every second child of the time list and reads the text of its first child.
        // i + 1 < count leaves out a trailing unpaired child.
        for (int i = 0; i + 1 < root.getChildCount(); i += 2) {
            rows.add(((TextView) ((ViewGroup) root.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return rows;
    }

    /** Touch the row and lift dx pixels further right (0: a tap). */
    private static void swipe(View row, float dx) {
        // Both events have time 0. The gesture is judged by the 10 px start and the dx move.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent lets Robolectric build a plain launch intent for the class.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void wheel(Activity screen, int id, int item) {
        ((WheelView) screen.findViewById(id)).setCurrentItem(item);
    }

    private static View row(Activity screen, int id) {
        // Labels like "Ändern" sit beside the field in its parent row, so tap() searches that row.
        return (View) screen.findViewById(id).getParent();
    }

    private static String text(Object root, int id) {
        // Accepts either a screen or a list row as the place to search.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Clicks the shown button with this label inside root. */
    private static void tap(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Only shown Buttons count, so buttons on closed wheels are skipped. orElseThrow fails the
        // test when no such button exists. performClick returning true proves that a click
        // listener ran.
        assertTrue(found.stream().filter(v -> v instanceof Button && v.isShown()).findFirst().orElseThrow().performClick());
    }
}
