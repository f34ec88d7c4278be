/*
 * Lists stored medicals: all of them normally, or, when the screen was started for a result, only
 * those that no taking refers to yet. onResume reloads takings and medicals from their DAOs on
 * every resume and rebuilds the list adapter, so entries added on the add screen appear once
 * control comes back. The calling-activity check decides the filter, how the add button launches
 * its screen, and what the back button does. getHelpScreen picks its help layout from the list
 * built in onResume.
 */
package de.garletix.KiOApp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import de.garletix.KiOApp.Controls.CustomListViewAdapter;
import de.garletix.KiOApp.DataAccess.MedicalDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Medical;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.Util.Constants;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class MedicalListActivity extends AbstractKiOActivity implements WithHelp {

    ListView listView;
    List<Medical> medicals;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_medical_list));
    }

    @Override
    protected void specificCode(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();

        final List<Taking> takingsAll = TakingDAO.getInstance(this).getAll();
        final List<Medical> medicalsAll = MedicalDAO.getInstance(this).getAll();

        if (getCallingActivity() != null) {

            medicals = new ArrayList<Medical>();
            // Keeps a medical only when no taking points at it. For example, medicals 1, 2 and 3
            // with takings for 2 give a list of 1 and 3.
            for(Medical medical : medicalsAll) {
                boolean unscheduled = true;
                for(Taking taking : takingsAll) {
                    if(medical.getId() == taking.getMedical().getId()) {
                        unscheduled = false;
                    }
                }
                if(unscheduled) {
                    medicals.add(medical);
                }
            }

        } else {
            medicals = MedicalDAO.getInstance(this).getAll();
        }

        setListData();

    }

    public void rightActionBtnClick(View v) {
        Intent intent = new Intent(this, AddMedicalActivity.class);
        if (getCallingActivity() != null) {
            // FROM_ADD_TAKING is checked again in onActivityResult, so both places must use the
            // same value.
            startActivityForResult(intent, Constants.FROM_ADD_TAKING);
        } else {
            startActivity(intent);
        }

        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void leftActionBtnClick(View v) {
        // When opened normally, back starts StartActivity with no animation and does not finish
        // this screen. When opened for a result, back finishes this screen and slides it out.
        if (getCallingActivity() == null) {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            finish();
            overridePendingTransition(R.anim.right_out, R.anim.left_in);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // This only logs. The list refresh comes from onResume, which Android runs after
        // onActivityResult when this screen returns to the front.
        if (requestCode == Constants.FROM_ADD_TAKING && resultCode == RESULT_OK) {
            Log.i(MedicalListActivity.class.getName(), "Aufruf aus einem Flow des Einnahmeplans");
        }
    }

    @Override
    public int getHelpScreen() {
        // An empty list, for example when every medical is already scheduled, selects the help
        // variant for an empty list.
        if(medicals.size() == 0 || medicals == null) {
            return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_medical_list_empty);
        } else {
            return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_medical_list);
        }
    }

    /** Privates **/

    private void setListData() {
        listView = (ListView)findViewById(R.id.listViewMedical);
        // Each call sets a new adapter over the current medicals list, so the view shows whatever
        // onResume last built.
        CustomListViewAdapter adapter =  new CustomListViewAdapter<Medical>(this, ThemeManager.getInstance(this).getView(this, R.layout.kids_medical_list_item), medicals, MedicalDAO.getInstance(this), new AddMedicalActivity());
        listView.setAdapter(adapter);
    }

}
