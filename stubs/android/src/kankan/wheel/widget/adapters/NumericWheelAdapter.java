// Stand-in for the wheel widget library: wheel adapter over the whole numbers min..max.
package src.kankan.wheel.widget.adapters;

import android.content.Context;
import java.util.Locale;

/**
 * Items are the numbers minValue..maxValue (maxValue - minValue + 1 items); item i shows
 * (minValue + i) * step, formatted with the given format ("%02d" etc.) or plainly when it is null.
 * Example: (ctx, 0, 3, "%02d", 15) shows 00, 15, 30, 45.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private final int step;

    public NumericWheelAdapter(Context context) {
        this(context, 0, 9);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this(context, minValue, maxValue, format, 1);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int step) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.step = step;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = (minValue + index) * step;
        return format != null ? String.format(Locale.ROOT, format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }
}
