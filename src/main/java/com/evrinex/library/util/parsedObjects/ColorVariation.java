/*
 * Immutable value for one colour variation: the constructor stores the five strings as given and
 * each getter returns its field unchanged, with no parsing, defaults or null checks, so the code
 * that reads the variations JSON decides what a missing key becomes.
 */
package com.evrinex.library.util.parsedObjects;

/**
 * A colour variation of a product ("variations": {"color": [{"id", "sku", "files": {"txtr", "iso"},
 * "name"}]}).
 */
public class ColorVariation {

    private final String id;
    private final String sku;
    private final String textureUrl;
    private final String isoUrl;
    private final String name;

    public ColorVariation(String id, String sku, String textureUrl, String isoUrl, String name) {
        this.id = id;
        this.sku = sku;
        this.textureUrl = textureUrl;
        this.isoUrl = isoUrl;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getTextureUrl() {
        return textureUrl;
    }

    public String getIsoUrl() {
        return isoUrl;
    }

    public String getName() {
        return name;
    }
}
