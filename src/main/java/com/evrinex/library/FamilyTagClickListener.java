package com.evrinex.library;

import android.view.View;
import android.widget.ScrollView;

import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.FamilyItem;

class FamilyTagClickListener implements View.OnClickListener {
    final ToolActivity activity;
    private final View view;
    private final View view2;

    FamilyTagClickListener(ToolActivity activity, View view, View view2) {
        this.activity = activity;
        this.view = view;
        this.view2 = view2;
    }

    @Override
    public void onClick(View v) {
        activity.toggleView(view, view2);

        String familyName = (String) v.getTag();

        if (activity.familyState != null) {
            FamilyItem famItem = activity.familyState.findItemById(familyName);
            if (famItem != null && famItem.getProducts().size() == 0) {
                ScrollView scrollView = (ScrollView) activity.findViewById(AppResources.IdResources.productTagBarScrollView);
                activity.familyState.scrollY = scrollView.getScrollY();
                RemoteApi.getInstance().getFamiliesByIds(activity, activity, familyName, "");
            }
        }

    }
}
