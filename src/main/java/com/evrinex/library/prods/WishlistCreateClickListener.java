package com.evrinex.library.prods;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;
import com.evrinex.library.controls.EditTextExtended;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Wishlist;
import com.evrinex.model.manifest.ModelBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * Done button of the new-wishlist popup. It rejects blank names, sends the list to the server,
 * adds it locally and reopens the heart popup.
 */
class WishlistCreateClickListener implements View.OnClickListener {
	final ProductsAdapter adapter;
	private final EditTextExtended editText;
	private final PopupWindow window;
	private final ModelBase product;
	private final View anchorView;

	WishlistCreateClickListener(ProductsAdapter adapter, EditTextExtended editText, PopupWindow window, ModelBase prod, View v) {
		this.adapter = adapter;
		this.editText = editText;
		this.window = window;
		this.product = prod;
		this.anchorView = v;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// A name that is blank after trimming shows a toast and leaves the popup open.
		if ("".equals(editText.getText().toString().trim())) {
			AppUtils.showToastResource(AppResources.string.add_empty_wishlist, adapter.activity, false);
		} else {

			final InputMethodManager imm = (InputMethodManager) adapter.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Toggles off the keyboard that showWishlistPopup forced open.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			window.dismiss();
			ArrayList<ModelBase> products = new ArrayList<ModelBase>();
			products.add(this.product);
			RemoteApi.getInstance().createWishlist(adapter.activity, adapter.activity, AppState.getUserDetails().getUserId(), product.getZipUrl(), adapter.encodeUrl(editText.getText().toString().trim()));

			// Added locally once the request is sent, under a time-based id that the reply replaces,
			// so the reopened heart popup already lists it, checked.
			AppState.getUserDetails().getWishlists().add(new Wishlist("newWishlistAdded_" + new Date().getTime(), editText.getText().toString().trim(), "", 0, products));

			// Re-clicking the heart rebuilds the wishlist popup with the new list included.
			anchorView.performClick();
			((IconAndTextViewExtended) anchorView).text1.setTextColor(adapter.activity.getResources().getColor(AppResources.color.like_button_liked));
		}
	}
};
