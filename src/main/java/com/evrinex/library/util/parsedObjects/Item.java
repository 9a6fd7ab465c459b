/*
 * Builds an item from a stream or gallery reply, from a reply with type and id forced by the
 * caller, as a renamed copy of another item, or from an activity-stream entry, besides the empty
 * constructor. Parsed text goes through optString and counts through optInt or toInt, so missing
 * or JSON-null values become null or 0 instead of failing. The constructors never touch AppState2;
 * checkIfItemAllreadyExistInCache is a separate step that either registers the item by id or takes
 * over the like state and details reply of the copy already registered.
 */
package com.evrinex.library.util.parsedObjects;

import com.evrinex.library.shoppinglist.ShoppingListProduct;
import com.evrinex.library.util.AppState2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a stream or gallery: a design (type "1" 3D, "2" photo), an article ("3") or an empty
 * room ("4"). The JSON keys are the short ones of the item replies: id, tp, title, d, url, images,
 * uid, uname, uthumb, lk, cmt, pcnt, pro, content, rt, mask, status.
 */
public class Item implements Serializable {

    /**
     * Changing this value makes Item objects serialized under the old value fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String itemID;
    private String itemType;
    private String title;
    private String description;
    public String author;
    public String userID;
    public String userThumb;
    private String url;
    /**
     * Public and mutable; getImages and setImages hand out and take the list itself, not a copy.
     */
    public ArrayList<String> images = new ArrayList<String>();
    private String content;
    private int likes;
    private int comments;
    private boolean likedOnUser;
    /**
     * relativePosition and designStreamPosition both start at the constructor's position, but only
     * relativePosition has a setter, so designStreamPosition keeps the position the item was built
     * with.
     */
    private int relativePosition;
    private int designStreamPosition;
    private int status;
    private String pro;
    /**
     * Protected so subclasses can set it; the NewsStreamDetails constructor leaves it false.
     */
    protected boolean local;

    /** The item-details reply cached on the item. */
    public String redesignResponse;
    public String roomType;
    public String maskUrlForRedesign;
    public int shoppingListCount;
    public ArrayList<ShoppingListProduct> shoppingListProducts;
    public boolean alreadyCheckedForHotspots;
    /**
     * hotspots and hotspotsImageData are transient: they are not serialized with the item and are
     * null after it is read back, while alreadyCheckedForHotspots is kept.
     */
    public transient HashMap<Integer, String> hotspots;
    public transient int[] hotspotsImageData;

    public Item() {
    }

    /**
     * @param position position inside the list the item belongs to
     * @param local true when the images are local files
     */
    public Item(JSONObject json, int position, boolean local) {
        // optString turns a missing key or a JSON null into Java null, so a reply without "title"
        // gives a null title rather than an empty string.
        itemID = optString(json, "id");
        itemType = optString(json, "tp");
        title = optString(json, "title");
        description = optString(json, "d");
        url = optString(json, "url");
        author = optString(json, "uname");
        userID = optString(json, "uid");
        userThumb = optString(json, "uthumb");
        content = optString(json, "content");
        roomType = optString(json, "rt");
        maskUrlForRedesign = optString(json, "mask");
        pro = optString(json, "pro");
        // optInt gives 0 for a missing or non-numeric value, so lk, cmt, pcnt and status default
        // to 0.
        likes = json.optInt("lk");
        comments = json.optInt("cmt");
        shoppingListCount = json.optInt("pcnt");
        status = json.optInt("status");
        JSONArray array = json.optJSONArray("images");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Null entries are skipped, so ["a", null, "b"] becomes [a, b]; other values are
                // kept in their string form.
                if (!array.isNull(i)) {
                    images.add(array.optString(i));
                }
            }
        }
        // Without a url the last image is used, e.g. images [s, m, l] give url l; with neither url
        // nor images, url stays null.
        if (url == null && !images.isEmpty()) {
            url = images.get(images.size() - 1);
        }
        relativePosition = position;
        designStreamPosition = position;
        this.local = local;
    }

    /**
     * Parses as usual, then the caller's type and id replace tp and id, so the item's type and key
     * follow the caller even when the reply carries other values.
     */
    public Item(JSONObject json, int position, String type, String id) {
        this(json, position, false);
        itemType = type;
        itemID = id;
    }

    /**
     * A copy of source under a new id, e.g. a duplicated design.
     */
    public Item(Item source, boolean local, int position, String newId) {
        // Copies text, images and metadata but not likes, comments, like state, shopping list,
        // hotspots or the cached details reply; those start at their defaults. The images list is
        // copied, so editing the copy's images leaves the source's untouched.
        itemID = newId;
        itemType = source.itemType;
        title = source.title;
        description = source.description;
        author = source.author;
        userID = source.userID;
        userThumb = source.userThumb;
        url = source.url;
        images = new ArrayList<String>(source.images);
        content = source.content;
        status = source.status;
        pro = source.pro;
        roomType = source.roomType;
        maskUrlForRedesign = source.maskUrlForRedesign;
        relativePosition = position;
        designStreamPosition = position;
        this.local = local;
    }

    /**
     * Counts arrive as strings and go through toInt; the asset image becomes the only image when
     * present. Positions stay 0, local stays false, and content, roomType and status are left
     * unset.
     */
    public Item(NewsStreamDetails details) {
        itemID = details.getAssetId();
        itemType = details.getAssetType();
        title = details.getAssetTitle();
        description = details.getAssetText();
        url = details.getAssetImage();
        if (url != null) {
            images.add(url);
        }
        userID = details.getOwnerId();
        author = details.getOwnerName();
        userThumb = details.getOwnerImage();
        likes = toInt(details.getHeartCount());
        comments = toInt(details.getCommentCount());
    }

    /**
     * Registers the item in AppState2.itemsById, or, when the id is already there, keeps what the
     * cached copy knows beyond the reply (the like state and the cached details reply).
     */
    public void checkIfItemAllreadyExistInCache() {
        // Nothing happens before AppState2.itemsById exists, and items without an id are never
        // cached.
        if (AppState2.itemsById == null || itemID == null) {
            return;
        }
        Item cached = AppState2.itemsById.get(itemID);
        // The first object registered for an id stays in the map; later copies only borrow from it
        // and are not stored.
        if (cached == null) {
            AppState2.itemsById.put(itemID, this);
        } else if (cached != this) {
            // Liked on either copy counts as liked, so a fresh reply, which never sets the like
            // state, cannot clear one recorded earlier; the details reply is taken only when this
            // copy has none.
            likedOnUser = likedOnUser || cached.likedOnUser;
            if (redesignResponse == null) {
                redesignResponse = cached.redesignResponse;
            }
        }
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * parseInt throws for null, blank or non-numeric text, and every such failure gives 0, e.g.
     * "12" gives 12 and null gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserThumb() {
        return userThumb;
    }

    public void setUserThumb(String userThumb) {
        this.userThumb = userThumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public boolean isLikedOnUser() {
        return likedOnUser;
    }

    public void setLikedOnUser(boolean likedOnUser) {
        this.likedOnUser = likedOnUser;
    }

    public int getRelativePosition() {
        return relativePosition;
    }

    public void setRelativePosition(int relativePosition) {
        this.relativePosition = relativePosition;
    }

    public int getDesignStreamPosition() {
        return designStreamPosition;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPro() {
        return pro;
    }

    public boolean isLocal() {
        return local;
    }
}
