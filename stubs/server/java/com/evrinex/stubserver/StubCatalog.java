/*
 * Stand-in for the app's backend (its product catalog side): categories, products and their
 * variations, families and assemblies, wishlists and the paint tool's style files, computed from
 * the store that seed.json fills.
 */
package com.evrinex.stubserver;

import static com.evrinex.stubserver.StubStore.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.HashSet;

public class StubCatalog {

    final StubStore store;
    final String base;

    public StubCatalog(StubStore store) {
        this.store = store;
        this.base = store.base;
    }

    static JsonObject ok() {
        return StubStore.reply(StubStore.OK);
    }

    String retailerUrl(JsonObject p) {
        return base + "pages/shop_" + str(p, "id");
    }

    JsonArray images(String id) {
        JsonArray a = new JsonArray();
        a.add(base + "media/assets/prod_" + id + "_iso.jpg");
        a.add(base + "media/assets/prod_" + id + "_front.jpg");
        return a;
    }

    /** A product in the catalog's ("backend") form. */
    JsonObject product(JsonObject p) {
        String id = str(p, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("parentId", str(p, "parentId", id));
        o.addProperty("name", str(p, "name"));
        o.addProperty("vendor", str(p, "vendor"));
        o.addProperty("vendorUrl", base + "media/assets/brand_" + str(p, "vendor") + ".png");
        o.addProperty("zIndex", 0);
        o.addProperty("tp", "1");
        o.addProperty("version", str(p, "version", "1"));
        o.addProperty("status", Integer.parseInt(str(p, "status", "1")));
        o.addProperty("brightness", 1);
        o.add("images", images(id));
        JsonArray retailers = new JsonArray();
        JsonObject r = new JsonObject();
        r.addProperty("name", str(p, "vendor"));
        r.addProperty("url", retailerUrl(p));
        r.addProperty("price", str(p, "price", ""));
        retailers.add(r);
        o.add("retailers", retailers);
        if (p.has("sku")) {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("sku", str(p, "sku"));
            o.add("ticket", ticket);
        }
        JsonArray colors = new JsonArray();
        if (p.has("variations")) {
            // the product itself is the first of its colours, so the tool can mark the one shown
            JsonArray all = new JsonArray();
            all.add(store.products.get(str(p, "parentId", id)));
            all.addAll(p.getAsJsonArray("variations"));
            for (JsonElement e : all) {
                JsonObject v = e.getAsJsonObject();
                JsonObject c = new JsonObject();
                c.addProperty("id", str(v, "id"));
                c.addProperty("sku", str(v, "sku"));
                c.addProperty("name", str(v, "name"));
                JsonObject files = new JsonObject();
                files.addProperty("txtr", base + "media/assets/txtr_" + str(v, "id") + ".jpg");
                files.addProperty("iso", base + "media/assets/prod_" + str(v, "id") + "_iso.jpg");
                c.add("files", files);
                colors.add(c);
            }
        }
        JsonObject variations = new JsonObject();
        variations.add("color", colors);
        o.add("variations", variations);
        JsonArray families = new JsonArray();
        if (p.has("families")) {
            for (JsonElement f : p.getAsJsonArray("families")) families.add(family(f.getAsString()));
        }
        o.add("families", families);
        if (p.has("parts")) {
            o.addProperty("productType", "Assembly");
            JsonObject model = new JsonObject();
            model.addProperty("modelUrl", base + "catalog/assembly/" + id + ".json");
            o.add("model", model);
        }
        return o;
    }

    /** A product in the short ("ember") form used inside designs. */
    JsonObject emberProduct(JsonObject p) {
        JsonObject full = product(p);
        JsonObject o = new JsonObject();
        o.addProperty("_IS_FROM_MODEL_", true);
        o.addProperty("u", str(full, "id"));
        o.addProperty("parentId", str(full, "parentId"));
        o.addProperty("n", str(full, "name"));
        o.addProperty("v", str(full, "vendor"));
        o.addProperty("vu", str(full, "vendorUrl"));
        o.addProperty("z", 0);
        o.addProperty("t", "1");
        o.addProperty("version", str(full, "version"));
        o.add("images", full.get("images"));
        JsonArray r = new JsonArray();
        JsonObject ret = new JsonObject();
        ret.addProperty("n", str(p, "vendor"));
        ret.addProperty("u", retailerUrl(p));
        ret.addProperty("p", str(p, "price", ""));
        r.add(ret);
        o.add("r", r);
        return o;
    }

    JsonObject family(String id) {
        for (JsonElement e : store.seed.getAsJsonArray("families")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    JsonObject items(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(product(p));
        JsonObject o = ok();
        o.add("items", a);
        return o;
    }

    boolean visible(JsonObject p, boolean allStatuses) {
        return allStatuses || "1".equals(str(p, "status", "1"));
    }

    // ---- categories and products ---------------------------------------------------------------

    JsonArray categoryTree(JsonArray cats, String parentId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("parentId", parentId);
            c.add("categories", categoryTree(c.has("categories") ? c.getAsJsonArray("categories") : new JsonArray(), str(c, "id")));
            a.add(c);
        }
        return a;
    }

    public JsonObject categories() {
        JsonObject o = ok();
        o.add("categories", categoryTree(store.seed.getAsJsonArray("categories"), ""));
        return o;
    }

    /** The category and all below it. */
    void subtree(JsonArray cats, String id, boolean inside, Set<String> out) {
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            boolean in = inside || id.equals(str(c, "id"));
            if (in) out.add(str(c, "id"));
            if (c.has("categories")) subtree(c.getAsJsonArray("categories"), id, in, out);
        }
    }

    /** Products of a category (and its sub-categories), or "new": all, newest first. */
    public synchronized JsonObject productsByCategory(String categoryId, int offset, int limit, boolean allStatuses) {
        Set<String> cats = new HashSet<String>();
        subtree(store.seed.getAsJsonArray("categories"), categoryId, false, cats);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : store.products.values()) {
            if (visible(p, allStatuses) && ("new".equals(categoryId) || cats.contains(str(p, "category")))) list.add(p);
        }
        if ("new".equals(categoryId)) list.sort(StubStore.NEWEST);
        return items(page(list, offset, limit));
    }

    static List<JsonObject> page(List<JsonObject> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)));
    }

    public synchronized JsonObject search(String query, int offset, int limit) {
        String q = query == null ? "" : query.trim().toLowerCase();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : store.products.values()) {
            if (visible(p, false) && !q.isEmpty() && (str(p, "name").toLowerCase().contains(q) || str(p, "vendor").toLowerCase().contains(q))) list.add(p);
        }
        return items(page(list, offset, limit));
    }

    public synchronized JsonObject productsByIds(Iterable<String> ids) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String id : ids) if (store.products.containsKey(id.trim())) list.add(store.products.get(id.trim()));
        return items(list);
    }

    public JsonObject productsByIds(String csv) {
        return productsByIds(Arrays.asList(csv == null ? new String[0] : csv.split(",")));
    }

    /** One product of a comma list comes back as "item", several as "items". */
    public JsonObject productsByCommaIds(String csv) {
        JsonObject o = productsByIds(csv);
        JsonArray a = o.getAsJsonArray("items");
        if (a.size() == 1) {
            o.remove("items");
            o.add("item", a.get(0));
        }
        return o;
    }

    public synchronized JsonObject variation(String productId, String variationId) {
        JsonObject p = store.products.get(productId);
        if (p != null && productId.equals(variationId)) {
            JsonObject o = ok();
            o.add("item", product(p));
            return o;
        }
        if (p != null && p.has("variations")) {
            for (JsonElement e : p.getAsJsonArray("variations")) {
                JsonObject v = e.getAsJsonObject();
                if (variationId.equals(str(v, "id"))) {
                    JsonObject copy = p.deepCopy();
                    copy.addProperty("id", variationId);
                    copy.addProperty("parentId", productId);
                    copy.addProperty("name", str(v, "name"));
                    copy.addProperty("sku", str(v, "sku"));
                    JsonObject o = ok();
                    o.add("item", product(copy));
                    return o;
                }
            }
        }
        return StubStore.reply(StubStore.ER_NOT_FOUND);
    }

    public synchronized JsonObject families(String csv) {
        JsonArray a = new JsonArray();
        for (String id : csv == null ? new String[0] : csv.split(",")) {
            JsonObject f = family(id.trim());
            if (f == null) continue;
            JsonArray prods = new JsonArray();
            for (JsonObject p : store.products.values()) {
                if (visible(p, false) && p.has("families") && p.getAsJsonArray("families").toString().contains("\"" + id.trim() + "\"")) prods.add(product(p));
            }
            JsonObject o = new JsonObject();
            o.add("family", f);
            o.add("products", prods);
            a.add(o);
        }
        JsonObject o = ok();
        o.add("items", a);
        return o;
    }

    /** Product details as the tool's bar reads them: each product (with its families) and its first family's products. */
    public synchronized JsonObject productInfo(String csv) {
        JsonArray a = new JsonArray();
        for (JsonElement e : productsByIds(csv).getAsJsonArray("items")) {
            JsonObject product = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("product", product);
            JsonArray families = product.getAsJsonArray("families");
            if (families.size() > 0) {
                o.add("firstFamily", families.get(0));
                o.add("firstFamilyProducts", families(str(families.get(0).getAsJsonObject(), "id"))
                        .getAsJsonArray("items").get(0).getAsJsonObject().get("products"));
            }
            a.add(o);
        }
        JsonObject o = ok();
        o.add("items", a);
        return o;
    }

    /** An assembly's layout: its parts with their positions, and the box around them. */
    public synchronized JsonObject assembly(String productId) {
        JsonObject p = store.products.get(productId);
        if (p == null || !p.has("parts")) return null;
        JsonObject meta = new JsonObject();
        meta.addProperty("version", str(p, "version", "1"));
        meta.addProperty("origin", "center");
        float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
        float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        String[] axes = { "x", "y", "z" };
        for (JsonElement e : p.getAsJsonArray("parts")) {
            JsonObject pos = e.getAsJsonObject().getAsJsonObject("position");
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], pos.get(axes[i]).getAsFloat());
                max[i] = Math.max(max[i], pos.get(axes[i]).getAsFloat() + 100);
            }
        }
        JsonObject box = new JsonObject();
        box.addProperty("xLen", max[0] - min[0]);
        box.addProperty("yLen", max[1] - min[1]);
        box.addProperty("zLen", max[2] - min[2]);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("boundingBox", box);
        o.add("Products", p.getAsJsonArray("parts").deepCopy());
        return o;
    }

    // ---- wishlists -----------------------------------------------------------------------------

    JsonObject productBySku(String sku) {
        for (JsonObject p : store.products.values()) {
            if (sku.equals(str(p, "sku"))) return p;
            if (p.has("variations")) {
                for (JsonElement e : p.getAsJsonArray("variations")) {
                    if (sku.equals(str(e.getAsJsonObject(), "sku"))) return variation(str(p, "id"), str(e.getAsJsonObject(), "id")).getAsJsonObject("item");
                }
            }
        }
        return null;
    }

    public synchronized JsonObject wishlists(String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject w : store.wishlists.values()) {
            if (!uid.equals(str(w, "uid"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(w, "id"));
            o.addProperty("name", str(w, "name"));
            o.addProperty("description", str(w, "description", ""));
            JsonArray prods = new JsonArray();
            for (JsonElement sku : w.getAsJsonArray("skus")) {
                JsonObject p = productBySku(sku.getAsString());
                if (p != null) prods.add(p.has("retailers") ? p : product(p));
            }
            o.addProperty("productCount", prods.size());
            o.add("items", prods);
            a.add(o);
        }
        JsonObject o = ok();
        o.add("wishlists", a);
        return o;
    }

    public synchronized JsonObject createWishlist(String uid, String sku, String name) {
        if (!store.users.containsKey(uid) || name == null || name.trim().isEmpty()) return StubStore.reply(StubStore.ER_NOT_FOUND);
        JsonObject w = new JsonObject();
        w.addProperty("id", store.newId("WL"));
        w.addProperty("uid", uid);
        w.addProperty("name", name.trim());
        w.addProperty("description", "");
        JsonArray skus = new JsonArray();
        if (sku != null && productBySku(sku) != null) skus.add(sku);
        w.add("skus", skus);
        store.wishlists.put(str(w, "id"), w);
        JsonObject o = ok();
        o.addProperty("id", str(w, "id"));
        return o;
    }

    public synchronized JsonObject editWishlist(String id, String add, String remove, String name) {
        JsonObject w = store.wishlists.get(id);
        if (w == null) return null;
        JsonArray skus = w.getAsJsonArray("skus");
        if (add != null && productBySku(add) != null && !skus.toString().contains("\"" + add + "\"")) skus.add(add);
        if (remove != null) skus.remove(new com.google.gson.JsonPrimitive(remove));
        if (name != null && !name.trim().isEmpty()) w.addProperty("name", name.trim());
        JsonObject o = ok();
        o.addProperty("id", id);
        o.addProperty("productCount", skus.size());
        return o;
    }

    public synchronized JsonObject deleteWishlist(String id) {
        if (store.wishlists.remove(id) == null) return null;
        JsonObject o = ok();
        o.addProperty("id", id);
        return o;
    }

    // ---- style files ---------------------------------------------------------------------------

    /**
     * {"items": [...]}; type "colors": name and "#RRGGBB"; "wallpapers" and "flooring": name,
     * texture url and thumbnail (and scale); each with its vendor.
     */
    public JsonObject styleFiles(String type) {
        JsonArray src = store.seed.getAsJsonObject("styleFiles").getAsJsonArray(type);
        if (src == null) return null;
        JsonArray a = new JsonArray();
        for (JsonElement e : src) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (s.has("vendor")) {
                // the picker groups the swatches by vendor: {"name", "icon", "url"}
                String name = str(s, "vendor");
                JsonObject vendor = new JsonObject();
                vendor.addProperty("name", name);
                vendor.addProperty("icon", base + "media/assets/vendor_" + name.toLowerCase() + ".png");
                vendor.addProperty("url", base + "pages/vendor_" + name.toLowerCase());
                s.add("vendor", vendor);
            }
            if (!"colors".equals(type)) {
                String file = type + "_" + str(s, "name").toLowerCase();
                s.addProperty("url", base + "media/assets/" + file + "_w512_h512.jpg");
                s.addProperty("thumb", base + "media/assets/" + file + "_w96_h96.jpg");
            }
            a.add(s);
        }
        JsonObject o = ok();
        o.addProperty("type", type);
        o.add("items", a);
        return o;
    }
}
