/*
 * Lists the top-level product categories from one static list that every instance shares. The list
 * is filled only while it is empty, first with the special entries that are switched on in
 * AppState.featureFlags, then with AppState.getProducts(). getView picks one of two row layouts.
 * It shows an icon from a drawable named "cat_" plus the id, or else from a downloaded logo. It
 * highlights a row from the activity's selection flags or from the category selected in the
 * AppState2 product catalog. applyStatusStyle marks the status of a category for modellers and is
 * also called by SubCategoryListAdapter.
 */
package com.evrinex.library.prods;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.RemoteApi;

import java.util.ArrayList;

/**
 * 
 * The adapter for the products categories
 * 
 */
public class CategoryListAdapter extends ArrayAdapter<ProductCategory> {

	// The categories that the view will show in the list
	public static ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();
	/**
	 * Read from the toggleFeatures config in the constructor; when false, every row hides its
	 * icon.
	 */
	private boolean showIcons = true;
	Activity activity;
    
	/**
	 * Constructor
	 * 
	 */
	public CategoryListAdapter(Activity act) {
		super(act, AppResources.LayoutResources.lst_catalog_categories_item, categories);
		showIcons = HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_show_catalog_category_icons", true);
		this.activity = act;
		// The list is static, so a later adapter finds it already filled and reuses it instead of
		// adding the entries again.
		if (categories.size() == 0) {
			ArrayList<ProductCategory> productCats = AppState.getProducts();
			
			// The special entries go in before the product categories, so they head the list. The
			// brand entry goes first, which is the position 0 that getItemViewType gives its own
			// layout.
			addSpecialCategories();
			
			for(ProductCategory cat : productCats) {
				categories.add(cat);
			}
			
			notifyDataSetChanged();
		}
	}
	
	private void addSpecialCategories() {
		// Special entries are added only when online and their feature name is in
		// AppState.featureFlags; otherwise featureFlags is reset to an empty list.
		if(AppState.isOnline()){
			if (AppState.featureFlags.contains("feature_add_your_brand")) {
				// The special entries take their name from string resources and have a null logo,
				// emphasis "false" and parent "0". Their status is 1, which applyStatusStyle
				// leaves unchanged.
				ProductCategory cat = new ProductCategory("11112", activity.getString(AppResources.StringResources.add_your_brand), null, "false", "0", null,null, 1);
				categories.add(cat);
			}
			if (AppState.featureFlags.contains("feature_request_new_product")) {
				ProductCategory cat = new ProductCategory("11111", activity.getString(AppResources.StringResources.requset_product_category), null, "false", "0", null,null, 1);
				categories.add(cat);
			}
			if (AppState.featureFlags.contains("feature_new_category")) {
				ProductCategory cat = new ProductCategory("11114", activity.getString(AppResources.StringResources.new_string), null, "false", "0", null,null, 1);
				categories.add(cat);
			}
		}else{
			// When offline, the flags list is emptied, so getItemViewType and later feature checks
			// find no special entries.
			AppState.featureFlags = new ArrayList<String>();
		}
	}
	
	public ArrayList<ProductCategory> getCategories() {
		return categories;
	}
	
	@Override
	public int getViewTypeCount() {
		// There are two layouts, so that a recycled row is only reused for a row of the same
		// layout.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Gives type 0 under the same conditions that put the brand entry at position 0 in
		// addSpecialCategories.
		return (position == 0 && AppState.isOnline() && AppState.featureFlags.contains("feature_add_your_brand"))? 0: 1; // add brand is in pos=0 and has a different UI 
	}
	
	/**
	 * Sets a new view for a product category from the catalogue
	 * 
	 * @param position In the catalogue
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    ViewHolder holder = null;
	    
	    int type = getItemViewType(position);
	    
	    if (row == null) {  // convertView는 화면에 표시될 아이템 view(getView() 호출시 생성된 뷰)이다. 
	        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	        row = inflater.inflate((type == 0) ? AppResources.LayoutResources.lst_catalog_add_brand_item: AppResources.LayoutResources.lst_catalog_categories_item, parent, false);  // XML 파일을 참조하기 위해서 inflater를 사용 
	        
	        holder = new ViewHolder();
	        
	        holder.title = (TextView) row.findViewById(AppResources.IdResources.txtCatName);
	        holder.icon = (ImageView) row.findViewById(AppResources.IdResources.imgIcon);
	        
	        row.setTag(holder);
	    } else {
	        holder = (ViewHolder)row.getTag();
	        // A recycled row still holds the state of the row it showed before, so its icon, tag,
	        // background and text color are reset before it is bound again.
	        holder.icon.setVisibility(View.INVISIBLE);
	        holder.icon.setTag("");
        	holder.icon.setBackgroundDrawable(null);
	        holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_clickable_text_color));
	    }
	    
	    if (type == 0) {
	    	holder.icon.setVisibility(View.GONE);
	    } else {
	    	holder.icon.setVisibility(View.VISIBLE);
	    }
	    
	    ProductCategory cat = getItem(position); // 주어진 위치(position)의 아이템이 데이터 셋에서 차지하는 위치를 참조하여 item view를 화면에 표시한다.
	    if (!showIcons) {
			holder.icon.setVisibility(View.GONE);
		} else {
	        if (cat != null) {
	            // getIdentifier returns 0 when no such drawable exists. A category with id "42"
	            // looks up the drawable cat_42.
	            int resId = this.getContext().getResources().getIdentifier("cat_" + cat.getId(), "drawable", this.getContext().getPackageName());
	            if (resId != 0) {
	                holder.icon.setBackgroundResource(resId);
	                holder.icon.setVisibility(View.VISIBLE);
				} else {
	            	// With no bundled drawable, the logo is downloaded instead. Both a null logo
	            	// and the literal text "null" are skipped.
	            	if (cat.getLogo() != null && ! cat.getLogo().equals("null")) {
	            		// The download is sized to the icon's layout width and height.
	            		new ImageDownloader(activity, null, false).display(RemoteApi.getInstance().getCategoryUrl(cat.getLogo()), holder.icon, holder.icon.getLayoutParams().width, holder.icon.getLayoutParams().height, false);
	            	}
				}
			}
	    }
	    
	    if (cat != null){
	    	holder.title.setText(cat.getName());
	    }
	    
		//Set the style depending on the state of the category (chosen or not)
		if (((ProductsCatalogActivity)this.activity).requestProductSelected && HomeStylerUtils.getFeatureAt(position).contains("feature_request_new_product")) {
			// The cast means this adapter must be built with a ProductsCatalogActivity. The
			// position is set to -1 so that the ordinary selected-category branch does not also
			// mark a row.
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_highlighted_text_color));
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_chosen_bg);
			AppState2.getInstance().getProductCatalog().setCategoryPosition(-1);
		} else if (((ProductsCatalogActivity)this.activity).newCategorySelected && HomeStylerUtils.getFeatureAt(position).contains("feature_new_category")) {
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_highlighted_text_color));
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_chosen_bg);
			AppState2.getInstance().getProductCatalog().setCategoryPosition(-1);
		} else if (AppState2.getInstance().getProductCatalog().getSelectedCategory() != -1 && AppState2.getInstance().getProductCatalog().getSelectedCategory() == position) {
			// A selection of -1 highlights no row.
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_highlighted_text_color));
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_chosen_bg);
		} else {
			holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.menus_clickable_text_color));
			row.setBackgroundResource(AppResources.ColorResources.catalog_sub_category_unchosen_bg);
			if (type == 0) {
				// A brand row that is not chosen gets its own text color instead of the clickable
				// one.
				holder.title.setTextColor(activity.getResources().getColor(AppResources.ColorResources.tool_catalog_icon));
			}
		}
	    if(cat != null){
	    	// Applied after the title text is set, because it adds a prefix to that text.
	    	if(AppState.userIsModeller) applyStatusStyle(activity, cat.getStatus(), holder.title);
	    }
	    return row;
	}
	
	/**
	 * Status 0, 2 and 3 recolor the title and add a prefix, while 1 and any other value leave it
	 * unchanged. For example, "Chairs" with status 2 becomes "[Inactive] Chairs".
	 */
	public static void applyStatusStyle(final Activity activity, int status, TextView element){
		switch(status){
			case 0:
				element.setTextColor(activity.getResources().getColor(AppResources.ColorResources.modellers_status_deleted));
				element.setText("[Deleted] " + element.getText());
				break;
			case 1:
				break;
			case 2:
				element.setTextColor(activity.getResources().getColor(AppResources.ColorResources.modellers_status_inactive));
				element.setText("[Inactive] " + element.getText());
				break;
			case 3:
				element.setTextColor(activity.getResources().getColor(AppResources.ColorResources.modellers_status_private));
				element.setText("[Private] " + element.getText());
				break;
			default:
				break;
		}
	}
	
	/**
	 * The structure of elements in list
	 * 
	 *
	 */
	static class ViewHolder {
       TextView title;
       ImageView icon;               
    }
}
