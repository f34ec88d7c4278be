/*
 * Robolectric tests that drive the diary screens through their views: the month-grouped list with
 * tap-to-open and a delete-selection mode, the add/edit form with its date wheels, value wheels
 * and text fields, and the export form that posts entries to a local diary server. Each test seeds
 * data directly through DiaryEntryDAO and SettingsDAO, builds the activity with Robolectric,
 * clicks views found by id or visible label, and drains the main looper with idle() so posted work
 * and dialogs settle before any assertion. Dialog text is read through message(), which also
 * dismisses the dialog, so each check consumes one dialog. Dates come from day(), relative to the
 * current month, so expected titles and JSON dates are computed at run time rather than fixed.
 */
package de.garletix.KiOApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.*;
import de.garletix.KiOApp.DataAccess.DiaryEntryDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.DiaryEntry;
import de.garletix.KiOApp.Models.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import src.kankan.wheel.widget.WheelView;
import stubs.ContactsStub;
import stubs.DiaryServer;
import stubs.Servers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 diary list, J14 add/edit entry, J15 export to the diary service stand-in.
 */
public class DiaryTest extends KiOTestBase {
    /**
     * German month names indexed by Calendar.MONTH (0 is January), used by title() to rebuild the
     * list's group headers as the screen prints them.
     */
    private static final String[] MONATE = {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli",
            "August", "September", "Oktober", "November", "Dezember"};
    /**
     * JSON tail expected for an entry saved by entry(), which sets only date and weight: each of
     * the six other fields is serialised as null, then the object closes.
     */
    private static final String NULLS = ",\"bdmorgens\":null,\"bdabends\":null,\"einfuhr\":null,\"ausfuhr\":null,\"temp\":null,\"besonderheiten\":null}";

    /**
     * Each test starts the servers, so export sends have somewhere to go and their recorded
     * exports and rejections can be read back.
     */
    @Before
    public void startServers() throws Exception {
        Servers.start();
    }

    /**
     * Three entries over two months must show as two rows, older month first: day 12 two months
     * back, then days 5 and 20 of last month in date order. Outside selection mode, tapping the
     * "5" tile opens the editor with that entry's id in CUSTOMLIST_ID.
     */
    @Test
    public void listGroupsTilesPerMonthTapOpensEntryDeleteModeDeletesSelected() {
        entry(day(-2, 12), 40);
        int e5 = entry(day(-1, 5), 41);
        entry(day(-1, 20), 42);
        DiaryListActivity list = diaryList();
        assertEquals("[" + title(day(-2, 1)) + ": 12, " + title(day(-1, 1)) + ": 5 20]", shown(list));

        tap(list, "5");
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AddDiaryEntryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(e5, open.getIntExtra("CUSTOMLIST_ID", 0));

        // Selection mode is switched on by its labelled button; idle lets the list redraw so the
        // following taps select tiles instead of opening entries.
        click(list.getWindow().getDecorView(), "Auswählen");
        idle();
        // After these four taps the net selection is 12 and 20, so the delete must leave only the
        // entry on day 5.
        tap(list, "12", "5", "20", "5"); // a second tap deselects
        // In selection mode no tap may start the editor.
        assertNull(shadowOf(list).getNextStartedActivity());
        click(list.getWindow().getDecorView(), "Löschen");
        // The positive button of the confirmation dialog performs the deletion; the result is
        // checked both on screen and in the DAO.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[" + title(day(-1, 1)) + ": 5]", shown(list));
        assertEquals(e5, only().getId());
    }

    @Test
    public void deleteModeSelectionSurvivesScrollingItsRowOutAndBack() {
        // Ten entries in the ten previous months, on day 20 + m: m = -10 gives day 10, m = -1
        // gives day 19, so every tile label from 10 to 19 is unique and "10" sits in the oldest
        // month's row.
        for (int m = -10; m <= -1; m++) {
            entry(day(m, 20 + m), 40);
        }
        DiaryListActivity list = diaryList();
        ListView lv = (ListView) list.findViewById(R.id.listViewDiaryEntries);
        click(list.getWindow().getDecorView(), "Auswählen");
        idle();
        // Row 0 is the oldest month, which holds the "10" tile; setSelection scrolls it into view
        // before the tap.
        lv.setSelection(0);
        idle();
        tap(list, "10");
        lv.setSelection(9); // the first row leaves the screen ...
        idle();
        lv.setSelection(0); // ... and comes back with a new cell
        idle();
        // After scrolling back the row is bound again, so the selected look must come from the
        // adapter's selection state and not from the old view.
        View cell = find(lv, "10");
        // A selected tile has a background that is not a ColorDrawable; a plain one has a
        // ColorDrawable, which the next assertion relies on.
        assertTrue(cell.getBackground() != null && !(cell.getBackground() instanceof ColorDrawable)); // drawn selected
        cell.performClick(); // deselects
        assertTrue(cell.getBackground() instanceof ColorDrawable);
        click(list.getWindow().getDecorView(), "Löschen");
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        // The only selection was undone, so confirming the deletion must keep all ten entries.
        assertEquals(10, DiaryEntryDAO.getInstance(list).getAll().size());
    }

    /**
     * One form run fills every field and is saved, the saved entry is reopened by id and edited in
     * place, and a third run shows the same-day dialog: "Neu" resets the date, while picking the
     * date again and choosing "Bearbeiten" loads the existing entry so saving updates it.
     */
    @Test
    public void entryWithEveryFieldIsSavedEditedAndSameDayAsksEditOrNew() {
        Calendar date = day(-1, 5);
        AddDiaryEntryActivity add = fromList(AddDiaryEntryActivity.class, "Neu");
        pickDate(add, date);
        // Input uses a decimal comma; "42,5" must be stored as 42.5f.
        type(add, R.id.editTextWeight, "42,5");
        click(add, R.id.textViewSelectedBloodPressureMorning);
        // Blood-pressure wheel indices equal the values, as the saved 118/76 and 125/82 show.
        wheels(add, R.id.bloodPressureMorningSystolic, 118, R.id.bloodPressureMorningDiastolic, 76);
        click(add.findViewById(R.id.wheelBloodPressureMorning), "Fertig");
        click(add, R.id.textViewSelectedBloodPressureEvening);
        wheels(add, R.id.bloodPressureEveningSystolic, 125, R.id.bloodPressureEveningDiastolic, 82);
        click(add.findViewById(R.id.wheelBloodPressureEvening), "Fertig");
        type(add, R.id.editTextLiquidIncomming, ","); // no number yet: cleared like empty text
        type(add, R.id.editTextLiquidOutgoing, ",,");
        // A lone or double comma is not a number, so both fields fall back to the text they show
        // when empty.
        assertEquals("Wert eingeben Wert eingeben", text(add, R.id.editTextLiquidIncomming) + " " + text(add, R.id.editTextLiquidOutgoing));
        type(add, R.id.editTextLiquidIncomming, "1,5");
        type(add, R.id.editTextLiquidOutgoing, "1,2");
        click(add, R.id.textViewSelectedTemperature);
        // Index 17 on the whole-degree wheel and 8 on the decimal wheel are saved as 37.8, so the
        // whole-degree wheel starts at 20.
        wheels(add, R.id.temperature, 17, R.id.temperatureDecimal, 8);
        click(add.findViewById(R.id.wheelTemperature), "Fertig");
        click(add, R.id.textViewParticularity);
        // The free-text note is edited in its own activity, started for a result; the test builds
        // that activity from the captured intent and hands its result intent back to the form by
        // hand.
        Intent toParticularity = shadowOf(add).getNextStartedActivityForResult().intent;
        ParticularityActivity particularity = Robolectric.buildActivity(ParticularityActivity.class, toParticularity).setup().get();
        type(particularity, R.id.editTextParticularity, "Husten und Schnupfen");
        click(particularity, R.id.buttonSaveParticularity);
        shadowOf(add).receiveResult(toParticularity, Activity.RESULT_OK, shadowOf(particularity).getResultIntent());
        click(add, R.id.buttonSaveDiaryEntry);
        // A successful save starts a confirmation screen marked with FROM = "addDiaryEntry".
        assertEquals("addDiaryEntry", shadowOf(add).getNextStartedActivity().getStringExtra("FROM"));
        DiaryEntry saved = only();
        assertEquals(date.getTimeInMillis(), saved.getEntryDate().getTimeInMillis());
        // values() prints floats the Java way, so the typed "42,5" shows as 42.5 and 37.8 comes
        // from the temperature wheels.
        assertEquals("42.5 118/76 125/82 1.5 1.2 37.8 Husten und Schnupfen", values(saved));

        // Opening the form with CUSTOMLIST_ID loads that entry, and its date and wheel labels are
        // filled in from the stored values.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddDiaryEntryActivity.class).putExtra("CUSTOMLIST_ID", saved.getId());
        add = Robolectric.buildActivity(AddDiaryEntryActivity.class, edit).setup().get();
        assertEquals("5. " + title(date), text(add, R.id.textViewSelectedEntryDate));
        assertEquals("118 / 76 mmHg", text(add, R.id.textViewSelectedBloodPressureMorning));
        // The form shows the stored 37.8 with a decimal comma.
        assertEquals("37,8", text(add, R.id.textViewSelectedTemperature));
        type(add, R.id.editTextWeight, "43");
        click(add, R.id.buttonSaveDiaryEntry);
        // Still exactly one entry after the edit, with the new weight 43.0 and the unchanged date,
        // so saving updated the record instead of adding one.
        assertEquals("43.0 118/76 125/82 1.5 1.2 37.8 Husten und Schnupfen", values(only()));
        assertEquals(date.getTimeInMillis(), only().getEntryDate().getTimeInMillis());

        add = fromList(AddDiaryEntryActivity.class, "Neu");
        click(add, R.id.buttonSaveDiaryEntry);
        // A form with no date and no other field is refused before any duplicate check.
        assertEquals("Bitte geben Sie zusätzlich zum Datum mindestens ein weiteres Feld an.\n", message());
        // Picking a date that already has an entry opens the edit-or-new dialog; the negative
        // button keeps a new entry and puts the date label back to its unset prompt.
        pickDate(add, date);
        button(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Neu"
        idle();
        assertEquals("Datum einstellen", text(add, R.id.textViewSelectedEntryDate));
        type(add, R.id.editTextWeight, "44");
        click(add, R.id.buttonSaveDiaryEntry);
        // The save checks for a duplicate date again, so typing a weight alone does not get past
        // it.
        assertEquals("Ein Eintrag für das eingestellte Eintragsdatum existiert bereits.\n", message());
        // Reopening the date wheel and confirming the unchanged date raises the dialog once more;
        // the positive button loads the stored entry, shown here with weight "43,0".
        click(add, R.id.textViewSelectedEntryDate);
        click(add.findViewById(R.id.wheelEntryDate), "Fertig");
        button(DialogInterface.BUTTON_POSITIVE).performClick(); // "Bearbeiten"
        idle();
        assertEquals("43,0", text(add, R.id.editTextWeight));
        type(add, R.id.editTextWeight, "44");
        click(add, R.id.buttonSaveDiaryEntry);
        // Still one entry, now with weight 44.0, so the save went to the existing record.
        assertEquals("44.0 118/76 125/82 1.5 1.2 37.8 Husten und Schnupfen", values(only()));
    }

    /**
     * The first export has no stored sender, so name and recipient are entered, the recipient
     * coming from a picked contact. The default range sends both entries and stores today's
     * midnight as the last export date. A second export, prefilled from the settings, then sends
     * only the entry dated today.
     */
    @Test
    public void exportOnFreshInstallSendsRangeShowsExportedAndNextStartsFromLastExport() {
        DiaryEntry full = new DiaryEntry();
        full.setEntryDate(day(-2, 12));
        full.setWeight(42.5f);
        full.setBloodPressureMorningSystolic(118); full.setBloodPressureMorningDiastolic(76);
        full.setBloodPressureEveningSystolic(125); full.setBloodPressureEveningDiastolic(82);
        full.setLiquidIncoming(1.5f); full.setLiquidOutgoing(1.2f);
        full.setTemperature(37.8f); full.setParticularity("Fieber, früh ins Bett");
        // Saved directly so that every field appears filled in the exported JSON.
        DiaryEntryDAO.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(full);
        entry(day(-1, 5), 43);
        // A contact with an email address; its id builds the Uri handed back as the contact-pick
        // result.
        long doctor = ContactsStub.addContact("Petra", "Arzt", "0301234", "petra.arzt@praxis.example");
        // Precondition for the fresh-install path: no sender name in the settings yet.
        assertNull(SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).get().getExportSenderName());

        // fresh install: no sender name stored
        ExportDiaryEntriesActivity export = fromList(ExportDiaryEntriesActivity.class, "Exportieren");
        type(export, R.id.editTextName, "Anna Berg");
        click(export, R.id.addRecipientEmail);
        // The add-recipient button starts an ACTION_PICK; the result Uri carries the contact,
        // whose address then fills the email field.
        Intent pick = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(export).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsStub.contactUri(doctor)));
        assertEquals("petra.arzt@praxis.example", text(export, R.id.editTextEmail));
        click(export, R.id.buttonSendData);

        // A successful send starts the confirmation screen marked with FROM =
        // "exportDiaryEntries".
        Intent exported = shadowOf(export).getNextStartedActivity();
        assertEquals("exportDiaryEntries", exported.getStringExtra("FROM"));
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, exported).setup().get();
        assertNotNull(find(saved.getWindow().getDecorView(), "Exportiert!"));
        // Two seconds of main-looper time later, the confirmation screen has started the diary
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DiaryListActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        DiaryServer.Export sent = Servers.diary().lastExport();
        assertEquals("petra.arzt@praxis.example Anna Berg", sent.email + " " + sent.name);
        // Wire format: date as dd.MM.yyyy, numbers as strings with a decimal comma, blood pressure
        // as "systolic,diastolic", absent fields as null, entries oldest first.
        assertEquals("[{\"datum\":\"" + fmt(day(-2, 12)) + "\",\"gewicht\":\"42,5\",\"bdmorgens\":\"118,76\",\"bdabends\":\"125,82\","
                + "\"einfuhr\":\"1,5\",\"ausfuhr\":\"1,2\",\"temp\":\"37,8\",\"besonderheiten\":\"Fieber, früh ins Bett\"},"
                + "{\"datum\":\"" + fmt(day(-1, 5)) + "\",\"gewicht\":\"43,0\"" + NULLS + "]", sent.entries.toString());
        // The stored last export date is midnight of today (day(0, 0)), which becomes the default
        // start of the next export.
        assertEquals(day(0, 0).getTimeInMillis(), SettingsDAO.getInstance(export).get().getLastExportDate().getTimeInMillis());

        // An entry dated today falls in the next default range, while both older entries lie
        // before it and are not sent again.
        entry(day(0, 0), 44);
        export = fromList(ExportDiaryEntriesActivity.class, "Exportieren");
        assertEquals("Anna Berg", text(export, R.id.editTextName));
        assertEquals("petra.arzt@praxis.example", text(export, R.id.editTextEmail));
        click(export, R.id.buttonSendData);
        // Two exports recorded in total: one per send.
        assertEquals(2, Servers.diary().exports().size());
        assertEquals("[{\"datum\":\"" + fmt(day(0, 0)) + "\",\"gewicht\":\"44,0\"" + NULLS + "]", Servers.diary().lastExport().entries.toString());
    }

    /**
     * The send button checks its inputs in a fixed order (sender, recipient, a picked contact
     * without email, address format, then the date range), showing one message per problem. A send
     * that the server rejects shows an error, opens no screen and stores no last export date, and
     * the retry then succeeds with an empty range.
     */
    @Test
    public void exportChecksEachFieldContactWithoutMailAndServiceError() {
        entry(day(-1, 5), 43);
        // A contact whose email is null, so the pick result cannot fill the field.
        long noMail = ContactsStub.addContact("Otto", "Ohnemail", "0305555", null);
        ExportDiaryEntriesActivity export = fromList(ExportDiaryEntriesActivity.class, "Exportieren");
        click(export, R.id.buttonSendData);
        assertEquals("Bitte Absender angeben!", message());
        type(export, R.id.editTextName, "Anna Berg");
        click(export, R.id.buttonSendData);
        assertEquals("Bitte Empfänger-Email angeben!", message());
        click(export, R.id.addRecipientEmail);
        shadowOf(export).receiveResult(shadowOf(export).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContactsStub.contactUri(noMail)));
        assertEquals("Der ausgewählte Kontakt hatte keine Emailadresse eingetragen!", message());
        // A string without '@' fails the address check.
        type(export, R.id.editTextEmail, "arzt.praxis.example");
        click(export, R.id.buttonSendData);
        assertEquals("Die angegebene Emailadresse ist ungültig!", message());
        type(export, R.id.editTextEmail, "arzt@praxis.example");
        click(export, R.id.textViewSelectedEndDate);
        click(export, R.id.textViewSelectedStartDate);
        // The year wheel index is the year minus 1900, the same mapping pickDate uses; thisYear +
        // 1 is next year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR) - 1900;
        wheels(export, R.id.year, thisYear + 1);
        click(export.findViewById(R.id.wheelStart), "Fertig");
        // Confirming a start in next year is refused at once, because it lies after the end date
        // just set.
        assertEquals("Beginn kann nicht nach dem Enddatum liegen!", message());
        click(export, R.id.buttonSendData);
        // The start is still in the future, so the send is refused with its own message.
        assertEquals("Das Anfangsdatum darf nicht in der Zukunft liegen!", message());
        // The month index equals Calendar.MONTH and day index 0 is the 1st, so the range runs from
        // the 1st of this month while the only entry lies in last month.
        wheels(export, R.id.year, thisYear, R.id.month, Calendar.getInstance().get(Calendar.MONTH), R.id.day, 0); // from the 1st: no entry

        // The server's shared secret is swapped for one send so that the request is rejected;
        // finally restores it even if the click throws, so the retry below and later tests can
        // succeed.
        String secret = DiaryServer.secret;
        DiaryServer.secret = "ANDERES_GEHEIMNIS";
        try {
            click(export, R.id.buttonSendData);
        } finally {
            DiaryServer.secret = secret;
        }
        assertEquals("Fehler bei der Webservice Anfrage.", message());
        // One rejection recorded, no confirmation screen, and the last export date stays unset, so
        // a failed send does not move the next range.
        assertEquals(1, Servers.diary().rejectedCount());
        assertNull(shadowOf(export).getNextStartedActivity());
        assertNull(SettingsDAO.getInstance(export).get().getLastExportDate());

        // With the secret restored the same form sends, and the empty range gives an empty entries
        // array.
        click(export, R.id.buttonSendData);
        assertEquals("exportDiaryEntries", shadowOf(export).getNextStartedActivity().getStringExtra("FROM"));
        assertEquals(0, Servers.diary().lastExport().entries.length());
    }

    /**
     * With no entries, confirming only the end wheel is enough to send an empty array. A stored
     * last export date then becomes the default start, and moving the day wheel changes the start
     * label at once, before "Fertig".
     */
    @Test
    public void exportWithOnlyAnEndOnEmptyDiaryThenFromLastYearsExport() {
        ExportDiaryEntriesActivity export = fromList(ExportDiaryEntriesActivity.class, "Exportieren");
        type(export, R.id.editTextName, "Anna Berg");
        type(export, R.id.editTextEmail, "arzt@praxis.example");
        // The end wheel is confirmed unchanged, which sets an end date while the start stays
        // unset.
        click(export, R.id.textViewSelectedEndDate);
        click(export.findViewById(R.id.wheelEndDate), "Fertig");
        click(export, R.id.buttonSendData);
        assertEquals("exportDiaryEntries", shadowOf(export).getNextStartedActivity().getStringExtra("FROM"));
        assertEquals(0, Servers.diary().lastExport().entries.length());

        entry(day(-12, 3), 40);
        entry(day(-12, 6), 41);
        entry(day(-1, 5), 42);
        Settings settings = SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).get();
        // The last export lies on day 5 twelve months back, between the entries on days 3 and 6 of
        // that month.
        settings.setLastExportDate(day(-12, 5));
        SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).update(settings);
        export = fromList(ExportDiaryEntriesActivity.class, "Exportieren");
        // The start label is prefilled from the last export date.
        assertEquals("5." + title(day(-12, 5)), text(export, R.id.textViewSelectedStartDate));
        click(export, R.id.textViewSelectedStartDate);
        // Day index 5 is the 6th, so the entry on day 3 falls outside the range and the one on day
        // 6 falls inside.
        wheels(export, R.id.day, 5);
        assertEquals("6." + title(day(-12, 6)), text(export, R.id.textViewSelectedStartDate));
        click(export.findViewById(R.id.wheelStart), "Fertig");
        click(export, R.id.buttonSendData);
        // Two entries sent, oldest first: day 6 from twelve months back and day 5 from last month.
        assertEquals("[{\"datum\":\"" + fmt(day(-12, 6)) + "\",\"gewicht\":\"41,0\"" + NULLS + ",{\"datum\":\"" + fmt(day(-1, 5))
                + "\",\"gewicht\":\"42,0\"" + NULLS + "]", Servers.diary().lastExport().entries.toString());
    }

    // ---- helpers ----

    /** Midnight of the given day of the month (0: today's), months from the current one. */
    private static Calendar day(int months, int dayOfMonth) {
        // add() carries across year ends, for example -1 in January gives December of last year;
        // the three-argument GregorianCalendar has its time at midnight.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dayOfMonth > 0 ? dayOfMonth : c.get(Calendar.DAY_OF_MONTH));
    }

    /** An entry as J14 saves it. */
    private static int entry(Calendar date, float weight) {
        // Only date and weight are set, so every other field stays empty and exports as null.
        DiaryEntry e = new DiaryEntry();
        e.setEntryDate(date);
        e.setWeight(weight);
        // The id is read after saveOrUpdate, which is where it gets assigned for a new entry.
        DiaryEntryDAO.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(e);
        return e.getId();
    }

    private static DiaryEntry only() {
        // Fails the test unless exactly one entry is stored.
        List<DiaryEntry> all = DiaryEntryDAO.getInstance(RuntimeEnvironment.getApplication()).getAll();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String values(DiaryEntry e) {
        // Float fields print with a dot and at least one decimal (43 prints as 43.0), so a string
        // compare covers every field at once.
        return e.getWeight() + " " + e.getBloodPressureMorningSystolic() + "/" + e.getBloodPressureMorningDiastolic() + " "
                + e.getBloodPressureEveningSystolic() + "/" + e.getBloodPressureEveningDiastolic() + " " + e.getLiquidIncoming()
                + " " + e.getLiquidOutgoing() + " " + e.getTemperature() + " " + e.getParticularity();
    }

    private static String title(Calendar c) {
        return MONATE[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    private static String fmt(Calendar c) {
        // Calendar months start at 0, hence the +1; 5 March gives "05.03." followed by the year.
        return String.format("%02d.%02d.%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    private static DiaryListActivity diaryList() {
        // A fresh list each time, so it reflects what the DAO holds now; idle lets its loading
        // finish.
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        idle();
        return list;
    }

    /** Opens the screen that the diary list's button with that label starts. */
    private static <T extends Activity> T fromList(Class<T> screen, String label) {
        // click() asserts that the labelled button exists, and the activity it starts is built
        // from the intent it recorded.
        DiaryListActivity list = diaryList();
        click(list.getWindow().getDecorView(), label);
        return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void pickDate(AddDiaryEntryActivity add, Calendar date) {
        click(add, R.id.textViewSelectedEntryDate);
        // Wheel indices are year minus 1900, the 0-based month and the day minus 1, so the 5th is
        // index 4.
        wheels(add, R.id.year, date.get(Calendar.YEAR) - 1900, R.id.month, date.get(Calendar.MONTH), R.id.day, date.get(Calendar.DAY_OF_MONTH) - 1);
        click(add.findViewById(R.id.wheelEntryDate), "Fertig");
    }

    /** Turns each wheel (id, index pairs) as a user does. */
    private static void wheels(Activity a, int... idAndIndex) {
        // Values go in as id, index pairs; an odd count makes the last id read past the array and
        // throw.
        for (int i = 0; i < idAndIndex.length; i += 2) {
            ((WheelView) a.findViewById(idAndIndex[i])).setCurrentItem(idAndIndex[i + 1]);
        }
    }

    /**
     * setText runs any TextWatcher on the field, as typing would.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the view with that label under root (its layout's android:onClick runs). */
    private static void click(View root, String label) {
        // The label is the assertion message, so a missing view names what was not found.
        View v = find(root, label);
        assertNotNull(label, v);
        v.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the label, or null when nothing matches.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        View found = null;
        // The loop stops as soon as a child subtree yields a match.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), label);
        }
        return found;
    }

    /** The list as shown: each month row's title and its day tiles. */
    private static String shown(DiaryListActivity list) {
        // A ListView only has children for rows laid out on screen, so this reads the visible
        // rows.
        List<String> rows = new ArrayList<>();
        ViewGroup lv = (ViewGroup) list.findViewById(R.id.listViewDiaryEntries);
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Each row prints as "<title>:" followed by its day tiles in grid order, for example
            // "März 2024: 5 20".
            String row = ((TextView) lv.getChildAt(i).findViewById(R.id.txtGroupTitle)).getText() + ":";
            ViewGroup grid = (ViewGroup) lv.getChildAt(i).findViewById(R.id.gridViewDiaryMonth);
            for (int j = 0; j < grid.getChildCount(); j++) {
                row += " " + ((TextView) grid.getChildAt(j).findViewById(R.id.textViewElement)).getText();
            }
            rows.add(row);
        }
        return rows.toString();
    }

    /**
     * The search starts at the list view, so a day label can only match a tile inside it.
     */
    private static void tap(DiaryListActivity list, String... days) {
        for (String day : days) {
            click(list.findViewById(R.id.listViewDiaryEntries), day);
        }
    }

    private static Button button(int which) {
        // Always the most recent dialog; earlier ones are not reachable.
        return ShadowAlertDialog.getLatestAlertDialog().getButton(which);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if the latest dialog is already closed, so a stale dialog left over from an
        // earlier step cannot pass the check.
        assertTrue(dialog.isShowing());
        String text = shadowOf(dialog).getMessage().toString();
        // Dismissing it lets the next message() check see a new dialog.
        dialog.dismiss();
        return text;
    }

    /**
     * Runs every task queued on the paused main looper up to the current time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
