/*
 * Carries out the choice from the wishlist edit menu. Index 0 opens a rename dialog prefilled with
 * the current name, whose OK and Cancel buttons go to RenameWishlistListener and
 * ConfirmDialogListener. Index 1 removes the matching wishlist from the user's local list and
 * calls RemoteApi.deleteWishlist with its id. It then shifts the shared selected index and
 * reselects a row if one is still selected.
 */
package com.evrinex.library.prods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.evrinex.library.AppResources;
import com.evrinex.library.controls.EditTextExtended;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Wishlist;

class WishlistOptionsListener implements DialogInterface.OnClickListener {

	final WishlistLongClickListener owner;
	private final Wishlist wishlist;

	WishlistOptionsListener(WishlistLongClickListener owner, Wishlist wishlist) {
		this.owner = owner;
		this.wishlist = wishlist;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.owner.activity, AppResources.StyleResources.Theme_Sherlock_Light));
			builder.setTitle(AppResources.StringResources.rename);

			EditTextExtended input = new EditTextExtended(builder.getContext());
			input.setText(this.wishlist.getName());
			builder.setView(input);

			builder.setPositiveButton(AppResources.StringResources.ok, new RenameWishlistListener(this, input, this.wishlist));

			builder.setNegativeButton(AppResources.StringResources.cancel, new ConfirmDialogListener(this));

			builder.show();
		} else if (which == 1) {
			// Finds the first wishlist with the same id; if none matches, i stays -1 and nothing
			// is removed or sent.
			int i = -1;
			for (int j = 0; j < AppState.getUserDetails().getWishlists().size(); j++) {
				if (wishlist.getId().equals(AppState.getUserDetails().getWishlists().get(j).getId())) {
					i = j;
					break;
				}
			}
			if (i >= 0) {
				AppState.getUserDetails().getWishlists().remove(i);
				RemoteApi.getInstance().deleteWishlist(this.owner.activity, this.wishlist.getId());
				// If the deleted row is at or before the selected one, the selected index moves
				// down by one, e.g. 2 becomes 1. At -1 no row is reselected.
				if (i <= AppState2.getInstance().selectedWishlistIndex) {
					// Deleting the selected row itself also shifts the selection back to the row
					// before it; deleting row 0 while it is selected gives -1.
					AppState2.getInstance().selectedWishlistIndex--;
				}
				this.owner.activity.wishlistAdapter.notifyDataSetChanged();
				if (AppState2.getInstance().selectedWishlistIndex >= 0) {
					try {
						// Simulates a tap on the reselected row so the list's item click handling
						// runs for it. A fresh row view is built for the call, and any exception
						// is printed and ignored.
						this.owner.activity.wishlistList.performItemClick(this.owner.activity.wishlistAdapter.getView(AppState2.getInstance().selectedWishlistIndex, null, null),
								AppState2.getInstance().selectedWishlistIndex, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// This check runs even when no id matched, so an already empty list still shows the
			// empty state.
			if (AppState.getUserDetails().getWishlists().size() == 0) {
				this.owner.activity.showEmptyWishlist();
			}
		}

	}

}
