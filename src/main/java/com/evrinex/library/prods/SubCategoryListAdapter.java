/*
 * Lists the subcategories of the product catalog's current category path. Each constructor clears
 * a private static list and refills it from HomeStylerUtils.getSubCategoriesForPath, so every
 * instance shows the latest contents. getView first styles the row selected in AppState2 as
 * chosen. It then lets a category's emphasis decide the text type, and finally adds the modeller
 * status prefix.
 */
package com.evrinex.library.prods;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evrinex.library.AppResources;
import com.evrinex.library.controls.TextViewExtended;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;

import java.util.ArrayList;

/**
 * The subcategories listing in hierarchical catalogue style
 * 
 */
public class SubCategoryListAdapter extends ArrayAdapter<ProductCategory> {

	private static ArrayList<ProductCategory> subCategories = new ArrayList<ProductCategory>();
	private boolean showIcons = true;
	Activity activity;
	
	/**
	 * Constructor
	 * 
	 */
	public SubCategoryListAdapter(Activity act) {
		super(act, AppResources.LayoutResources.lst_catalog_categories_item, subCategories);
		showIcons = HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_show_catalog_category_icons", true);
		this.activity = act;
		// The list is static, so it is cleared first. Without this, the entries of an earlier path
		// would stay ahead of the new ones.
		subCategories.clear();
		ArrayList<ProductCategory> subCategoriesTranzit = HomeStylerUtils.getSubCategoriesForPath(AppState2.getInstance().getProductCatalog().getCategoryPath());
		for(ProductCategory cat : subCategoriesTranzit) {
			subCategories.add(cat);
		}
		
		notifyDataSetChanged();
	}
	
	public ArrayList<ProductCategory> getCategories() {
		return subCategories;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    ViewHolder holder = null;
	    
	    if (row == null) {
	        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
	        row = inflater.inflate(AppResources.LayoutResources.lst_catalog_categories_item, parent, false);
	        
	        holder = new ViewHolder();
	        holder.title = (TextViewExtended) row.findViewById(AppResources.IdResources.txtCatName);
	        holder.icon = (ImageView) row.findViewById(AppResources.IdResources.imgIcon);
	        
	        row.setTag(holder);
	    } else {
	        holder = (ViewHolder)row.getTag();
	        holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_clickable_text_color));
	    }
	    
		// Reads the static list directly; it is the same list that was handed to the superclass.
		ProductCategory cat = subCategories.get(position);
		if (! showIcons) {
			holder.icon.setVisibility(View.GONE);
		} else {
		    if (cat != null) {
			    	// With icons switched on, a non-null category still hides its icon, so icons
			    	// only show where a recycled row left one visible for a null entry.
			    	holder.icon.setVisibility(View.GONE);
			    }
		}
		
		//Set the style depending on the state of the category (chosen or not)
		if (AppState2.getInstance().getProductCatalog().getSelectedSubCategory() == position) {
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_highlighted_text_color));
			// Type 1 goes with the highlighted color, and type 0 with the clickable color below.
			holder.title.setType(1);
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_chosen_bg);
		} else {
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_clickable_text_color));
			holder.title.setType(0);
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_unchosen_bg);
		}
		
		if (cat != null) {
			holder.title.setText(cat.getName());
			if(cat.isEmphasize()){ //emphasize the category (bold and color)
				// This runs after the selection styling, so an emphasized category is highlighted
				// even when it is not selected.
				holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_highlighted_text_color));
				
				holder.title.setType(1);
			} else {
				// Also undoes the type 1 set above for a selected row that is not emphasized,
				// while its highlighted color stays.
				holder.title.setType(0);
			}
			// Runs last because it adds a prefix to the title set above.
			if(AppState.userIsModeller) CategoryListAdapter.applyStatusStyle(activity, cat.getStatus(), holder.title);
		}
		return row;
	}

	static class ViewHolder {
	       TextViewExtended title;
	       ImageView icon;               
	    }
	
}
