// Stand-in for the wheel widget library: what a WheelView asks of its adapter.
package src.kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /** The view showing item {@code index}; {@code cachedView} may be reused when not null. */
    View getItem(int index, View cachedView, ViewGroup parent);
}
