/*
 * Pairs a family's fixed id and name with a mutable product list that starts empty and is filled
 * or replaced after construction.
 */
package com.evrinex.library.util.parsedObjects;

import com.evrinex.model.manifest.ModelBase;

import java.util.ArrayList;

/**
 * A product family ("family": {"id", "name"}) with the products that belong to it.
 */
public class FamilyItem {

    private final String id;
    private final String name;
    private ArrayList<ModelBase> products = new ArrayList<ModelBase>();

    public FamilyItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes the family.
     */
    public ArrayList<ModelBase> getProducts() {
        return products;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getProducts.
     */
    public void setProducts(ArrayList<ModelBase> products) {
        this.products = products;
    }
}
