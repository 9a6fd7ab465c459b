// Stand-in for the android-wheel widget's adapter type (kankan.wheel.widget.adapters.WheelViewAdapter): the items
// a WheelView shows.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The view of the item at index; convertView, when not null, is an earlier view to reuse.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
