/*
 * Shows every active notification as a pair of text views: the medical's name, and a line giving
 * dose, fasting marker, intervals and time, built from the referenced taking. When the done button
 * is pressed, each shown notification is set inactive and saved, the medical ids are sent to
 * Api.confirmTaking if Api.id is positive, and the screen switches to its checked state. With no
 * active notifications, the checked state is shown at once. The back button only logs, so it does
 * not leave the screen.
 */
package de.garletix.KiOApp.Activities;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationActivity extends AbstractKiOActivity implements WithHelp {

    LinearLayout notificationWrapper;

    LinearLayout actionBar;
    LinearLayout menu;

    ImageView imageView;

    Button doneButton;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_notification));

        doneButton = (Button)findViewById(R.id.notification_done_button);
        doneButton.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_BOLD));

        notificationWrapper = (LinearLayout)findViewById(R.id.notification_wrapper_layout);
        imageView = (ImageView)findViewById(R.id.imageView);

        actionBar = (LinearLayout)findViewById(R.id.actionbar);
        menu = (LinearLayout) findViewById(R.id.menu);
    }

    @Override
    protected void specificCode(Bundle savedInstanceState) {

        final List<Notification> activeNotifications = NotificationDAO.getInstance(this).getAllActive();

        if(activeNotifications.size() > 0) {

            for (Notification notification : activeNotifications) {

                TextView headerTextView = new TextView(this);
                TextView contentTextView = new TextView(this);

                // A 20-pixel top padding on each header separates one notification from the one
                // before.
                headerTextView.setPadding(0, 20, 0, 0);

                headerTextView.setTextAppearance(this, ThemeManager.getInstance(this).getStyle(this, R.style.Kids_TextView_Text_Big));
                contentTextView.setTextAppearance(this, ThemeManager.getInstance(this).getStyle(this, R.style.Kids_TextView_Text_Normal));

                headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                contentTextView.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                headerTextView.setLayoutParams(params);
                contentTextView.setLayoutParams(params);

                // Fonts are set after setTextAppearance, which can apply a typeface from the
                // style, so the theme font is the one that stays.
                headerTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
                contentTextView.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.CONTENT_REGULAR));

                // The notification stores ids only. The taking is loaded, and its time list is
                // searched for the entry whose id matches takingTimeId.
                final Taking taking = TakingDAO.getInstance(this).getById(notification.getTakingId());

                TakingTime takingTime = null;

                for (TakingTime innerTakingTime : taking.getTakingTimeList()) {
                    if (innerTakingTime.getId() == notification.getTakingTimeId()) {
                        takingTime = innerTakingTime;
                    }
                }

                String clinical = "";
                if (taking.isClinical()) {
                    clinical = "nüchtern";
                }

                // Worked example: amount 1, unit name ml, clinical true, intervals A and B, and
                // time 8:05 give 1 ml / nüchtern<br />A, B / 8:05 Uhr. Without clinical, the slash
                // is followed by empty text.
                String content = takingTime.getAmount() + " " + takingTime.getUnit().getName() + " / " + clinical + "<br />";

                for (Interval interval : taking.getInterval()) {

                    content += interval.getName() + ", ";
                }

                // Removes the comma and space appended after the last interval name.
                content = content.substring(0, content.length() - 2);

                int minutes = takingTime.getTime().get(Calendar.MINUTE);
                String preparedMinutes;
                // Minutes are padded to two digits, so 5 becomes 05; the hour is not padded, so 8
                // stays 8.
                if(minutes < 10) {
                    preparedMinutes = "0" + minutes;
                } else {
                    preparedMinutes = String.valueOf(minutes);
                }

                content += " / " + takingTime.getTime().get(Calendar.HOUR_OF_DAY) + ":" + preparedMinutes + " Uhr";

                headerTextView.setText(taking.getMedical().getName());
                contentTextView.setText(Html.fromHtml(content));

                notificationWrapper.addView(headerTextView);
                notificationWrapper.addView(contentTextView);
            }

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ArrayList<String> medIDs = new ArrayList<>();
                    for(Notification notification : activeNotifications) {
                        notification.setActive(false);

                        // Inside the listener, this refers to the listener object, so the DAOs get
                        // the application context instead.
                        Taking taking = TakingDAO.getInstance(getApplicationContext()).getById(notification.getTakingId());
                        // Ids are collected as strings, one per notification, in the order of
                        // activeNotifications, so an id repeats if two notifications share a
                        // medical.
                        medIDs.add(String.valueOf(taking.getMedical().getId()));

                        NotificationDAO.getInstance(getApplicationContext()).saveOrUpdate(notification);
                    }

                    // Notifications are saved locally before this check, so they become inactive
                    // even when nothing is sent to Api.
                    if(Api.id > 0) {
                        Api.confirmTaking(medIDs);
                    }

                    changeToCheckedState();
                }
            });

        } else {

            changeToCheckedState();
        }

    }

    @Override
    public void onBackPressed() {
        // Swallows the back press without calling super, so back does not close the screen.
        Log.i(NotificationActivity.class.getSimpleName(), "Back Button überschrieben");
    }

    private void changeToCheckedState() {
        // Hides the list, button and action bar and shows the confirmation image; it runs both
        // after done and when nothing was active.
        notificationWrapper.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        actionBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getHelpScreen() {
        return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_notification);
    }
}
