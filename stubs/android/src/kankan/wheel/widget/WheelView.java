// Stand-in for the wheel widget library: a vertical picker that shows adapter items around the current one.
package src.kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import src.kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows {@code visibleItems} rows with the current item in the middle. A tap on the upper half
 * steps to the previous item, on the lower half to the next (wrapping when cyclic); the step
 * fires the scrolling, changing and then clicked listeners. {@link #setCurrentItem} ignores an
 * index out of range unless the wheel is cyclic, where it wraps; the changing listeners (and, when
 * animated, the scrolling listeners around them) fire only when the item really changes.
 * {@link #setViewAdapter} keeps the current index as it is.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.adapter = viewAdapter;
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        this.visibleItems = Math.max(1, count);
        rebuild();
    }

    public void setCyclic(boolean isCyclic) {
        this.cyclic = isCyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int target = normalize(index);
        if (target < 0 || target == currentItem) {
            return;
        }
        if (animated) {
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
        int old = currentItem;
        currentItem = target;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, old, target);
        }
        if (animated) {
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /** The index for {@code index}: wrapped when cyclic, -1 when out of range or no items. */
    private int normalize(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count <= 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    /** Puts the adapter's views for the rows around the current item into the layout. */
    private void rebuild() {
        removeAllViews();
        if (adapter == null || adapter.getItemsCount() <= 0) {
            return;
        }
        int fallback = normalize(currentItem) >= 0 ? normalize(currentItem) : 0;
        for (int row = 0; row < visibleItems; row++) {
            int index = normalize(currentItem + row - visibleItems / 2);
            View view = adapter.getItem(index >= 0 ? index : fallback, null, this);
            if (view == null) {
                continue;
            }
            // Rows past either end keep their height but show nothing.
            view.setVisibility(index >= 0 ? VISIBLE : INVISIBLE);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int target = normalize(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
            if (target >= 0) {
                setCurrentItem(target, true);
                for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
                    l.onItemClicked(this, target);
                }
            }
            performClick();
        }
        return true;
    }
}
