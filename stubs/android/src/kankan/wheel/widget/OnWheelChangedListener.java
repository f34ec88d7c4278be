// Stand-in for the wheel widget library: listener told when a WheelView's current item changes.
package src.kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
