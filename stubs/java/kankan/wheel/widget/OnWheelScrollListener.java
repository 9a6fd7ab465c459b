// Stand-in for the android-wheel widget's listener (kankan.wheel.widget.OnWheelScrollListener): told when the
// wheel starts and stops scrolling.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
