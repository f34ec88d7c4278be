/*
 * Shows diary entries grouped into rows, each row being a title plus a MultirowGridView of the
 * group's children. getView inflates the themed row layout only for a new view, caches the title
 * and grid in a ViewHolder, then sets the group title and gives the grid a new
 * DiaryGridViewAdapter over the group's children, which handles taps on the cells.
 */
package de.garletix.KiOApp.Controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.DataAccess.IDAO;
import de.garletix.KiOApp.Util.DiaryViewGroup;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.ArrayList;

public class DiaryListViewAdapter<T extends DiaryViewGroup> extends ArrayAdapter<DiaryViewGroup> {

    IDAO dataAccessObject;
    Activity activity;
    Activity clickActivity;

    float lastX;

    public DiaryListViewAdapter(Activity context, int resourceId, ArrayList<DiaryViewGroup> items, IDAO iDao, Activity clickActivity) {
        super(context, resourceId, items);

        // Hides the empty-list image when there are groups; for none its visibility is left as the
        // layout set it.
        if(items.size() > 0) {
            context.findViewById(R.id.imageViewEmptyList).setVisibility(View.INVISIBLE);
        }
        this.activity = context;
        this.dataAccessObject = iDao;
        this.clickActivity = clickActivity;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiaryViewGroup rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(ThemeManager.getInstance(activity).getView(activity, R.layout.kids_diary_listview_row), null);

            holder = new ViewHolder();

            holder.txtTitle         = (TextView)convertView.findViewById(R.id.txtGroupTitle);
            holder.gridViewGroup    = (MultirowGridView)convertView.findViewById(R.id.gridViewDiaryMonth);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new grid adapter is built on each bind, so a recycled row shows the current group's
        // children rather than those of the group it showed before.
        DiaryGridViewAdapter adapter = new DiaryGridViewAdapter(activity, rowItem.children, clickActivity);
        holder.gridViewGroup.setAdapter(adapter);

        holder.txtTitle.setText(rowItem.groupTitle);
        // The title font is looked up from ThemeManager on every bind.
        holder.txtTitle.setTypeface(ThemeManager.getInstance(activity).getFont(activity, ThemeManager.HEADLINE));

        return convertView;
    }


    private class ViewHolder {
        TextView txtTitle;
        MultirowGridView gridViewGroup;
        RelativeLayout row;
    }


}
