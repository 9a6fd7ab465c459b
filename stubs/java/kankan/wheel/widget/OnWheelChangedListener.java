// Stand-in for the android-wheel widget's listener (kankan.wheel.widget.OnWheelChangedListener): told each time
// the wheel's current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
