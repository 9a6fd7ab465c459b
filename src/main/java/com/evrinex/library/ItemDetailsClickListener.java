/*
 * Opens the details of the item shown full screen. The item is looked up by the activity's item id
 * in a shared id-to-item map and opened under the origin string "item details for sl".
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.parsedObjects.Item;

class ItemDetailsClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    ItemDetailsClickListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Item item = AppState2.itemsById.get(activity.itemId);
        FullScreenActivity.openItemDetails(activity, item, "item details for sl");
    }
}
