/*
 * Lists IKiORowItem entries with a title, an interval subtitle and a preview picture, and turns
 * touch gestures on each row into actions. getView binds the row and stores the item id as the
 * title view's tag; onTouch reads that tag back on finger-up. A horizontal move of more than 100
 * px toggles a delete button that deletes through the IDAO and reloads the whole list from getAll;
 * a move under 10 px opens clickActivity's class with the id, or returns the id as the result when
 * the hosting activity was started for one.
 */
package de.garletix.KiOApp.Controls;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.R;
import de.garletix.KiOApp.DataAccess.IDAO;
import de.garletix.KiOApp.Models.IKiORowItem;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class CustomListViewAdapter<T extends IKiORowItem> extends ArrayAdapter<IKiORowItem> implements View.OnTouchListener {

    IDAO dataAccessObject;
    Activity activity;
    Activity clickActivity;

    /**
     * X of the last ACTION_DOWN, compared with the X at ACTION_UP to tell a swipe from a tap.
     */
    float lastX;

    public CustomListViewAdapter(Activity context, int resourceId, List items, IDAO iDao, Activity clickActivity) {
        super(context, resourceId, items);

        // Hides the empty-list image when there are items; for an empty list its visibility is
        // left as the layout set it.
        if(items.size() > 0) {
            context.findViewById(R.id.imageViewEmptyList).setVisibility(View.INVISIBLE);
        }
        this.activity = context;
        this.dataAccessObject = iDao;
        this.clickActivity = clickActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float mCurX = motionEvent.getX();
        // save the ACTION_DOWN coordinate X.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = mCurX;
        }
        // check the user lift finger(s).
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            final TextView viewTitle = (TextView)view.findViewById(R.id.title);
            // Unboxes the Integer id that getView stored as the title's tag.
            final int id = (int)viewTitle.getTag();
            // Example: down at 300 and up at 150 gives 150, a swipe; up at 295 gives 5, a tap; a
            // move between 10 and 100 px either way does nothing.
            if (lastX - mCurX < -100 || lastX - mCurX > 100) {
               Log.d(CustomListViewAdapter.class.getName(), "Swipe: ACTION_UP " + mCurX);
                final TextView deleteButton = (TextView) view.findViewById(R.id.deleteButton);
                deleteButton.setTypeface(ThemeManager.getInstance(activity).getFont(activity, ThemeManager.CONTENT_BOLD));
                // Each swipe toggles the button; the listener is attached only when it is being
                // shown, capturing this row's id.
                if (deleteButton.getVisibility() == View.VISIBLE) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteButton.setVisibility(View.GONE);
                            dataAccessObject.delete(id);
                            // After deleting, the adapter is emptied and refilled from getAll, so
                            // the list follows the stored data instead of dropping a single row.
                            CustomListViewAdapter.this.clear();
                            List<IKiORowItem> iKiORowItems = new ArrayList<IKiORowItem>();
                            List<T> items = dataAccessObject.getAll();

                            // An empty result shows the empty-list image and adds no rows.
                            if(items.size()==0){
                                activity.findViewById(R.id.imageViewEmptyList).setVisibility(View.VISIBLE);
                            }else{
                                iKiORowItems.addAll(items);
                            }

                            CustomListViewAdapter.this.addAll(
                                    iKiORowItems
                            );
                        }
                    });
                }
            } else if (10 > lastX- mCurX && lastX- mCurX > -10 ) {
                Log.d(CustomListViewAdapter.class.getName(), "" + motionEvent.getActionIndex());
                Intent intent = new Intent(activity, clickActivity.getClass());
                intent.putExtra("CUSTOMLIST_ID", id);
                // A calling activity means this list was opened for a result: the id goes back as
                // RESULT_OK and the list closes; otherwise the target activity is started on top.
                if (activity.getCallingActivity() != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.right_out, R.anim.left_in);
                } else {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP of this row
        // coming to this listener.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IKiORowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        if (convertView == null) {
            // The layout id comes from ThemeManager, so a new row follows the current theme.
            convertView = mInflater.inflate(ThemeManager.getInstance(activity).getView(activity, R.layout.kids_medical_list_item), null);

            holder = new ViewHolder();

            holder.txtTitle         = (TextView)convertView.findViewById(R.id.title);
            holder.txtSubTitle      = (TextView)convertView.findViewById(R.id.subTitle);
            holder.imageView        = (ImageView)convertView.findViewById(R.id.icon);
            holder.deleteButton     = (Button)convertView.findViewById(R.id.deleteButton);
            holder.row              = (RelativeLayout) convertView.findViewById(R.id.row);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        holder.txtTitle.setText(rowItem.getTitle());
        holder.txtTitle.setTypeface(ThemeManager.getInstance(activity).getFont(activity, ThemeManager.HEADLINE));
        // A null subtitle hides the text view, as it is inflated, also in a recycled row.
        if(rowItem.getSubTitle() != null) {
            holder.txtSubTitle.setVisibility(View.VISIBLE);
            holder.txtSubTitle.setText(getSubTitleText(rowItem.getSubTitle()));
        } else {
            holder.txtSubTitle.setVisibility(View.GONE);
        }
        holder.txtSubTitle.setTypeface(ThemeManager.getInstance(activity).getFont(activity, ThemeManager.CONTENT_REGULAR));

        // This tag is what onTouch reads back as the item id. A recycled row shows no delete
        // button, whose listener holds the id of the item the row showed before.
        holder.txtTitle.setTag(rowItem.getId());
        holder.deleteButton.setVisibility(View.GONE);
        holder.imageView.setImageBitmap(rowItem.getPreviewPicture(activity, R.drawable.kids_listimage));

        convertView.setOnTouchListener(this);

        return convertView;
    }

    /**
     * Joins interval names with comma and space: one interval gives its name and an empty list an
     * empty string; for A and B the loop builds "A, B, " and the substring drops the last two
     * characters, giving "A, B".
     */
    private String getSubTitleText(List<Interval> subTitleList) {
        String subTItle = "";
        if (subTitleList.size() == 1) {
            subTItle = subTitleList.get(0).getName();
        } else if (subTitleList.size() > 1) {
            for (Interval interval : subTitleList) {
                subTItle += interval.getName() + ", ";
            }
            subTItle = subTItle.substring(0, subTItle.length()-2);
        }

        return subTItle;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView txtTitle;
        TextView txtSubTitle;
        ImageView imageView;
        Button deleteButton;
        RelativeLayout row;
    }

}
