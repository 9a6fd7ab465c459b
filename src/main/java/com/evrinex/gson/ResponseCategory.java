package com.evrinex.gson;

import com.evrinex.library.prods.ProductCategory;

import java.util.ArrayList;

/**
 * A category of the catalog tree as Gson reads it: {"id", "name", "logo", "emphasis", "parentId",
 * "status", "categories": [sub-categories]}.
 */
public class ResponseCategory {
	protected String id;
	protected String name;
	protected String logo;
	protected String emphasis;
	protected String parentId;
	protected int status;
	protected ArrayList<ProductCategory> categories;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * emphasis is "true" or "1" for a highlighted category.
	 */
	public boolean isEmphasize() {
		return "true".equalsIgnoreCase(emphasis) || "1".equals(emphasis);
	}

	public ArrayList<ProductCategory> getSubCategories() {
		return categories;
	}
}
