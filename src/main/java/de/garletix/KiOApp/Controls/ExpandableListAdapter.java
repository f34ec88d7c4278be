/*
 * Supplies a fixed two-row expandable menu for an activity: one group row (header) and one child
 * row (second level), each inflated from a layout that ThemeManager picks for the current theme.
 * The header's centre button expands or collapses group 0 of the list view found in the
 * constructor. Every navigation button reads the active notifications at click time. If the host
 * is a NotificationActivity and any are active, the button goes through notificationOnClickAction,
 * which asks for confirmation and deactivates them before navigating. Otherwise it starts the
 * target activity directly, unless the view's context is already of that class.
 */
package de.garletix.KiOApp.Controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import de.garletix.KiOApp.Activities.DiaryListActivity;
import de.garletix.KiOApp.Activities.GuardianActivity;
import de.garletix.KiOApp.Activities.MedicalListActivity;
import de.garletix.KiOApp.Activities.NotificationActivity;
import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.Activities.SettingsActivity;
import de.garletix.KiOApp.Activities.TakingScheduleListActivity;
import de.garletix.KiOApp.DataAccess.NotificationDAO;
import de.garletix.KiOApp.Models.Notification;
import de.garletix.KiOApp.Util.HelpDialogFactory;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * Looked up once in the constructor, so R.id.lvExp must already be in the host activity's
     * layout; the header toggle always acts on group 0 of this view.
     */
    private ExpandableListView expListView;

    public ExpandableListAdapter(Activity activity) {
        this.activity = activity;
        expListView = (ExpandableListView) activity.findViewById(R.id.lvExp);
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, not tied to any data, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // wir haben keine aktion bzw. daten
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With a single child per group this is always 0.
        return childPosition;
    }

    /**
     * Together with getGroupCount returning 1, this gives exactly one header row with one
     * expandable child row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // es besitzt augenscheinlich 1 unterpunkt
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // wir haben keine aktion bzw. daten
        return null;
    }

    @Override
    public int getGroupCount() {
        // es besitzt 1 eltern punkt
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled view already holds the inflated layout, so only a null convertView is
        // inflated; click listeners are set again on every call and replace the earlier ones.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // ThemeManager maps the base layout id to the layout to inflate; with a null root, the
            // layout parameters of the XML root are not applied.
            convertView = infalInflater.inflate(ThemeManager.getInstance(activity).getView(activity, R.layout.kids_menu_level_2), null);
        }

        ImageButton lblMenuBottomLeft = (ImageButton) convertView.findViewById(R.id.lblMenuBottomLeft);
        ImageButton lblMenuBottomCenterFirst = (ImageButton) convertView.findViewById(R.id.lblMenuBottomCenterFirst);
        ImageButton lblMenuBottomCenterSecond = (ImageButton) convertView.findViewById(R.id.lblMenuBottomCenterSecond);
        ImageButton lblMenuBottomRight = (ImageButton) convertView.findViewById(R.id.lblMenuBottomRight);


        lblMenuBottomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queried on each click rather than when binding, so the decision uses the current
                // database state.
                List<Notification> activeNotifications = NotificationDAO.getInstance(activity).getAllActive();

                // Confirmation is needed only on NotificationActivity with at least one active
                // entry; for example, with two active notifications both are deactivated after OK,
                // then DiaryListActivity opens. The new instance only carries its class, since the
                // callee uses getClass().
                if(activity.getClass().equals(NotificationActivity.class) && activeNotifications.size() > 0)
                {
                    notificationOnClickAction(activity, activeNotifications, new DiaryListActivity());
                }
                else
                {
                    // When the view's context is already the target class, nothing is started, so
                    // tapping the current screen's button opens no second copy.
                    if (!view.getContext().getClass().equals(DiaryListActivity.class)) {
                        Intent intent = new Intent(activity, DiaryListActivity.class);
                        activity.startActivity(intent);
                        // Zero resources turn off both the enter and the exit animation for this
                        // switch.
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
        // Same flow as the bottom-left button, with GuardianActivity as the target.
        lblMenuBottomCenterFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Notification> activeNotifications = NotificationDAO.getInstance(activity).getAllActive();

                if(activity.getClass().equals(NotificationActivity.class) && activeNotifications.size() > 0) {
                    notificationOnClickAction(activity, activeNotifications, new GuardianActivity());
                }
                else {
                    if (!view.getContext().getClass().equals(GuardianActivity.class)) {
                        Intent intent = new Intent(activity, GuardianActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
        // Same flow as the bottom-left button, with SettingsActivity as the target.
        lblMenuBottomCenterSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Notification> activeNotifications = NotificationDAO.getInstance(activity).getAllActive();

                if(activity.getClass().equals(NotificationActivity.class) && activeNotifications.size() > 0) {
                    notificationOnClickAction(activity, activeNotifications, new SettingsActivity());
                }
                else {
                    if (!view.getContext().getClass().equals(SettingsActivity.class)) {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
        lblMenuBottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new help dialog is built on every click; it is not cached.
                Dialog help = HelpDialogFactory.createDialog(activity);
                help.show();
            }
        });

        return convertView;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(ThemeManager.getInstance(activity).getView(activity, R.layout.kids_menu_level_1), null);
        }

        ImageButton lblListHeader = (ImageButton) convertView.findViewById(R.id.lblMenuHeaderCenter);
        lblListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only group 0 exists, so the header simply flips its expanded state.
                if (expListView.isGroupExpanded(0))
                    expListView.collapseGroup(0);
                else
                    expListView.expandGroup(0);

            }
        });

        // Same confirm-or-navigate flow as the child row buttons, with MedicalListActivity as the
        // target.
        ImageButton lblListHeaderLeft = (ImageButton) convertView.findViewById(R.id.lblMenuHeaderLeft);
        lblListHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Notification> activeNotifications = NotificationDAO.getInstance(activity).getAllActive();

                if(activity.getClass().equals(NotificationActivity.class) && activeNotifications.size() > 0)
                {
                    notificationOnClickAction(activity, activeNotifications, new MedicalListActivity());
                }
                else {
                    if (!view.getContext().getClass().equals(MedicalListActivity.class)) {
                        Intent intent = new Intent(activity, MedicalListActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        });

        // Same flow, with TakingScheduleListActivity as the target.
        ImageButton lblListHeaderRight = (ImageButton) convertView.findViewById(R.id.lblMenuHeaderRight);
        lblListHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Notification> activeNotifications = NotificationDAO.getInstance(activity).getAllActive();

                if(activity.getClass().equals(NotificationActivity.class) && activeNotifications.size() > 0)
                {
                    notificationOnClickAction(activity, activeNotifications, new TakingScheduleListActivity());
                }
                else {
                    if (!view.getContext().getClass().equals(TakingScheduleListActivity.class)) {
                        Intent intent = new Intent(activity, TakingScheduleListActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        });

        return convertView;

    }

    /**
     * Zeigt eine Sicherheitsabfrage an, bevor die Erinnerung verlassen wird.
     * Bei Bestätigung werden alle aktiven Erinnerungen deaktiviert und die Ziel-Activity geöffnet.
     *
     * @param context   aktuelle context / activity
     * @param activeNotifications aktive Erinnerungen, die deaktiviert werden sollen
     * @param targetActivity Activity welche nach dem Context wechsel angezeigt werden soll
     */
    private void notificationOnClickAction(Context context, final List<Notification> activeNotifications, final Activity targetActivity)
    {
        // The dialog uses the passed context; setButton and setButton2 assign the positive and
        // negative buttons.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Achtung");
        alertDialog.setMessage("Möchtest du die Erinnerung zur Einnahme der Medikamente wirklich verlassen? Die aktuelle Erinnerung wird damit gelöscht!");

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each entry is changed and saved one at a time before navigation, so the
                        // next screen finds none of them active.
                        for(Notification n : activeNotifications) {
                            n.setActive(false);
                            NotificationDAO.getInstance(context).saveOrUpdate(n);
                        }

                        // The Intent starts from the adapter's activity, not the passed context;
                        // only the class of targetActivity is used.
                        Intent intent = new Intent(activity, targetActivity.getClass());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
        );

        // The negative button's handler is empty: the dialog closes, no notification changes and
        // no navigation happens.
        alertDialog.setButton2("Zurück", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        alertDialog.show();

    }
}
