/*
 * Feeds a grid of diary day cells from a list of DiaryViewEntry, showing each entry's day and
 * keeping the entry itself as the cell's tag. When clickActivity is a DiaryListActivity, a tap in
 * its delete mode reports the entry id through selectListItem and flips the cell between the
 * themed selected background and transparent; taps in other modes do nothing. For any other
 * clickActivity, a tap starts that activity's class with the entry id. Cells are first drawn
 * selected or not from the activity's isListItemSelected.
 */
package de.garletix.KiOApp.Controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.DiaryListActivity;
import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.Util.DiaryViewEntry;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.List;

public class DiaryGridViewAdapter extends BaseAdapter {

    public Activity activity;
    LayoutInflater inflater;
    private List<DiaryViewEntry> items;
    /**
     * Themed selection drawable, looked up again on every getView call and used by the click
     * listeners.
     */
    int backgroundResource;
    Activity clickActivity;



    public DiaryGridViewAdapter(Activity activity, List<DiaryViewEntry> items, Activity clickActivity) {
        this.activity = activity;
        this.items = items;
        this.clickActivity = clickActivity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's id serves as the adapter's item id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(ThemeManager.getInstance(activity).getView(activity, R.layout.kids_diary_listview_griditem), null);
        }


        backgroundResource = ThemeManager.getInstance(activity).getView(activity, R.drawable.kids_listitem_selected_background);

        final TextView text = (TextView)convertView.findViewById(R.id.textViewElement);
        text.setText(items.get(position).day);
        text.setTypeface(ThemeManager.getInstance(activity).getFont(activity, ThemeManager.CONTENT_REGULAR));
        // The click listener reads the entry back from this tag, not from the position.
        text.setTag(items.get(position));
        // A fresh or recycled cell is drawn from the activity's selection, which the click
        // handler below reads back from the background.
        if (clickActivity instanceof DiaryListActivity && ((DiaryListActivity) clickActivity).isListItemSelected(items.get(position).id)) {
            text.setBackgroundResource(backgroundResource);
        } else {
            text.setBackgroundColor(Color.TRANSPARENT);
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiaryViewEntry entry = (DiaryViewEntry)view.getTag();

                // Unlike the instanceof test above, this compares the ending of the class name, so
                // only a class whose name ends in DiaryListActivity takes this branch.
                if (clickActivity.getClass().toString().endsWith("DiaryListActivity")) {
                    int aktuellerMode = ((DiaryListActivity) clickActivity).getActualMode();
                    if (aktuellerMode == DiaryListActivity.DELETE_MODE) {
                        ((DiaryListActivity) clickActivity).selectListItem(entry.id);
                        Drawable drawable = text.getBackground();
                        // Selection state is read from the background: no drawable, or a
                        // transparent ColorDrawable, counts as unselected; anything else counts as
                        // selected.
                        boolean isSelected = drawable != null;
                        if (drawable != null ) {
                            if (drawable.getClass().toString().endsWith("ColorDrawable") && ((ColorDrawable) drawable).getColor() == Color.TRANSPARENT) {
                                isSelected = false;
                            }
                        }
                        // An unselected cell gets the themed selected background.
                        if (!isSelected) {
                            text.setBackgroundResource(backgroundResource);
                        } else {
                            // A transparent colour is what the next tap reads as
                            // unselected.
                            text.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                } else {
                    // Any other target is opened with the entry id, sliding in from the right.
                    Intent intent = new Intent(activity, clickActivity.getClass());
                    intent.putExtra("CUSTOMLIST_ID", entry.id);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        return convertView;
    }

}
