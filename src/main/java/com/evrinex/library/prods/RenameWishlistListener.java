package com.evrinex.library.prods;

import android.content.DialogInterface;

import com.evrinex.library.controls.EditTextExtended;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Wishlist;

/**
 * OK button of the rename dialog: renames the wishlist locally, asks the server to rename it (edit
 * action 2 carries the new name) and redraws the wishlist list.
 */
class RenameWishlistListener implements DialogInterface.OnClickListener {

	final WishlistOptionsListener owner;
	private final EditTextExtended input;
	private final Wishlist wishlist;

	RenameWishlistListener(WishlistOptionsListener owner, EditTextExtended input, Wishlist wishlist) {
		this.owner = owner;
		this.input = input;
		this.wishlist = wishlist;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newName = input.getText().toString();
		wishlist.setName(newName);
		RemoteApi.getInstance().editWishlist(owner.owner.activity, wishlist.getId(), 2, "", newName);
		owner.owner.activity.wishlistAdapter.notifyDataSetChanged();
	}
}
