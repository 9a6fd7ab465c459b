/*
 * A product category built from explicit values. It fills the inherited ResponseCategory fields,
 * keeps the subcategories in the inherited categories field and holds its own list of products.
 */
package com.evrinex.library.prods;

import com.evrinex.gson.ResponseCategory;
import com.evrinex.model.manifest.ModelBase;

import java.util.ArrayList;

/**
 * The Product generated Category Class
 * 
 */
public class ProductCategory extends ResponseCategory{
	
	private ArrayList<ModelBase> products = new ArrayList<ModelBase>();
	
	/**
	 * Constructor
	 * 
	 */
	public ProductCategory(String id, String name, String logo, String emphasis, String parentId, ArrayList<ProductCategory> subcategories, ArrayList<ModelBase> products, int status) {
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.emphasis = emphasis;
		this.categories = subcategories;
		this.parentId = parentId;
		this.status = status;
		
		// Replaces the initializer's empty list, and may be null, as it is for the special
		// categories.
		this.products = products;
	}
	
	
}
