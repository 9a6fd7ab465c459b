package com.evrinex.library.controls;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.actionbar.ActionBarMenuBuilder;

/**
 * Rows of the navigation drawer, one per entry of the menu builder's parallel arrays: the icon
 * glyph and the label, with the entry's colours and background. The item id of a row is its menu
 * id, which is what the click handlers switch on. The white-label magazine entry (id 7) is shown
 * disabled unless that feature itself is on (it may be listed by its show-as-disabled toggle only).
 */
public class NavigationListAdapter extends BaseAdapter {

    private final Activity activity;
    private ActionBarMenuBuilder menu;

    /**
     * itemId and title belong to the screen that opens the drawer; the rows are the same for
     * every screen.
     */
    public NavigationListAdapter(Activity activity, ActionBarMenuBuilder menu, int itemId, String title) {
        this.activity = activity;
        this.menu = menu;
    }

    /**
     * Takes a new menu model, e.g. after the offline package has reloaded the configuration. The
     * caller notifies the list.
     */
    public void setDrawerData(ActionBarMenuBuilder menu) {
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return menu.getMenuIds().size();
    }

    @Override
    public Object getItem(int position) {
        return menu.getMenuTitles()[position];
    }

    @Override
    public long getItemId(int position) {
        return menu.getMenuIds().get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemId(position) != 7 || HomeStylerUtils.getConfigBoolean("toggleFeatures", "white_label_magazine_gallery", false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconAndTextViewExtended row = (IconAndTextViewExtended) convertView;
        if (row == null) {
            row = new IconAndTextViewExtended(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int spacing = (int) activity.getResources().getDimension(AppResources.DimenResources.elements_spacing);
            row.setPadding(spacing, spacing, spacing, spacing);
            row.text2.setPadding(spacing, 0, 0, 0);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        row.text1.setText(String.valueOf(menu.getIconChars()[position]));
        row.text1.setTextColor(menu.getIconColors()[position]);
        row.text2.setText(menu.getMenuTitles()[position]);
        row.text2.setTextColor(menu.getTitleColors()[position]);
        // each row needs its own drawable: one state list can't show two rows' states
        row.setBackgroundDrawable(menu.getBackgrounds()[position].getConstantState().newDrawable());
        row.setEnabled(isEnabled(position));
        return row;
    }
}
