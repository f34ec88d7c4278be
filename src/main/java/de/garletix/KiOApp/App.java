/*
 * Application object that holds the static kid and guardian vCard contacts shared by the
 * activities and normalises stored taking times each time the process starts. It also turns JSON
 * push messages into system notifications that open GuardianActivity.
 */
package de.garletix.KiOApp;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import de.garletix.KiOApp.Activities.GuardianActivity;
import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.BroadcastReceiver.NotificationReceiver;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Util.NotificationHelper;
import de.garletix.KiOApp.Util.VCardContacts;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applicationclass function prepare accessible ressources, and check references
 * for consistency
 *
 */
public class App extends Application {

    /**
     * Filled by AbstractKiOActivity.onCreate from preferences and kept for the life of the
     * process.
     */
    public static VCardContacts kidContact      = null;
    public static VCardContacts guardianContact = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The backend state (Api.id) is needed below to send the changed schedules.
        Api.setContext(this);
        convertTakingTimes();
    }

    /** migrate takingtime to discrete quarter hours (mod 15 = 0)
     * e.g. set takingTime x: 08:07 => 08:00
     * and update notification time
     */
    public void convertTakingTimes(){
        List<Taking> takings = TakingDAO.getInstance(this).getAll();
        for (Taking t : takings) {
            List<TakingTime> takingTimeList = t.getTakingTimeList();
            Boolean updateFlag = false;
            for(TakingTime tt: takingTimeList){
                Calendar time = tt.getTime();
                int min = time.get(Calendar.MINUTE);
                // Integer division floors the minute to a multiple of 15: 7 gives 0, 29 gives 15,
                // and 45 stays 45. Every time is written back even when unchanged.
                int newMin = min / 15 * 15;
                if(min != newMin){
                    updateFlag = true;
                    Log.d("KiO App", "updating TakingTime for Schedule <" + t.getTitle() + "> => MINUTE <" + time.get(Calendar.MINUTE) + ">");
                }
                time.set(Calendar.MINUTE, newMin);
                tt.setTime(time);
            }
            // A taking is saved, its notifications rescheduled and the schedules sent only when
            // one of its minutes changed, so later starts find nothing to do. Sending needs a
            // positive Api.id and happens once for each changed taking.
            if(updateFlag) {
                TakingDAO.getInstance(this).saveOrUpdate(t);

                // alle Notifications von dem Taking neu setzen
                List<Notification> notifications = NotificationDAO.getInstance(this).getByTakingId(t.getId());
                Log.d(NotificationReceiver.class.getName(), "Gefundene Notification: " + String.valueOf(notifications.size()));

                for (Notification notification : notifications) {
                    NotificationHelper.setNotification(notification, this);
                }
                if(Api.id > 0){
                    Api.sendTakingSchedules();
                }
            }
        }
    }

    /**
     * The message text comes from the JSON body field. If parsing fails or the body is missing,
     * empty or the text "null", nothing is posted. The icon field is read but not used; if it is
     * absent, the body already read is still shown.
     */
    public static void sendUserNotification(String notification, Context context) {

        String message = "";
        String title = context.getString(R.string.app_name);

        try {
            JSONObject json = new JSONObject(notification);

            message = json.getString("body");
            json.getString("icon");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(message != null && !message.isEmpty() && !message.equals("null")) {

            //Send a notification to the user
            Intent intent = new Intent(context, GuardianActivity.class);
            // With CLEAR_TOP, an existing GuardianActivity in the task is reused and any
            // activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bm)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed ID 0 makes each new message replace the one still shown.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
