/*
 * Shows wishlists by name, reusing the category row layout. The constructor passes the given list
 * to the superclass and also stores it in a public static field, which getView reads, so every
 * instance uses the list given to the most recently built adapter. A row is highlighted when its
 * position equals selectedWishlistIndex in AppState2.
 */
package com.evrinex.library.prods;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.parsedObjects.Wishlist;

import java.util.ArrayList;

/**
 * The Wishlist Adapter class. The structure of each element of the list is done here
 * 
 */
public class WishlistAdapter extends ArrayAdapter<Wishlist> {

	/* The wishlists that the view will show in a list */
	public static ArrayList<Wishlist> wishlists = new ArrayList<Wishlist>();
	
	Activity activity;
	
	/**
	 * Constructor
	 * @param act
	 * @param wishL
	 */
	public WishlistAdapter(Activity act, ArrayList<Wishlist> wishL) {
		super(act, AppResources.LayoutResources.lst_catalog_categories_item, wishL);
		this.activity = act;
		// getView reads this static field rather than the adapter's own data.
		WishlistAdapter.wishlists = wishL;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    ViewHolder holder = null;
	    
	    if (row == null) {
	        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
	        row = inflater.inflate(AppResources.LayoutResources.lst_catalog_categories_item, parent, false); // inflate an XML layout file
	        
	        holder = new ViewHolder();
	        
	        holder.title = (TextView) row.findViewById(AppResources.IdResources.txtCatName);
	        // Set only when the row is inflated, and kept when it is recycled: one line, cut with
	        // an ellipsis at the end.
	        holder.title.setSingleLine();
	        holder.title.setEllipsize(TextUtils.TruncateAt.END);
	        holder.icon = (ImageView) row.findViewById(AppResources.IdResources.imgIcon);
	        holder.layout = (RelativeLayout) row.findViewById(AppResources.IdResources.RelativeLayoutLst);
	        
	        row.setTag(holder);
	    } else {
	        holder = (ViewHolder)row.getTag();
	    }
	    
	    // Cleared before binding, so that a recycled row showing a null wishlist has no stale
	    // name, and the icon stays hidden for every wishlist.
	    holder.title.setText("");
	    holder.icon.setVisibility(View.INVISIBLE);
	    
	    Wishlist cat = WishlistAdapter.wishlists.get(position);
	    if (cat != null) {
	    	holder.title.setText(cat.getName());
	    }
	    
	  //Set the style depending on the state of the wishlist (chosen or not)
		if (AppState2.getInstance().selectedWishlistIndex == position) {
			// Position and index are compared directly, so an index of -1 or one past the end
			// highlights no row.
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_highlighted_text_color));
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_chosen_bg);
		} else {
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_clickable_text_color));
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_unchosen_bg);
		}
	    
	    return row;
	}
	
	/**
	 * The structure of the listing
	 * 
	 * 
	 */
	static class ViewHolder {
       TextView title;
       ImageView icon;
       RelativeLayout layout;
    }
}
