/*
 * Shows a short confirmation screen and then leaves it on its own after 2000 ms. The "FROM" extra
 * picks the layout: the exported layout for an export, the saved layout otherwise. When the timer
 * fires, a screen opened with startActivityForResult returns RESULT_OK to its caller. Otherwise
 * the same FROM value picks which list screen to start.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import de.garletix.KiOApp.Util.ThemeManager;

public class SavedActivity extends Activity
{


    @Override
    public void onCreate(Bundle icicle) {
    // Captured as final so the delayed Runnable can check the caller and finish this activity.
    final Activity activity = this;
    super.onCreate(icicle);
        // Von woher wurde die Activity aufgerufen
        if(getIntent().getStringExtra("FROM").equals("exportDiaryEntries")){
            // Only "exportDiaryEntries" gets its own layout; every other FROM value, including the
            // add cases below, shows the saved layout.
            setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_exported));
        } else {
            setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_saved));
        }

        // mach ein postDelayed damit die Meldung gelesen werden kann
        new Handler().postDelayed(new Runnable() {

            // Runs on the thread that created the Handler, here the one running onCreate, about
            // 2000 ms later, so the message stays readable until then.
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Verlasse die Maske
                Log.d(SavedActivity.class.getName(), "Verlasse die Maske");
                // This StartActivity intent is only a default: each branch that starts a screen
                // replaces it, and a FROM value that matches no branch starts nothing.
                Intent intent = new Intent(getApplicationContext(),StartActivity.class);

                // wurde was von startActivityForResult returned ist callingActivity != null
                if(activity.getCallingActivity() != null) {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    // ist callingActivity == null dann pruefe von wo die Activity aufgerufen wurde
                    if (getIntent().getStringExtra("FROM").equals("addMedical")) {
                        intent = new Intent(getApplicationContext(), MedicalListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_out,R.anim.left_in);
                    } else if (getIntent().getStringExtra("FROM").equals("addTaking")) {
                        intent = new Intent(getApplicationContext(), TakingScheduleListActivity.class);
                        startActivity(intent);
                    } else if (getIntent().getStringExtra("FROM").equals("addDiaryEntry")) {
                        intent = new Intent(getApplicationContext(), DiaryListActivity.class);
                        startActivity(intent);
                    } else if (getIntent().getStringExtra("FROM").equals("exportDiaryEntries")){
                        intent = new Intent(getApplicationContext(), DiaryListActivity.class);
                        startActivity(intent);
                    }
                }
                // Runs on both paths, after finish or after startActivity, so each exit uses the
                // same slide animation.
                overridePendingTransition(R.anim.right_out,R.anim.left_in);
                }
            }, 2000);
        }
}
