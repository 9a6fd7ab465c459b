/*
 * Fills shopping-list rows with a product's thumbnail, title, brand name and brand icon. When the
 * product has a website, the whole row becomes clickable through ProductLinkClickListener. Rows
 * are recycled with a ViewHolder stored as the view's tag. Each getView call first clears or hides
 * whatever the previous product set, then fills the row for the product at that position. Images
 * are fetched by ImageDownloader with the disc cache turned off.
 */
package com.evrinex.library.shoppinglist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.ImageDownloader;

import java.util.ArrayList;

public class ShoppingListAdapter extends ArrayAdapter<ShoppingListProduct> {

	final LayoutInflater inflater;
	/**
	 * Package-visible so ProductLinkClickListener can start the browser from this activity.
	 */
	Activity activity;

	public ShoppingListAdapter(Activity activity, ArrayList<ShoppingListProduct> shoppingListProducts) {
		super(activity, AppResources.LayoutResources.shopping_list_item, shoppingListProducts);
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(AppResources.LayoutResources.shopping_list_item, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(IdResources.shoppingListThumb);
			holder.title = (TextView) convertView.findViewById(IdResources.shoppingListTitleTv);
			holder.brandIcon = (ImageView) convertView.findViewById(IdResources.shoppingListBrandIcon);
			holder.website = (TextView) convertView.findViewById(IdResources.shoppingListGoToWebsite);
			holder.brandName = (TextView) convertView.findViewById(IdResources.shoppingListBrandTv);
			convertView.setTag(holder);
		} 
		else {
			// Recycled row: old images and texts are blanked so nothing from the previous product
			// shows while new images load.
			holder = (ViewHolder) convertView.getTag();
			holder.thumbnail.setBackgroundDrawable(null);
			holder.thumbnail.setImageBitmap(null);
			holder.brandIcon.setImageBitmap(null);
			holder.brandIcon.setBackgroundDrawable(null);
			holder.title.setText("");
			holder.website.setText("");
			holder.brandName.setText("");
		}

		// The click listener is reset here and set again below only for products with a website.
		// Thumbnail, brand icon and brand name all start invisible; brand icon and brand name are
		// shown below only when the product has data for them.
		convertView.setOnClickListener(null);
		holder.thumbnail.setTag("");
		holder.brandIcon.setTag("");

		holder.thumbnail.setVisibility(View.INVISIBLE);
		holder.brandIcon.setVisibility(View.INVISIBLE);
		holder.brandName.setVisibility(View.INVISIBLE);

		final ShoppingListProduct product = getItem(position);
		if (product != null) {


			try {
				ImageDownloader downloadObj = new ImageDownloader(
						activity, "null", false);
				downloadObj.useDiscCache = false;

				// The layout width is passed for both size arguments. The brand icon call below
				// passes width and height separately.
				downloadObj.startDownload(product.thumbnailUrl, holder.thumbnail, 
						holder.thumbnail.getLayoutParams().width, holder.thumbnail.getLayoutParams().width, true, null);
				holder.title.setText(product.title);
				// A website counts as missing when it is null, empty or the literal text "null".
				// In that case the link text and brand icon are removed from layout (GONE) and the
				// row gets no click listener.
				if (product.website == null || "null".equals(product.website) || "".equals(product.website)) {
					holder.website.setVisibility(View.GONE);
					holder.brandIcon.setVisibility(View.GONE);
				} 
				else {
					holder.website.setVisibility(View.VISIBLE);
					holder.brandIcon.setVisibility(View.VISIBLE);
					holder.website.setText(activity.getString(StringResources.goto_website));
					holder.website.setTag(product.website);
					holder.brandIcon.setTag(product.website);
					convertView.setOnClickListener(new ProductLinkClickListener(ShoppingListAdapter.this,product));
				}

				// The same null, "null" or empty test applies to the brand name, but a missing
				// name only leaves the view invisible, so it keeps its space.
				if (product.brandName == null || product.brandName.equals("null") || product.brandName.equals("")) {
					holder.brandName.setVisibility(View.INVISIBLE);
				}
				else {
					holder.brandName.setVisibility(View.VISIBLE);
					holder.brandName.setText(product.brandName);
				}

				String brandId = product.productId;
				String brandIconUrl = product.brandIconUrl;
				ImageDownloader downloadObj2 = new ImageDownloader(activity, brandId, false);
                downloadObj2.useDiscCache = false;
				downloadObj2.startDownload(brandIconUrl, holder.brandIcon,
						holder.brandIcon.getLayoutParams().width, holder.brandIcon.getLayoutParams().height, true, null);
			} 
			catch (Exception e) {
				// Any exception while filling is reported as a connection problem. The row is
				// still returned, possibly half filled.
				AppUtils.showNoConnectionMessage(getContext());
			}
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView thumbnail;
		TextView  title;
		ImageView brandIcon;
		TextView website;
		TextView brandName;

	}

}
