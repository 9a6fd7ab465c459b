package com.evrinex.library.shoppinglist;

import java.io.Serializable;

/**
 * One product of a design's shopping list. Empty values may come as "null".
 */
public class ShoppingListProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	public String productId;
	public String title;
	public String brandName;
	public String brandIconUrl;
	public String thumbnailUrl;
	public String website;
}
