package com.evrinex.library.prods;

import android.app.Activity;

import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.comms.CategoriesTask;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;

import java.util.ArrayList;

/**
 * Where the user is in the product catalog: the path of category ids from the root, the selected
 * category row, sub-category row and product row. Also reloads the category tree.
 */
public class ProductCatalog implements ObjectStringCallback {

	private final ArrayList<String> categoryPath = new ArrayList<String>();
	private int categoryPosition = -1;
	private int selectedPosition = -1;
	private String selectedCategoryId = "-1";
	private int productPosition = -1;

	public ArrayList<String> getCategoryPath() {
		return categoryPath;
	}

	public void addCategory(String id) {
		categoryPath.add(id);
	}

	public void removeLastCategory() {
		if (!categoryPath.isEmpty()) {
			categoryPath.remove(categoryPath.size() - 1);
		}
	}

	/**
	 * The id of the category shown, or null at the root.
	 */
	public String getCurrentCategoryId() {
		return categoryPath.isEmpty() ? null : categoryPath.get(categoryPath.size() - 1);
	}

	/**
	 * The selected root category row, -1 for none.
	 */
	public void setCategoryPosition(int position) {
		categoryPosition = position;
	}

	public int getSelectedCategory() {
		return categoryPosition;
	}

	/**
	 * The selected sub-category row, -1 for none.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedSubCategory() {
		return selectedPosition;
	}

	public void setSelectedCategoryId(String id) {
		selectedCategoryId = id;
	}

	public void selectPosition(int position) {
		productPosition = position;
	}

	/**
	 * Back to the root with nothing selected.
	 */
	public void refresh() {
		categoryPath.clear();
		categoryPosition = -1;
		selectedPosition = -1;
		selectedCategoryId = "-1";
		productPosition = -1;
	}

	/**
	 * Fetches the category tree (config "urls"/"get_categories", with {{TENANT_ID}} and
	 * {{LANGUAGE}}); the reply replaces the catalog's categories.
	 */
	public void loadProducts() {
		Activity activity = AppState2.getCurrentActivity();
		String url = HomeStylerUtils.getConfigString("urls", "get_categories", "");
		if (activity == null || url.length() == 0) {
			return;
		}
		url = url.replace("{{TENANT_ID}}", activity.getString(StringResources.tenant)).replace("{{LANGUAGE}}", "en_US");
		new CategoriesTask(this, activity).execute(url);
	}

	@Override
	public void setResult(Object result, String tag) {
		if ("categories".equals(tag) && result != null) {
			RemoteApi.getInstance().loadCategories((String) result);
			// the feature rows of this config (an offline start left none)
			AppState.featureFlags = null;
			HomeStylerUtils.loadFeatureFlags();
			if (AppState2.getCurrentActivity() instanceof ProductsCatalogActivity) {
				((ProductsCatalogActivity) AppState2.getCurrentActivity()).showCategories();
			}
		}
	}
}
