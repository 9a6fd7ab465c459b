/*
 * Dialog listing the shopping-list products of one item. The constructor looks the item up by id
 * in AppState2.itemsById and binds its shoppingListProducts to the list view through
 * ShoppingListAdapter. The remaining methods give BaseDialog its layout, title, size, top margin,
 * title colour and divider resources.
 */
package com.evrinex.library.shoppinglist;

import android.widget.ListView;

import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;
import com.evrinex.library.FullScreenActivity;
import com.evrinex.library.dialogs.BaseDialog;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.parsedObjects.Item;

/**
 * Dialog that shows the Shopping List of an item.
 * 
 */
public class ShoppingListDialog extends BaseDialog {

	/**
	 * Handed to the adapter, so product links are opened from this activity.
	 */
	private FullScreenActivity activity;
	private Item item;
	private ListView listView;
	
	/**
	 * {@inheritDoc}
	 * @param itemId the id of the item whose shopping list will be shown.
	 */
	public ShoppingListDialog(FullScreenActivity activity, String itemId) {
		super(activity, StyleResources.custom_dialog);
		this.activity = activity;
		// Obtain Item from global map.
		item = AppState2.itemsById.get(itemId);
		// findViewById finds the list only if the BaseDialog constructor has already set the
		// content from getDialogLayout. The item must also be present in itemsById, or the next
		// line throws NullPointerException.
		listView = (ListView) findViewById(IdResources.shoppingListView);
		ShoppingListAdapter adapter = new ShoppingListAdapter(this.activity, item.shoppingListProducts);
		listView.setAdapter(adapter);
	}

	@Override
	protected int getDialogLayout() {
		return LayoutResources.shopping_list;
	}

	@Override
	protected boolean isBack() {
		return false;
	}

	@Override
	protected int getTitleLeftImage() {
		// 0 supplies no image resource id for the title.
		return 0;
	}

	@Override
	protected int getTitle() {
		return StringResources.product_list;
	}

	@Override
	protected int getDialogWidth() {
		return DimenResources.dialog_shopping_list_width;
	}

	@Override
	protected int getDialogHeight() {
		return DimenResources.dialog_shopping_list_height;
	}

	@Override
	protected int getDialogTopMargin() {
		// The top margin reuses the find-friends search dimension, and the border line below
		// reuses the find-friends dark line drawable.
		return DimenResources.dialog_find_friends_search_margin_top;
	}

	@Override
	protected int getTitleColor()  {
		return ColorResources.C858282;
	}

	@Override
	protected int getBorderLine() {
		return DrawableResources.find_friends_line_dark;
	}
}
