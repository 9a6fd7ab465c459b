package com.evrinex.library.util.parsedObjects;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page of the design stream ({"er": "-1", "assets": [item...]}) into items, in order and by
 * id. Positions continue from the index of the page's first item.
 */
public class ItemsParser {

    private final ArrayList<Item> items = new ArrayList<Item>();
    private final HashMap<String, Item> hashItems = new HashMap<String, Item>();

    /**
     * No page yet: empty collections.
     */
    public ItemsParser(Context context) {
    }

    public ItemsParser(Context context, String itemsJson, int startIndex) {
        try {
            JSONArray assets = new JSONObject(itemsJson).getJSONArray("assets");
            for (int i = 0; i < assets.length(); i++) {
                Item item = new Item(assets.getJSONObject(i), startIndex + i, false);
                items.add(item);
                hashItems.put(item.getItemID(), item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public HashMap<String, Item> getHashItems() {
        return hashItems;
    }
}
