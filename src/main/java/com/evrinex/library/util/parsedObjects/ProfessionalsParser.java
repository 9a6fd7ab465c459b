package com.evrinex.library.util.parsedObjects;

import android.app.Activity;

import com.evrinex.library.professionals.Professional;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a list of professionals ({"er": "-1", "items": [professional...]}), in order and by uid.
 */
public class ProfessionalsParser {

    private final ArrayList<Professional> professionals = new ArrayList<Professional>();
    private final HashMap<String, Professional> hashPreviews = new HashMap<String, Professional>();

    /**
     * @param favorites true for the signed-in user's favourite professionals (read the same way)
     * @param isOwnProfile true when the list is shown on the user's own profile (read the same way)
     */
    public ProfessionalsParser(String json, Activity activity, boolean favorites, boolean isOwnProfile) {
        try {
            JSONArray items = new JSONObject(json).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                Professional professional = new Professional(items.getJSONObject(i));
                professionals.add(professional);
                hashPreviews.put(professional.getUid(), professional);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Professional> getProfessionals() {
        return professionals;
    }

    public HashMap<String, Professional> getHashPreviews() {
        return hashPreviews;
    }
}
