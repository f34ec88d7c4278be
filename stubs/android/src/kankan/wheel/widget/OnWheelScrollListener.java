// Stand-in for the wheel widget library: listener told when a WheelView starts and stops moving.
package src.kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
