/*
 * Re-registers stored notifications with NotificationHelper when the broadcast arrives: it walks
 * all takings, fetches the notifications for each taking id and passes each one to
 * setNotification. Afterwards, if the settings enable it, the shared mediStockNotification is
 * registered as well. Notifications not linked to a stored taking are not reached by this loop.
 */
package de.garletix.KiOApp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.SettingsDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Settings;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Util.NotificationHelper;

import java.util.List;

public class OnStartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Taking>takings =TakingDAO.getInstance(context).getAll();
        Log.d(NotificationReceiver.class.getName(),"Gefundene Takings: " + takings.size());
        for(Taking taking: takings){
            Log.d(OnStartUpReceiver.class.getName(),"Extract Notifications from Taking " + taking.getId());
            // One query per taking; an empty result leaves the inner loop idle.
            List<Notification>notifications = NotificationDAO.getInstance(context).getByTakingId(taking.getId());
            Log.d(NotificationReceiver.class.getName(),"Gefundene Notification: " + notifications.size());
            for (Notification notiToSet: notifications){
                NotificationHelper.setNotification(notiToSet,context);
            }
        }
        // Settings are read after all takings, so the stock notification is set last.
        Settings actualSetting = SettingsDAO.getInstance(context).get();
        if(actualSetting.isNotifyMedicalRessources()){
            NotificationHelper.setNotification(NotificationHelper.mediStockNotification,context);
        }
    }
}
