package de.garletix.KiOApp.Activities;

import android.content.Intent;
import android.os.Bundle;

import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Guardian;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ContactHelper;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.List;
import java.util.Locale;

/**
 * Home screen. Each time it is created it may start the disclaimer and the notification screen on
 * top of itself.
 */
public class StartActivity extends AbstractKiOActivity implements WithHelp{
    private Guardian actualGuardian;
    private ContactHelper contactHelper;

    @Override
    protected void setLayout(Bundle savedInstanceState){
        // Das Content wird geladen
        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_main));
    }

    @Override
    protected void specificCode(Bundle savedInstanceState){
        // Default-Sprache auf Deutsch setzen
        Locale.setDefault(Locale.GERMANY);

        // aktuelles Setting beziehen
        Settings actualSetting = SettingsDAO.getInstance(this).get();

        // The disclaimer is started, not awaited. Execution goes on and may also start
        // NotificationActivity, which then comes up above the disclaimer.
        if(actualSetting.isAcceptPolicyTherms() == false) {
            // Disclaimer wurde nicht akzeptiert
            // Intent fuer Conentactivity
            Intent intent = new Intent(this,DisclaimerActivity.class);
            startActivity(intent);
        }

        // Liste mit ungesehenen Notifications aufsuchen
        List<Notification> activeNotifications = NotificationDAO.getInstance(this).getAllActive();

        // A single active notification is enough to open the notification screen.
        if(activeNotifications.size() != 0) {
            // ungesehene Notifications vorhanden an NotificationActivity weiterleiten
            Intent intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Liefert den Name des Hilfescreens für die Activity zurueck
     */
    @Override
    public int getHelpScreen() {
        return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_main);
    }
}
