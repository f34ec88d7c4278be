package de.garletix.KiOApp;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.DataAccess.DiaryEntryDAO;
import de.garletix.KiOApp.DataAccess.GuardianDAO;
import de.garletix.KiOApp.DataAccess.IntervalDAO;
import de.garletix.KiOApp.DataAccess.MedicalDAO;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.DataAccess.TakingTimeDAO;
import de.garletix.KiOApp.Util.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import stubs.ContactsStub;
import stubs.GeocoderStub;
import stubs.HostRunner;
import stubs.Servers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TimeZone;

/**
 * The DAOs, ThemeManager, Api and App keep static state that would outlive one test's
 * application, as do the stand-ins: it is cleared after each test.
 */
@RunWith(HostRunner.class)
public abstract class KiOTestBase {

    static {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The device's contacts provider, which Robolectric lacks, is there as on a phone.
     */
    @Before
    public void registerHostStandIns() {
        ContactsStub.register();
    }

    @After
    public void resetStatics() throws Exception {
        ContactsStub.reset();
        Servers.reset();
        GeocoderStub.reset();
        for (Class<?> c : new Class<?>[]{SettingsDAO.class, TakingDAO.class, TakingTimeDAO.class, MedicalDAO.class,
                NotificationDAO.class, IntervalDAO.class, DiaryEntryDAO.class, GuardianDAO.class, ThemeManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        App.kidContact = null;
        App.guardianContact = null;
        Api.id = Api.API_START_ID;
        Api.accepted = false;
        Api.token = null;
    }
}
