/*
 * Turns an alarm broadcast into a status-bar notification. A positive NOTIFICATION_ID loads that
 * stored notification, marks it active, saves it, and builds a notification that opens
 * NotificationActivity for that id. Zero or a missing extra falls back to the text of
 * NotificationHelper.mediStockNotification, with no tap action. If the settings ask for a melody,
 * the theme's current melody is attached as sound before the system NotificationManager posts the
 * result under the same id.
 */
package de.garletix.KiOApp.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import de.garletix.KiOApp.Activities.NotificationActivity;
import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Util.NotificationHelper;
import de.garletix.KiOApp.Util.ThemeManager;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(NotificationReceiver.class.getName(),"Receive Alarm Broadcast");
        // A missing extra yields 0, which selects the fallback branch below.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID",0);
        Log.d(NotificationReceiver.class.getName(),"NotificationId: " + notificationId);
        Notification.Builder mBuilder = new Notification.Builder(context);

        if(notificationId >0){
            // The entry is flagged active and written back before anything is shown.
            de.garletix.KiOApp.Models.Notification notification = NotificationDAO.getInstance(context).getById(notificationId);
            notification.setActive(true);
            NotificationDAO.getInstance(context).saveOrUpdate(notification);

            Intent mNotifyIntent = new Intent(context, NotificationActivity.class);
            mNotifyIntent.putExtra("NOTIFICATION_ID", notificationId);

            mNotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mNotifyIntent.setAction(Intent.ACTION_MAIN);
            // Using the notification id as request code gives each notification its own
            // PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
            // same code.
            PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, mNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Vibration pattern: wait 0 ms, vibrate 500 ms, pause 200 ms.
            mBuilder.setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(notification.getText())
                    .setVibrate(new long[]{0, 500, 200})
                    .setContentIntent(pIntent);

        }else{
            mBuilder.setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(NotificationHelper.mediStockNotification.getText())
                    .setVibrate(new long[]{0, 500, 200});
        }

        Settings sett = SettingsDAO.getInstance(context).get();
        if(sett.isNotifyWithMelody()){
            ThemeManager themeManager = ThemeManager.getInstance(context);
            String packageName = context.getPackageName();
            // Builds an android.resource URI from this app's package name and whatever
            // getActualMelody returns.
            Uri uriSound = Uri.parse("android.resource://" + packageName + "/"+ themeManager.getActualMelody());
            mBuilder.setSound(uriSound);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(NotificationReceiver.class.getName(),"Notification gestartet");
        // Posting under an id replaces a notification still showing with that id; the fallback
        // branch posts under 0 or a negative id.
        mNotificationManager.notify(notificationId, mBuilder.build());

    }
}
