package com.evrinex.library.util.parsedObjects;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON the app writes itself: product objects in the model's short form (the keys
 * HomeStylerUtils.parseProduct reads for model data) and the hotspot map of a saved design.
 */
public class JsonGenerator {

    /**
     * A product in the model's short form: u, n, v, vu, z, label, version, images and r (one retailer
     * n/u/p). variationId is the product's parent (as in SceneData): a product whose variationId
     * differs from its id is a variation of that parent; an empty one means the product itself.
     */
    public static JSONObject generateProductJson(String productId, float price, int zIndex, String name,
            String vendor, String vendorUrl, String label, String retailerName, String retailerUrl,
            String version, ArrayList<Object> images, String variationId) {
        JSONObject product = new JSONObject();
        try {
            product.put("_IS_FROM_MODEL_", true);
            boolean variation = variationId != null && variationId.length() > 0;
            product.put("u", productId);
            product.put("parentId", variation ? variationId : productId);
            product.put("n", name);
            product.put("v", vendor);
            product.put("vu", vendorUrl);
            product.put("z", zIndex);
            product.put("label", label);
            product.put("version", version);
            product.put("images", new JSONArray(images));
            JSONObject retailer = new JSONObject();
            retailer.put("n", retailerName);
            retailer.put("u", retailerUrl);
            retailer.put("p", String.valueOf(price));
            product.put("r", new JSONArray().put(retailer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * The hotspots of a design picture of width x height, as the full-screen view reads them from
     * the picture's JPEG comment: {"w", "h", "scale", "spots": [{"id", "productId", "x", "y",
     * "count"}]}. hotspotIds holds HotspotsGenerator's records (id, x, y, pixel count); those whose
     * id carries a product are kept.
     */
    public static String getHotspotsJsonForSaveDesign(int width, int height, int scale, int[] hotspotIds,
            HashMap<Integer, String> hotspotItems) {
        JSONObject json = new JSONObject();
        try {
            json.put("w", width);
            json.put("h", height);
            json.put("scale", scale);
            JSONArray spots = new JSONArray();
            if (hotspotIds != null && hotspotItems != null) {
                for (int i = 0; i + 3 < hotspotIds.length; i += 4) {
                    String productId = hotspotItems.get(hotspotIds[i]);
                    if (productId != null) {
                        spots.put(new JSONObject().put("id", hotspotIds[i]).put("productId", productId)
                                .put("x", hotspotIds[i + 1]).put("y", hotspotIds[i + 2]).put("count", hotspotIds[i + 3]));
                    }
                }
            }
            json.put("spots", spots);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
