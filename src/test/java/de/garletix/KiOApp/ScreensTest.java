/*
 * Opens each listed screen, with the extras some of them read, once in each of the three designs,
 * and fails with the screen's name if setup throws. Before each round the design is both stored in
 * Settings and applied to ThemeManager, so screens that read either one see the same design. A
 * contact card is put in shared preferences first, so the contact editor has something to load
 * under the key it is given.
 */
package de.garletix.KiOApp;

import android.app.Activity;
import android.content.Intent;

import de.garletix.KiOApp.Activities.*;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Util.ThemeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * Every screen of the manifest opens in each design without a missing view or resource.
 */
public class ScreensTest extends KiOTestBase {

    @Test
    public void everyActivityOpensInEachDesign() {
        // commit() writes at once, so the screens opened below already see the card.
        RuntimeEnvironment.getApplication().getSharedPreferences("KIO_PREFERENCES", 0).edit()
                .putString("KEY_KID_VCARD", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Berg;Anna\r\nFN:Anna Berg\r\nTEL:0301234\r\nEND:VCARD\r\n").commit();
        for (int design : new int[]{ThemeManager.THEME_KIDS, ThemeManager.THEME_COOL, ThemeManager.THEME_CLEAR}) {
            // The settings are read fresh in each round and only their design is changed before
            // they are saved.
            Settings settings = SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).get();
            settings.setDesign(design);
            SettingsDAO.getInstance(RuntimeEnvironment.getApplication()).update(settings);
            ThemeManager.getInstance(RuntimeEnvironment.getApplication()).changeTheme(design);
            open(StartActivity.class, null, null);
            open(DisclaimerActivity.class, null, null);
            open(MedicalListActivity.class, null, null);
            open(AddMedicalActivity.class, null, null);
            open(CameraActivity.class, null, null);
            // Some screens read an extra; each is given a value of the kind it expects.
            open(BarcodeScannedActivity.class, "PZN_SCAN_RESULT", "-1234567");
            open(TakingScheduleListActivity.class, null, null);
            open(AddTakingScheduleActivity.class, null, null);
            open(TakingTimeActivity.class, null, null);
            open(NotificationActivity.class, null, null);
            open(SavedActivity.class, "FROM", "addMedical");
            open(SavedActivity.class, "FROM", "exportDiaryEntries");
            open(DiaryListActivity.class, null, null);
            open(AddDiaryEntryActivity.class, null, null);
            open(ParticularityActivity.class, "PARTICULARITY", "Husten");
            open(ExportDiaryEntriesActivity.class, null, null);
            open(GuardianActivity.class, null, null);
            open(AddGuardianActivity.class, null, null);
            // The extra names the preference key stored above.
            open(ContactEditorActivity.class, "contactKey", "KEY_KID_VCARD");
            open(SettingsActivity.class, null, null);
            open(DesignSelectorActivity.class, null, null);
            open(MelodySelectorActivity.class, null, null);
            open(LegalnoticeActivity.class, null, null);
        }
    }

    private static void open(Class<? extends Activity> screen, String extra, String value) {
        // An explicit intent for the screen; an extra is added only when a name is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        try {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            assertNotNull(activity.getWindow().getDecorView());
        } catch (RuntimeException e) {
            // Wrapping the failure puts the screen's name in the report while keeping the original
            // exception as its cause.
            throw new AssertionError(screen.getSimpleName() + " failed to open", e);
        }
    }
}
