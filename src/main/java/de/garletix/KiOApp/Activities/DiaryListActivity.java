/*
 * Shows diary entries grouped by group name in a list, with a mode for deleting several entries.
 * onResume reloads every entry from DiaryEntryDAO and switches between the empty-list image and
 * the list. It then rebuilds groups from runs of equal group names and calls setListData, which
 * sets a new DiaryListViewAdapter and scrolls to the last group. deleteSelectBtnClick enters
 * DELETE_MODE and swaps the menus, and selectListItem toggles keys in selectedItems.
 * deleteBtnClick asks for confirmation, deletes each selected key through the DAO and reloads,
 * while cancelBtnClick leaves delete mode without deleting.
 */
package de.garletix.KiOApp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.garletix.KiOApp.Controls.DiaryListViewAdapter;
import de.garletix.KiOApp.DataAccess.DiaryEntryDAO;
import de.garletix.KiOApp.Models.DiaryEntry;
import de.garletix.KiOApp.Models.WithHelp;
import de.garletix.KiOApp.R;
import de.garletix.KiOApp.Util.DiaryViewGroup;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DiaryListActivity extends AbstractKiOActivity implements WithHelp {
	List<DiaryEntry> diaryEntries;
	ListView listView;
	/**
	 * List and delete modes. setListData reads the mode to decide which context the adapter gets.
	 */
	public static final int LIST_MODE = 0;
	public static final int DELETE_MODE = 1;
	/**
	 * Keys toggled by selectListItem and passed one by one to DiaryEntryDAO.delete. The set is
	 * cleared whenever delete mode ends.
	 */
	private Vector<Integer> selectedItems = new Vector<Integer>();
	ArrayList<DiaryViewGroup> groups = new ArrayList<DiaryViewGroup>();

	private int actualMode = DiaryListActivity.LIST_MODE;

	private LinearLayout menu, subMenu;

	@Override
	protected void setLayout(Bundle savedInstanceState) {
		setContentView(ThemeManager.getInstance(this).getView(this, R.layout.kids_activity_diary_list));
	}

	@Override
	protected void specificCode(Bundle savedInstanceState) {
		menu = (LinearLayout) findViewById(R.id.linearLayoutDiaryMenu);
		subMenu = (LinearLayout) findViewById(R.id.linearLayoutDiarySubMenu);
	}

	@Override
	public void onResume() {
		super.onResume();
		List<DiaryEntry> diaryEntriesAll = DiaryEntryDAO.getInstance(this).getAll();
		
		 // When started for a result, diaryEntries is a new list holding every loaded entry.
		 // Otherwise getAll is called a second time, and either way the list holds all entries.
		 if (this.getCallingActivity() != null) {
			 diaryEntries = new ArrayList<DiaryEntry>();
			 for (DiaryEntry diaryEntry : diaryEntriesAll) {
				 diaryEntries.add(diaryEntry);
			 }
		 } else
			 diaryEntries = DiaryEntryDAO.getInstance(this).getAll();

		ImageView iw = (ImageView)findViewById(R.id.imageViewEmptyList);
		listView = (ListView) findViewById(R.id.listViewDiaryEntries);
		// An empty diary shows the placeholder image in place of the list.
		if(!diaryEntries.isEmpty()){
			iw.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}else{
			iw.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}

		// A new group starts whenever an entry's group name differs from the one before it, so
		// only adjacent entries share a group. Names A, A, B, A give the groups A with 2 entries,
		// B with 1 and A with 1.
		String actualGroup = "";
		DiaryViewGroup tmpGrp = null;
		int grpIdx = 0;
		if(!diaryEntriesAll.isEmpty()){
			groups = new ArrayList<DiaryViewGroup>();

			for (DiaryEntry diaryEntry : diaryEntriesAll) {
				if(!actualGroup.equals(diaryEntry.getGroupName())){
					// grpIdx counts the groups started so far. The finished group goes in at
					// grpIdx-1, which is the end of the list, and the last group is added after
					// the loop.
					if(grpIdx>0)
						groups.add(grpIdx-1, tmpGrp);
					actualGroup = diaryEntry.getGroupName();
					tmpGrp = new DiaryViewGroup(actualGroup);
					grpIdx++;
				}
				tmpGrp.children.add(diaryEntry.getDiaryViewEntry());
			}
			groups.add(grpIdx-1, tmpGrp);
		}else{
			groups.clear();
		}

		setListData();
	}

	private void setListData(){
		// listView is normally set in onResume and is looked up here in case it is still null.
		if(listView==null)
			listView = (ListView) findViewById(R.id.listViewDiaryEntries);

		Activity context;

		// The adapter gets this activity in delete mode, otherwise a newly constructed
		// AddDiaryEntryActivity instance.
		if(actualMode==DELETE_MODE)
			context = this;
		else
			context = new AddDiaryEntryActivity();

		DiaryListViewAdapter adapter = new DiaryListViewAdapter<DiaryViewGroup>(
				this, 
				ThemeManager.getInstance(this).getView(this, R.layout.kids_diary_listview_row), 
				groups, 
				DiaryEntryDAO.getInstance(this),
				context);

		listView.setAdapter(adapter);
		// Scrolls only when there is at least one group, so the last group comes into view.
		if (groups.size() > 0)
			listView.smoothScrollToPosition(groups.size()-1);
	}

	public void rightActionBtnClick(View v) {
		Intent addDiaryEntry = new Intent(DiaryListActivity.this,
				AddDiaryEntryActivity.class);
		startActivity(addDiaryEntry);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void leftActionBtnClick(View v) {
		// When not started for a result, StartActivity opens with no animation. Otherwise the
		// activity finishes with the reverse slide.
		if(this.getCallingActivity() == null) {
			Intent start = new Intent(this, StartActivity.class);
			startActivity(start);
			overridePendingTransition(0, 0);
		} else {
			finish();
			overridePendingTransition(R.anim.right_out,	R.anim.left_in);
		}
	}

	@Override
	public int getHelpScreen() {
		// The help screen for an empty list is chosen when the entries are missing or there are
		// none.
		if(this.diaryEntries==null || this.diaryEntries.size()==0)
			return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_diary_list_empty);
		else
			return ThemeManager.getInstance(this).getView(this, R.layout.kids_help_activity_diary_list);
	}

	public void deleteSelectBtnClick(View v) {
		// Rebuilding the adapter makes it receive this activity as its context for delete mode.
		actualMode = DELETE_MODE;
		menu.setVisibility(View.INVISIBLE);
		subMenu.setVisibility(View.VISIBLE);
		setListData();
	}

	public void deleteBtnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Bist Du Dir sicher, dass Du die Einträge endgültig löschen möchtest?");

		final DiaryEntryDAO daoObj = DiaryEntryDAO.getInstance(this);
		builder.setPositiveButton("Löschen",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Each selected key is deleted, then the menus, mode and selection are reset
				// before onResume reloads the list from the DAO.
				Iterator<Integer> itr = selectedItems.iterator();
				while (itr.hasNext())
					daoObj.delete(itr.next().intValue());
				resetOptions();

				// reset mode
				actualMode = LIST_MODE;
				selectedItems.clear();
				onResume();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Abbrechen",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void exportBtnClick(View v) {
		Intent exportDiaryEntries = new Intent(DiaryListActivity.this,
				ExportDiaryEntriesActivity.class);
		startActivity(exportDiaryEntries);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void cancelBtnClick(View v) {
		resetOptions();

		// reset mode
		actualMode = LIST_MODE;
		selectedItems.clear();
		setListData();
	}

	private void resetOptions() {
		menu.setVisibility(View.VISIBLE);
		subMenu.setVisibility(View.INVISIBLE);
	}

	public void selectListItem(int index) {
		// Boxing to Integer makes remove(Object) drop the matching value. With a plain int,
		// Vector.remove would treat the number as a position.
		Integer key = index;
		if (selectedItems.contains(key)) {
			selectedItems.remove(key);
		} else {
			selectedItems.add(key);

		}

	}

	public boolean isListItemSelected(int index) {
		// The int is autoboxed, so this compares values, not positions.
		return selectedItems.contains(index);
	}

	public int getActualMode() {
		return actualMode;
	}

}
