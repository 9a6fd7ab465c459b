package com.evrinex.library.util.parsedObjects;

import android.app.Activity;

import com.evrinex.library.professionals.Professional;
import com.evrinex.library.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a list of professionals ({"er": "-1", "items": [professional...]}), in order and by uid.
 * For the user's favourites it also marks their ids as liked.
 */
public class ProfessionalsParser {

    private final ArrayList<Professional> professionals = new ArrayList<Professional>();
    private final HashMap<String, Professional> hashPreviews = new HashMap<String, Professional>();

    /**
     * @param favorites true for the signed-in user's favourite professionals
     * @param isOwnProfile true when the list is shown on the user's own profile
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
        if (favorites && AppState.getUserDetails() != null) {
            AppState.getUserDetails().getUserProfile()
                    .setMyLikedProfessionalsIDs(new HashSet<String>(hashPreviews.keySet()));
        }
    }

    public ArrayList<Professional> getProfessionals() {
        return professionals;
    }

    public HashMap<String, Professional> getHashPreviews() {
        return hashPreviews;
    }
}
