package com.evrinex.common.data.model;

/**
 * A catalog product as the scene sees it: its id and its vendor ("Generic" for products the app
 * makes up itself).
 */
public interface CatalogItem {

    String getModelId();

    String getPath();
}
