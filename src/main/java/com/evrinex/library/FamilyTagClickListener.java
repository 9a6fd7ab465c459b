/*
 * Expands or collapses a family section when its tag is clicked. If the family's product list is
 * still empty, it saves the tag bar scroll offset and asks RemoteApi to fetch that family by id.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.ScrollView;

import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.FamilyItem;

class FamilyTagClickListener implements View.OnClickListener {
    final ToolActivity activity;
    private final View expandable;
    private final View arrow;

    FamilyTagClickListener(ToolActivity activity, View expandable, View arrow) {
        this.activity = activity;
        this.expandable = expandable;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View v) {
        activity.toggleView(expandable, arrow);

        // The clicked view's tag holds the family id used both for the lookup and for the request.
        String familyName = (String) v.getTag();

        if (activity.familyState != null) {
            FamilyItem famItem = activity.familyState.findItemById(familyName);
            // Products are fetched only for a known family that has none loaded yet; once the list
            // is filled, later toggles skip the request.
            if (famItem != null && famItem.getProducts().size() == 0) {
                ScrollView scrollView = (ScrollView) activity.findViewById(AppResources.IdResources.productTagBarScrollView);
                activity.familyState.scrollY = scrollView.getScrollY();
                RemoteApi.getInstance().getFamiliesByIds(activity, activity, familyName, "");
            }
        }

    }
}
