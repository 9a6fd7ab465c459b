// Stand-in for the android-wheel widget's listener (kankan.wheel.widget.OnWheelClickedListener): told which item
// was tapped.
package kankan.wheel.widget;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
