/*
 * Round-trips each model through its DAO on a real database and checks the values read back. It
 * covers the default settings row and its update, diary lookups by ID, by day and by date range
 * plus the oldest date, the guardian row, and a medicine whose two pictures come back as bitmaps
 * of their original size.
 */
package de.garletix.KiOApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.DataAccess.DiaryEntryDAO;
import de.garletix.KiOApp.DataAccess.GuardianDAO;
import de.garletix.KiOApp.DataAccess.MedicalDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.DiaryEntry;
import de.garletix.KiOApp.Models.Guardian;
import de.garletix.KiOApp.Models.Medical;
import de.garletix.KiOApp.Models.Settings;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The first commit's DAOs on a real database whose tables DatabaseHelper builds from the models.
 */
public class DataLayerTest extends KiOTestBase {

    /**
     * Robolectric's application context; every DAO instance here is obtained from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultSettingsRowAndItsUpdate() {
        // get returns a settings row without any prior save, so the defaults exist from the start.
        Settings settings = SettingsDAO.getInstance(context).get();
        assertTrue(settings.isNotifyWithMelody());
        assertFalse(settings.isNotifyMedicalRessources());
        assertFalse(settings.isAcceptPolicyTherms());
        assertEquals(R.raw.tritone, settings.getMelody());
        assertNull(settings.getLastExportDate());

        settings.setAcceptPolicyTherms(true);
        settings.setDesign(2);
        // The export date must come back as the same millisecond value, which the later assertion
        // compares.
        settings.setLastExportDate(new GregorianCalendar(2026, Calendar.MARCH, 3));
        settings.setExportSenderName("Lena");
        SettingsDAO.getInstance(context).update(settings);

        Settings read = SettingsDAO.getInstance(context).get();
        assertTrue(read.isAcceptPolicyTherms());
        assertEquals(2, read.getDesign());
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 3).getTimeInMillis(), read.getLastExportDate().getTimeInMillis());
        assertEquals("Lena", read.getExportSenderName());
    }

    @Test
    public void diaryEntriesByIdDateRangeAndOldest() {
        DiaryEntryDAO dao = DiaryEntryDAO.getInstance(context);
        // An entry at 9:30 in the morning; the lookups below depend on this time of day.
        DiaryEntry march = entry(new GregorianCalendar(2026, Calendar.MARCH, 5, 9, 30), 31.5f);
        march.setBloodPressureMorningSystolic(110);
        march.setParticularity("Kopfschmerzen");
        dao.saveOrUpdate(march);
        DiaryEntry april = entry(new GregorianCalendar(2026, Calendar.APRIL, 2, 18, 0), 32f);
        dao.saveOrUpdate(april);
        // saveOrUpdate must write the generated ID back into the model, otherwise it would stay 0.
        assertTrue(march.getId() > 0);

        DiaryEntry byId = dao.getById(march.getId());
        assertEquals(31.5f, byId.getWeight(), 0.001f);
        assertEquals(110, byId.getBloodPressureMorningSystolic());
        assertEquals("Kopfschmerzen", byId.getParticularity());

        // same day, other time
        assertEquals(march.getId(), dao.getByDate(new GregorianCalendar(2026, Calendar.MARCH, 5, 20, 0).getTimeInMillis()).getId());
        // The next day has no entry, and the DAO answers with null rather than throwing.
        assertNull(dao.getByDate(new GregorianCalendar(2026, Calendar.MARCH, 6).getTimeInMillis()));

        // The range starts at 23:00 on the March entry's day but must still include that entry
        // from 9:30, so the lower bound counts whole days; the April entry lies after the end and
        // is left out.
        List<DiaryEntry> range = dao.getByDateRange(new GregorianCalendar(2026, Calendar.MARCH, 5, 23, 0).getTimeInMillis(),
                new GregorianCalendar(2026, Calendar.APRIL, 1).getTimeInMillis());
        assertEquals(1, range.size());
        assertEquals(march.getId(), range.get(0).getId());
        // A range without entries yields null, not an empty list.
        assertNull(dao.getByDateRange(new GregorianCalendar(2026, Calendar.MAY, 1).getTimeInMillis(),
                new GregorianCalendar(2026, Calendar.MAY, 31).getTimeInMillis()));

        // The oldest date is the March entry's full instant, time of day included.
        assertEquals(march.getEntryDate().getTimeInMillis(), dao.getOldestEntryDate().getTimeInMillis());
    }

    @Test
    public void guardianSavedAndReadBack() {
        Guardian guardian = new Guardian();
        guardian.setOwnProfileID("7");
        guardian.setGuardianProfileID("8");
        guardian.setRequestEmail("mama@example.org");
        guardian.setRequestSended(true);
        GuardianDAO.getInstance(context).saveOrUpdate(guardian);

        Guardian read = GuardianDAO.getInstance(context).get();
        // Equal IDs show that saveOrUpdate set the generated ID on the guardian before get read
        // the row.
        assertEquals(guardian.getId(), read.getId());
        assertEquals("7", read.getOwnProfileID());
        assertEquals("8", read.getGuardianProfileID());
        assertEquals("mama@example.org", read.getRequestEmail());
    }

    @Test
    public void medicalWithBothPicturesReadBackAsBitmaps() {
        Medical medical = new Medical();
        medical.setName("Ibuprofen");
        medical.setPzn("01234567");
        medical.setPictureMedical(solid(40, 20, Color.RED));
        medical.setPicturePacking(solid(30, 10, Color.BLUE));
        MedicalDAO.getInstance(context).saveOrUpdate(medical);

        List<Medical> all = MedicalDAO.getInstance(context).getAll();
        // Requires this to be the only medicine in the database.
        assertEquals(1, all.size());
        Medical read = MedicalDAO.getInstance(context).getById(all.get(0).getId());
        assertEquals("Ibuprofen", read.getName());
        assertEquals("01234567", read.getPzn());
        // The two pictures have different sizes, so a width of 40 and a height of 10 show that
        // each came back into its own field.
        assertEquals(40, read.getPictureMedical().getWidth());
        assertEquals(10, read.getPicturePacking().getHeight());
    }

    private static DiaryEntry entry(Calendar date, float weight) {
        DiaryEntry entry = new DiaryEntry();
        entry.setEntryDate(date);
        entry.setWeight(weight);
        return entry;
    }

    /**
     * A bitmap of the given size, filled with a single colour.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
