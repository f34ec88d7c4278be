/*
 * Shows the stored takings in a list and switches to an empty-list image when there are none. The
 * list is read again from TakingDAO each time the screen resumes. The right action button opens
 * AddTakingScheduleActivity with a slide animation, and the left one goes to StartActivity. The
 * help layout depends on whether takings is empty.
 */
package de.garletix.KiOApp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.garletix.KiOApp.Controls.CustomListViewAdapter;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.R;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.List;

public class TakingScheduleListActivity extends AbstractKiOActivity implements WithHelp {

	ListView listView;
	/**
	 * Null until the first onResume, then replaced by a fresh list from the DAO on every resume.
	 */
	List<Taking> takings;

	@Override
	protected void setLayout(final Bundle savedInstanceState) {
		setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_takingschedule_list));
	}
	
	@Override
	protected void specificCode(final Bundle savedInstanceState) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in specificCode reads the list again whenever the activity
		// returns to the foreground, for example after AddTakingScheduleActivity finishes.
		takings = TakingDAO.getInstance(this).getAll();
		setListData();
	}

	private void setListData() {
		listView = (ListView) findViewById(R.id.listViewTaking);
		// Only a non-empty list gets an adapter and is made visible. An empty one is hidden and the
		// empty-list image shown, as when the screen first opens.
		if (takings.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			// The adapter gets the item layout, the takings, the DAO and a new
			// AddTakingScheduleActivity instance.
			final CustomListViewAdapter adapter = new CustomListViewAdapter<Taking>(this, ThemeManager.getInstance(this).getView(this, R.layout.kids_medical_list_item), takings, TakingDAO.getInstance(this), new AddTakingScheduleActivity());
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			findViewById(R.id.imageViewEmptyList).setVisibility(View.VISIBLE);
		}
	}
	
	public void rightActionBtnClick(final View view) {
		final Intent intent = new Intent(this, AddTakingScheduleActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	public void leftActionBtnClick(final View view) {
		final Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	@Override
	public int getHelpScreen() {
		// The null check covers a help request before onResume has loaded takings; null and empty
		// both give the empty-list help layout.
		if (takings == null || takings.size() == 0) {
			return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_takingschedule_list_empty);
		} else {
			return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_takingschedule_list);
		}
	}
}
