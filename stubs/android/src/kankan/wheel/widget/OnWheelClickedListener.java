// Stand-in for the wheel widget library: listener told when the user taps an item of a WheelView.
package src.kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
