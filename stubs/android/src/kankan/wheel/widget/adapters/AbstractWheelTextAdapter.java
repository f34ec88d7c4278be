// Stand-in for the wheel widget library: base adapter whose items are texts shown in a TextView.
package src.kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items are built from the layout given as item resource (a plain TextView made in code when it is
 * {@link #TEXT_VIEW_ITEM_RESOURCE} or {@link #NO_RESOURCE}); the text of {@link #getItemText(int)}
 * goes into the view with the item text resource id, or into the item itself when that id is
 * {@link #NO_RESOURCE}. Plain TextViews built in code go through {@link #configureTextView}.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Item resource: a plain TextView made in code. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource: for the item, a plain TextView; for the text id, the item itself. */
    protected static final int NO_RESOURCE = 0;

    protected final Context context;
    protected final LayoutInflater inflater;
    private final int itemResourceId;
    private int itemTextResourceId;
    private int textColor = 0xFF101010;
    private float textSizeSp = 20;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /** Id of the TextView inside the item layout that gets the item's text. */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** The text of item {@code index}; subclasses widen it to public where callers read it. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public abstract int getItemsCount();

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        boolean plain = itemResourceId == TEXT_VIEW_ITEM_RESOURCE || itemResourceId == NO_RESOURCE;
        View view = cachedView;
        if (view == null) {
            view = plain ? new TextView(context) : inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView;
        if (itemTextResourceId != NO_RESOURCE) {
            textView = (TextView) view.findViewById(itemTextResourceId);
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = null;
        }
        if (textView == null) {
            throw new IllegalStateException("wheel item has no TextView for its text");
        }
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        if (plain) {
            configureTextView(textView);
        }
        return view;
    }

    /** Styles a plain TextView item: colour, size, centred single line. */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
