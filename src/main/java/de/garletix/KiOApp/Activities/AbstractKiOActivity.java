/*
 * Base class for the app's screens. onCreate loads the stored preferences and gives Api the
 * application context. It then rebuilds the shared kid and guardian vCard contacts if they are not
 * yet in memory, and starts push registration when Play services are usable. After that it hands
 * control to the subclass through setLayout, styles the action bar title and wires the expandable
 * list, so every subclass layout must contain the lvExp view. specificCode runs last. While the
 * screen is resumed, a broadcast receiver forwards API and push messages to activityInfo, which
 * subclasses may extend.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.App;
import de.garletix.KiOApp.BroadcastReceiver.ApiBroadcastReceiver;
import de.garletix.KiOApp.Controls.ExpandableListAdapter;
import de.garletix.KiOApp.GCM.KiORegistrationIntentService;
import de.garletix.KiOApp.Util.ThemeManager;
import de.garletix.KiOApp.Util.VCardContacts;

public abstract class AbstractKiOActivity extends Activity {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;

    /**
     * Active only between onResume and onPause; a null payload is dropped before it reaches
     * activityInfo.
     */
    protected ApiBroadcastReceiver apiBroadcastReceiver = new ApiBroadcastReceiver() {
        @Override
        protected void notifyUI(String json) {
            if (json != null) {
                activityInfo(json);
            }
        }
    };

    /**
     * Request code passed to the Play services error dialog so its result can be told apart from
     * other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("KIO_PREFERENCES", Context.MODE_PRIVATE);
        Api.setContext(getApplicationContext());

        String vCard;
        vCard = prefs.getString("KEY_KID_VCARD", null);
        // The App fields are static, so only the first activity created after the process starts
        // parses the stored vCard; later activities reuse the same object.
        if(App.kidContact == null && vCard != null){
            App.kidContact  = new VCardContacts(getApplicationContext(),vCard , VCardContacts.ContactType.KID);
        }

        vCard = prefs.getString("KEY_GUARDIAN_VCARD", null);
        if(App.guardianContact == null && vCard != null){
            App.guardianContact  = new VCardContacts(getApplicationContext(),vCard , VCardContacts.ContactType.GUARDIAN);
        }

        // GCM Registrieung anstossen

        if (checkPlayServices()) {
            Intent intent = new Intent(this, KiORegistrationIntentService.class);
            startService(intent);
        }

        // The subclass must set its content view here, because the findViewById lookups that
        // follow search the hierarchy it creates.
        setLayout(savedInstanceState);

        TextView actionbarTxt = (TextView) findViewById(R.id.actionbarTxt);
        if (actionbarTxt != null) {
            actionbarTxt.setTypeface(ThemeManager.getInstance(this).getFont(this, ThemeManager.HEADLINE));
        }

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        expListView.setDivider(null);

        expListView.setGroupIndicator(null);

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                System.out.println("onGroupClick");
                return true;
            }
        });

        // setting list adapter
        listAdapter = new ExpandableListAdapter(this);
        expListView.setAdapter(listAdapter);

        // Runs after the list and its adapter exist, so subclass code can rely on both.
        specificCode(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps the receiver active only while this
        // screen is in the foreground; the two calls must stay paired or unregisterReceiver
        // throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GCM_RECEIVED_MESSAGE");
        intentFilter.addAction("API_BROADCAST_INTENT");

        registerReceiver(apiBroadcastReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(apiBroadcastReceiver);
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the
     * resolution dialog and any other error ends this activity. Both error cases return false, so
     * the registration service is not started.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("MAIN", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    // manage what to do when handling an intent of the ApiService
    protected void activityInfo(String status) {
        // These five statuses reopen GuardianActivity with no transition animation. The location
        // and vCard statuses are only logged, and any other text is ignored.
        if (status.equals("accepted") ||
                status.equals("kill") ||
                status.equals("API_BROADCAST_EXTRA_RESTART") ||
                status.equals("API_BROADCAST_EXTRA_REGISTRATION_STATE") ||
                status.equals("API_BROADCAST_EXTRA_REGISTRATION_COMPLETE")) {
            Log.d(this.getClass().getName(), status);
            Intent i = new Intent(this, GuardianActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (status.equals("plsUpdateLocation")) {
            Log.d(this.getClass().getName(), status);
        } else if (status.equals("vCard")) {
            Log.d(this.getClass().getName(), status);
        }
    }

    protected abstract void setLayout(Bundle bundle);

    protected abstract void specificCode(Bundle bundle);

}
