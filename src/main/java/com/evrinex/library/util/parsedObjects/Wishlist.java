package com.evrinex.library.util.parsedObjects;

import com.evrinex.model.manifest.ModelBase;

import java.util.ArrayList;

/**
 * A named list of products of the user. A list made on the device has an id starting
 * "newWishlistAdded_" until the server gives it one.
 */
public class Wishlist {

    private String id;
    private String name;
    private final String description;
    private final int productCount;
    private final ArrayList<ModelBase> wishlistProducts;

    public Wishlist(String id, String name, String description, int productCount, ArrayList<ModelBase> products) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.productCount = productCount;
        this.wishlistProducts = products != null ? products : new ArrayList<ModelBase>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ModelBase> getWishlistProducts() {
        return wishlistProducts;
    }
}
