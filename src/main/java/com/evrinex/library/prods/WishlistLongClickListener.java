/*
 * Opens an edit menu when a wishlist row is long-pressed. The dialog uses a Sherlock light theme
 * wrapper and offers rename and delete entries, in that order. WishlistOptionsListener receives
 * the tapped wishlist and acts on the chosen index: 0 renames and 1 deletes.
 */
package com.evrinex.library.prods;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.parsedObjects.Wishlist;

class WishlistLongClickListener implements AdapterView.OnItemLongClickListener {

	final ProductsCatalogActivity activity;

	WishlistLongClickListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View view, final int position, long id) {
		Wishlist item = this.activity.wishlistAdapter.getItem(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, AppResources.StyleResources.Theme_Sherlock_Light));

		// set title
		builder.setTitle(AppResources.StringResources.edit_wishlist);
		Resources resources = this.activity.getResources();
		// The order of these two strings fixes the indices the options listener tests, so
		// reordering them would swap the actions.
		CharSequence[] items = { resources.getString(AppResources.StringResources.rename), resources.getString(AppResources.StringResources.delete_design) };

		builder.setItems(items, new WishlistOptionsListener(this, item));
		builder.create();
		builder.show();
		// The long press is reported as consumed.
		return true;
	}

}
