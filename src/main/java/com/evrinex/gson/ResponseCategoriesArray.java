package com.evrinex.gson;

import com.evrinex.library.prods.ProductCategory;

import java.util.ArrayList;

/**
 * The category tree: {"categories": [category...]}.
 */
public class ResponseCategoriesArray {
	private ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();

	public ArrayList<ProductCategory> getCategories() {
		return categories;
	}
}
