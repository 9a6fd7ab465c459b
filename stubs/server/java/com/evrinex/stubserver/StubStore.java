/*
 * Stand-in for the app's backend (its data side): the accounts, designs, likes, comments, follows,
 * activity, professionals, products, wishlists and style files that the backend keeps. An in-memory
 * store, seeded from seed.json; every reply is computed from it and from the request.
 */
package com.evrinex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubStore {

    /** Codes the client knows (see the API contract), plus the two this server adds. */
    public static final String OK = "-1";
    public static final String ER_LOGIN_FAILED = "16";
    public static final String ER_NO_USER = "21";
    public static final String ER_EXISTS = "35";
    public static final String ER_NOT_FOUND = "124";
    public static final String ER_NO_EMAIL = "161";
    /** The session is unknown or has ended (sign in again). */
    public static final String ER_SESSION = "401";
    /** The t/ts signature does not match. */
    public static final String ER_SIGNATURE = "403";

    final String base;
    final JsonObject seed;
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
    final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    final List<JsonObject> comments = new ArrayList<JsonObject>();
    final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    final List<JsonObject> activities = new ArrayList<JsonObject>();
    final Map<String, JsonObject> products = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> wishlists = new LinkedHashMap<String, JsonObject>();
    public final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
    final Map<String, byte[]> media = new HashMap<String, byte[]>();
    /** The JPEG comment a design's final picture is served with: the hotspots its save sent (pSpots). */
    final Map<String, String> mediaComments = new HashMap<String, String>();
    final StubCatalog catalog;
    private int counter = 100;

    public StubStore(String base) {
        this.base = base;
        seed = JsonParser.parseReader(new InputStreamReader(
                StubStore.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "uid"), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("items")) {
            items.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            follows(e.getAsJsonArray().get(0).getAsString()).add(e.getAsJsonArray().get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            likers(e.getAsJsonArray().get(1).getAsString()).add(e.getAsJsonArray().get(0).getAsString());
        }
        int cid = 0;
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("cid", "c" + (++cid));
            comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("wishlists")) {
            wishlists.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().deepCopy());
        }
        catalog = new StubCatalog(this);
    }

    // ---- helpers -------------------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String key, String def) {
        String s = str(o, key);
        return s == null ? def : s;
    }

    static JsonObject reply(String er) {
        JsonObject o = new JsonObject();
        o.addProperty("er", er);
        return o;
    }

    synchronized String newId(String prefix) {
        return prefix + (++counter);
    }

    Set<String> likers(String itemId) {
        return likes.computeIfAbsent(itemId, k -> new LinkedHashSet<String>());
    }

    Set<String> follows(String uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
    }

    /** The user signed in under session s, or null. */
    JsonObject sessionUser(String s) {
        String uid = s == null ? null : sessions.get(s);
        return uid == null ? null : users.get(uid);
    }

    String startSession(JsonObject user) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, str(user, "uid"));
        return s;
    }

    String name(JsonObject user) {
        return (str(user, "firstname", "") + " " + str(user, "lastname", "")).trim();
    }

    String photo(JsonObject user) {
        return str(user, "photo", base + "media/avatars/" + str(user, "uid") + ".jpg");
    }

    JsonObject shortUser(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", str(user, "uid"));
        o.addProperty("uname", name(user));
        o.addProperty("uthumb", photo(user));
        return o;
    }

    // ---- accounts ------------------------------------------------------------------------------

    JsonObject loginReply(JsonObject user, String s) {
        JsonObject o = reply(OK);
        o.addProperty("s", s);
        o.addProperty("uid", str(user, "uid"));
        o.addProperty("firstname", str(user, "firstname", ""));
        o.addProperty("lastname", str(user, "lastname", ""));
        o.addProperty("description", str(user, "description", ""));
        o.addProperty("utype", str(user, "utype", "1"));
        o.addProperty("photo", photo(user));
        return o;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) return u;
        }
        return null;
    }

    JsonObject addUser(String email, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", newId("u"));
        if (email != null) {
            u.addProperty("email", email);
            u.addProperty("firstname", email.split("@")[0]);
        } else {
            u.addProperty("firstname", "Member");
        }
        u.addProperty("lastname", "");
        u.addProperty("utype", "1");
        if (password != null) u.addProperty("password", password.toLowerCase());
        users.put(str(u, "uid"), u);
        addActivity("NEW_USER", u, null, null);
        return u;
    }

    synchronized JsonObject register(JsonObject body) {
        String email = str(body, "e");
        if (email == null || email.isEmpty() || str(body, "p") == null) return reply(ER_LOGIN_FAILED);
        if (userByEmail(email) != null) return reply(ER_EXISTS);
        JsonObject u = addUser(email, str(body, "p"));
        if ("true".equals(str(body, "pro"))) u.addProperty("utype", "2");
        for (String k : new String[] { "locale", "location", "allowEmails" }) {
            if (body.has(k)) u.add(k, body.get(k));
        }
        JsonObject o = reply(OK);
        o.addProperty("s", startSession(u));
        o.addProperty("uid", str(u, "uid"));
        return o;
    }

    /**
     * "m" = "s": e-mail and MD5 password. Any other "m" with a token "at" is a token sign-in:
     * "fb" (Facebook) and "gp" (Google) are keyed by the token, a web provider's "m" is its user's
     * e-mail. A token seen for the first time makes a new account, as a first social sign-in does.
     */
    synchronized JsonObject login(JsonObject body) {
        String m = str(body, "m", "s");
        JsonObject u;
        if ("s".equals(m)) {
            u = userByEmail(str(body, "e"));
            if (u == null || !str(body, "p", "").equalsIgnoreCase(str(u, "password", ""))) {
                return reply(ER_LOGIN_FAILED);
            }
        } else {
            String at = str(body, "at");
            if (at == null || at.isEmpty()) return reply(ER_LOGIN_FAILED);
            boolean social = "fb".equals(m) || "gp".equals(m);
            u = null;
            for (JsonObject x : users.values()) {
                if (social ? at.equals(str(x, m)) : m.equalsIgnoreCase(str(x, "email")) && at.equals(providerToken(x))) u = x;
            }
            if (u == null && !social) return reply(ER_LOGIN_FAILED);
            if (u == null) {
                u = addUser(null, null);
                u.addProperty(m, at);
            }
        }
        return loginReply(u, startSession(u));
    }

    /** The web provider's access token for a user (the provider is this server's login page). */
    static String providerToken(JsonObject u) {
        return StubServer.md5("provider:" + str(u, "uid") + ":" + str(u, "password"));
    }

    /**
     * The web provider's finish page: {"email", "access_token"} for a right e-mail and password,
     * else null.
     */
    synchronized JsonObject webLogin(String email, String password) {
        JsonObject u = userByEmail(email);
        if (u == null || password == null || !StubServer.md5(password).equals(str(u, "password"))) return null;
        JsonObject o = new JsonObject();
        o.addProperty("email", str(u, "email"));
        o.addProperty("access_token", providerToken(u));
        return o;
    }

    synchronized JsonObject logout(JsonObject body) {
        sessions.remove(str(body, "s"));
        return reply(OK);
    }

    synchronized JsonObject forgotPassword(JsonObject body) {
        JsonObject u = userByEmail(str(body, "e"));
        if (u == null) return reply(ER_NO_USER);
        // an account made by a social sign-in has no password to send
        if (str(u, "password") == null) return reply(ER_NO_EMAIL);
        u.addProperty("resetRequested", System.currentTimeMillis());
        return reply(OK);
    }

    synchronized JsonObject acceptTerms(JsonObject u, JsonObject body) {
        u.add("allowEmails", body.get("allowEmails"));
        u.addProperty("termsAccepted", "true");
        return reply(OK);
    }

    static final Set<String> OWNED = Set.of("t", "ts", "s", "v", "uid", "email", "password", "fb", "gp", "photo");
    static final Set<String> PRIVATE = Set.of("password", "fb", "gp", "resetRequested");

    /**
     * Stores every field of the body on the user, except the envelope and the keys the server
     * owns. "p" (MD5 hex, as at sign-in) changes the password.
     */
    synchronized JsonObject editUser(JsonObject u, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (OWNED.contains(k)) continue;
            if ("p".equals(k)) {
                u.addProperty("password", e.getValue().getAsString().toLowerCase());
            } else {
                u.add(k, e.getValue());
            }
        }
        return reply(OK);
    }

    synchronized JsonObject setAvatar(JsonObject u, byte[] image) {
        String name = "avatars/" + str(u, "uid") + "_" + (++counter) + ".jpg";
        media.put(name, image);
        u.addProperty("photo", base + "media/" + name);
        JsonObject o = reply(OK);
        o.addProperty("photo", photo(u));
        return o;
    }

    JsonObject profileCombos() {
        JsonObject o = reply(OK);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("combos").entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    synchronized JsonObject registerDevice(JsonObject u, JsonObject body) {
        String id = str(body, "duId", str(body, "deviceid"));
        if (id == null) return reply(ER_NOT_FOUND);
        JsonObject d = body.deepCopy();
        if (u != null) d.addProperty("uid", str(u, "uid"));
        devices.put(id, d);
        return reply(OK);
    }

    synchronized JsonObject unregisterDevice(JsonObject body) {
        String id = str(body, "deviceid");
        devices.values().removeIf(d -> id != null && id.equals(str(d, "deviceid")));
        return reply(OK);
    }

    // ---- designs and articles ------------------------------------------------------------------

    String image(JsonObject item, String kind) {
        String stored = str(item, "url_" + kind);
        return stored != null ? stored : base + "media/designs/" + str(item, "id") + "_" + kind + ".jpg";
    }

    int productCount(JsonObject item) {
        JsonElement c = item.get("content");
        if (c == null || !c.isJsonObject() || !c.getAsJsonObject().has("models")) return 0;
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonElement m : c.getAsJsonObject().getAsJsonArray("models")) ids.add(str(m.getAsJsonObject(), "productId"));
        return ids.size();
    }

    int commentCount(String itemId) {
        int n = 0;
        for (JsonObject c : comments) if (itemId.equals(str(c, "itm"))) n++;
        return n;
    }

    /** An item as the stream, favourites and profile lists give it. */
    synchronized JsonObject itemJson(JsonObject item) {
        String id = str(item, "id");
        JsonObject owner = users.get(str(item, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("tp", str(item, "tp"));
        o.addProperty("title", str(item, "title", ""));
        o.addProperty("d", str(item, "d", ""));
        o.addProperty("url", image(item, "final"));
        JsonArray images = new JsonArray();
        images.add(image(item, "initial"));
        images.add(image(item, "back"));
        images.add(image(item, "final"));
        o.add("images", images);
        o.addProperty("uid", str(owner, "uid"));
        o.addProperty("uname", name(owner));
        o.addProperty("uthumb", photo(owner));
        o.addProperty("lk", likers(id).size());
        o.addProperty("cmt", commentCount(id));
        o.addProperty("pcnt", productCount(item));
        o.addProperty("pro", "2".equals(str(owner, "utype")) ? "true" : "false");
        o.addProperty("rt", str(item, "rt", "null"));
        o.addProperty("status", str(item, "status", "1"));
        o.addProperty("date", item.get("date").getAsLong());
        if ("3".equals(str(item, "tp"))) o.addProperty("content", str(item, "content", ""));
        return o;
    }

    /** The full item: the list form plus its scene (as a string), mask and products. */
    synchronized JsonObject itemDetails(String id, JsonObject viewer, boolean own) {
        JsonObject item = items.get(id);
        boolean visible = item != null && !"2".equals(str(item, "status"))
                && ("1".equals(str(item, "status", "1")) || own && viewer != null && str(viewer, "uid").equals(str(item, "uid")));
        if (!visible) return reply(ER_NOT_FOUND);
        JsonObject o = itemJson(item);
        o.addProperty("er", OK);
        o.addProperty("erMessage", "");
        o.addProperty("content", str(item, "content", ""));
        o.addProperty("mask", str(item, "url_mask", ""));
        JsonArray prods = new JsonArray();
        JsonElement c = item.get("content");
        if (c != null && c.isJsonObject() && c.getAsJsonObject().has("models")) {
            Set<String> seen = new LinkedHashSet<String>();
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("models")) {
                String pid = str(m.getAsJsonObject(), "productId");
                if (seen.add(pid) && products.containsKey(pid)) prods.add(catalog.emberProduct(products.get(pid)));
            }
        }
        o.add("items", prods);
        return o;
    }

    static final Comparator<JsonObject> NEWEST = (a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());

    /**
     * The stream: public items of type ft (all types when empty), of room type frt when given,
     * sorted "n" editor's picks first, "d" newest first, "p" most liked first.
     */
    synchronized JsonObject stream(int start, int count, String ft, String frt, String sort) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject item : items.values()) {
            if (!"1".equals(str(item, "status", "1"))) continue;
            if (ft != null && !ft.isEmpty() && !ft.equals(str(item, "tp"))) continue;
            if (frt != null && !frt.isEmpty() && !frt.equals(str(item, "rt"))) continue;
            list.add(item);
        }
        list.sort(NEWEST);
        if ("p".equals(sort)) {
            list.sort((a, b) -> likers(str(b, "id")).size() - likers(str(a, "id")).size());
        } else if (!"d".equals(sort)) {
            list.sort((a, b) -> Boolean.compare(b.has("pick"), a.has("pick")));
        }
        JsonArray assets = new JsonArray();
        for (int i = Math.max(start, 0); i < list.size() && assets.size() < count; i++) assets.add(itemJson(list.get(i)));
        JsonObject o = reply(OK);
        o.add("assets", assets);
        return o;
    }

    synchronized JsonObject like(JsonObject u, JsonObject body) {
        JsonObject item = items.get(str(body, "itm"));
        if (item == null) return reply(ER_NOT_FOUND);
        Set<String> l = likers(str(item, "id"));
        if ("false".equals(str(body, "like"))) {
            l.remove(str(u, "uid"));
        } else if (l.add(str(u, "uid"))) {
            addActivity("LIKE", u, item, null);
        }
        return reply(OK);
    }

    synchronized JsonObject assetLikes(JsonObject body) {
        if (!items.containsKey(str(body, "id"))) return reply(ER_NOT_FOUND);
        List<String> l = new ArrayList<String>(likers(str(body, "id")));
        int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : l.size();
        JsonArray a = new JsonArray();
        for (int i = offset; i < l.size() && a.size() < limit; i++) a.add(shortUser(users.get(l.get(i))));
        JsonObject o = reply(OK);
        o.add("users", a);
        return o;
    }

    JsonObject commentJson(JsonObject c) {
        JsonObject o = shortUser(users.get(str(c, "uid")));
        o.addProperty("cid", str(c, "cid"));
        o.addProperty("txt", str(c, "txt"));
        o.addProperty("timestamp", c.get("time").getAsLong());
        JsonArray replies = new JsonArray();
        for (JsonObject r : comments) {
            if (str(c, "cid").equals(str(r, "pid"))) replies.add(commentJson(r));
        }
        o.add("replies", replies);
        return o;
    }

    /** A page of an item's comments (oldest first), each with its replies. */
    synchronized JsonObject comments(String itemId, int offset, int limit) {
        if (!items.containsKey(itemId)) return reply(ER_NOT_FOUND);
        JsonArray a = new JsonArray();
        int n = 0;
        for (JsonObject c : comments) {
            if (itemId.equals(str(c, "itm")) && str(c, "pid", "").isEmpty() && n++ >= offset && a.size() < limit) a.add(commentJson(c));
        }
        JsonObject o = reply(OK);
        o.add("comments", a);
        return o;
    }

    synchronized JsonObject addComment(JsonObject u, JsonObject body) {
        JsonObject item = items.get(str(body, "itm"));
        String txt = str(body, "txt", "").trim();
        if (item == null || txt.isEmpty()) return reply(ER_NOT_FOUND);
        String pid = str(body, "pid", "");
        JsonObject c = new JsonObject();
        c.addProperty("cid", "c" + (++counter));
        c.addProperty("itm", str(item, "id"));
        c.addProperty("uid", str(u, "uid"));
        c.addProperty("txt", txt);
        c.addProperty("pid", pid);
        c.addProperty("time", System.currentTimeMillis());
        comments.add(c);
        addActivity("COMMENT", u, item, txt);
        JsonObject o = reply(OK);
        o.addProperty("cid", str(c, "cid"));
        o.addProperty("timestamp", String.valueOf(c.get("time").getAsLong()));
        return o;
    }

    /** The home screen's background images: the final images of the editor's picks. */
    synchronized JsonObject mainImages(String tp) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items.values()) {
            if (item.has("pick") && "1".equals(str(item, "status", "1")) && !"3".equals(str(item, "tp"))) a.add(image(item, "final"));
        }
        JsonObject o = reply(OK);
        o.addProperty("tp", tp);
        o.add("images", a);
        return o;
    }

    // ---- saving and managing designs -----------------------------------------------------------

    /**
     * Saves a new design, or overwrites the caller's design "sid". Images arrive as parts and are
     * served back under media/designs/.
     */
    synchronized JsonObject saveDesign(JsonObject u, Map<String, String> fields, Map<String, byte[]> files) {
        String sid = fields.get("sid");
        JsonObject item;
        if (sid != null && !sid.isEmpty()) {
            item = items.get(sid);
            if (item == null || !str(u, "uid").equals(str(item, "uid"))) return reply(ER_NOT_FOUND);
        } else {
            item = new JsonObject();
            item.addProperty("id", newId("D"));
            item.addProperty("tp", "1");
            item.addProperty("uid", str(u, "uid"));
            items.put(str(item, "id"), item);
        }
        String id = str(item, "id");
        boolean wasPublic = "1".equals(str(item, "status"));
        item.addProperty("title", fields.getOrDefault("n", ""));
        item.addProperty("d", fields.getOrDefault("d", ""));
        item.addProperty("rt", fields.getOrDefault("rt", ""));
        item.addProperty("status", "1".equals(fields.get("status")) ? "1" : "0");
        item.addProperty("parent", fields.getOrDefault("o", ""));
        item.addProperty("pSpots", fields.getOrDefault("pSpots", ""));
        item.addProperty("date", System.currentTimeMillis());
        try {
            item.add("content", JsonParser.parseString(fields.getOrDefault("json", "{}")));
        } catch (Exception e) {
            item.addProperty("content", fields.get("json"));
        }
        for (String[] part : new String[][] { { "initial", "initial" }, { "background", "back" }, { "final", "final" }, { "mask", "mask" } }) {
            byte[] data = files.get(part[0]);
            if (data != null && data.length > 0) {
                String name = "designs/" + id + "_" + part[1] + "_" + (++counter) + (part[0].equals("mask") ? ".png" : ".jpg");
                media.put(name, data);
                if (part[0].equals("final") && !str(item, "pSpots").isEmpty()) mediaComments.put(name, str(item, "pSpots"));
                item.addProperty("url_" + part[1], base + "media/" + name);
            }
        }
        if (!wasPublic && "1".equals(str(item, "status"))) addActivity("PUBLISH", u, item, null);
        JsonObject o = reply(OK);
        o.addProperty("id", id);
        o.addProperty("urlInitial", image(item, "initial"));
        o.addProperty("urlBack", image(item, "back"));
        o.addProperty("urlFinal", image(item, "final"));
        return o;
    }

    JsonObject ownItem(JsonObject u, String id) {
        JsonObject item = items.get(id);
        return item != null && str(u, "uid").equals(str(item, "uid")) && !"2".equals(str(item, "status")) ? item : null;
    }

    synchronized JsonObject changeStatus(JsonObject u, JsonObject body) {
        JsonObject item = ownItem(u, str(body, "id"));
        String status = str(body, "status", "");
        if (item == null || !"0".equals(status) && !"1".equals(status) && !"2".equals(status)) return reply(ER_NOT_FOUND);
        if (!"1".equals(str(item, "status")) && "1".equals(status)) addActivity("PUBLISH", u, item, null);
        item.addProperty("status", status);
        return reply(OK);
    }

    synchronized JsonObject changeMeta(JsonObject u, JsonObject body) {
        JsonObject item = ownItem(u, str(body, "id"));
        if (item == null) return reply(ER_NOT_FOUND);
        item.addProperty("title", str(body, "title", ""));
        item.addProperty("d", str(body, "description", ""));
        return reply(OK);
    }

    synchronized JsonObject duplicate(JsonObject u, JsonObject body) {
        JsonObject item = ownItem(u, str(body, "id"));
        if (item == null) return reply(ER_NOT_FOUND);
        JsonObject copy = item.deepCopy();
        copy.addProperty("id", newId("D"));
        copy.addProperty("status", "0");
        copy.addProperty("date", System.currentTimeMillis());
        copy.remove("pick");
        items.put(str(copy, "id"), copy);
        JsonObject o = reply(OK);
        o.addProperty("id", str(copy, "id"));
        return o;
    }

    synchronized JsonObject uploadImage(JsonObject u, byte[] image) {
        String name = "shared/" + (u == null ? "guest" : str(u, "uid")) + "_" + (++counter) + ".jpg";
        media.put(name, image);
        JsonObject o = reply(OK);
        o.addProperty("url", base + "media/" + name);
        return o;
    }

    // ---- profiles and social -------------------------------------------------------------------

    synchronized JsonObject profile(JsonObject u, boolean own) {
        if (u == null) return reply(ER_NOT_FOUND);
        JsonObject o = reply(OK);
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!PRIVATE.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        }
        if (!own) o.remove("email");
        String uid = str(u, "uid");
        o.addProperty("photo", photo(u));
        o.addProperty("wlid", uid);
        o.addProperty("followers", followers(uid).size());
        o.addProperty("following", follows(uid).size());
        JsonArray designs = new JsonArray();
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject item : items.values()) {
            String status = str(item, "status", "1");
            if (uid.equals(str(item, "uid")) && !"3".equals(str(item, "tp")) && ("1".equals(status) || own && "0".equals(status))) mine.add(item);
        }
        mine.sort(NEWEST);
        for (JsonObject item : mine) designs.add(itemJson(item));
        o.add("designs", designs);
        return o;
    }

    List<String> followers(String uid) {
        List<String> l = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) if (e.getValue().contains(uid)) l.add(e.getKey());
        return l;
    }

    JsonObject userList(Collection<String> uids) {
        JsonArray a = new JsonArray();
        for (String id : uids) if (users.containsKey(id)) a.add(shortUser(users.get(id)));
        JsonObject o = reply(OK);
        o.add("users", a);
        return o;
    }

    synchronized JsonObject followersOf(String uid) {
        return users.containsKey(uid) ? userList(followers(uid)) : reply(ER_NOT_FOUND);
    }

    synchronized JsonObject followingOf(String uid) {
        return users.containsKey(uid) ? userList(follows(uid)) : reply(ER_NOT_FOUND);
    }

    synchronized JsonObject follow(JsonObject u, JsonObject body) {
        JsonObject other = users.get(str(body, "id"));
        if (other == null || other == u) return reply(ER_NOT_FOUND);
        if ("false".equals(str(body, "follow"))) {
            follows(str(u, "uid")).remove(str(other, "uid"));
        } else if (follows(str(u, "uid")).add(str(other, "uid"))) {
            addActivity("FOLLOW", u, null, str(other, "uid"));
        }
        return reply(OK);
    }

    void addActivity(String type, JsonObject actor, JsonObject item, String extra) {
        JsonObject a = new JsonObject();
        a.addProperty("n", activities.size() + 1);
        a.addProperty("type", type);
        a.addProperty("actor", str(actor, "uid"));
        if (item != null) a.addProperty("item", str(item, "id"));
        if (extra != null) a.addProperty("extra", extra);
        a.addProperty("time", System.currentTimeMillis());
        activities.add(a);
    }

    JsonObject activityJson(JsonObject a) {
        JsonObject actor = users.get(str(a, "actor"));
        JsonObject item = items.get(str(a, "item"));
        String type = str(a, "type");
        JsonObject owner = item != null ? users.get(str(item, "uid")) : "FOLLOW".equals(type) ? users.get(str(a, "extra")) : actor;
        JsonObject o = new JsonObject();
        o.addProperty("activityId", "a" + str(a, "n"));
        o.addProperty("activityType", type);
        if (item != null) {
            o.addProperty("assetId", str(item, "id"));
            o.addProperty("assetType", str(item, "tp"));
            o.addProperty("assetTitle", str(item, "title", ""));
            o.addProperty("assetText", "COMMENT".equals(type) ? str(a, "extra") : str(item, "d", ""));
            o.addProperty("assetImage", image(item, "final"));
            o.addProperty("heartCount", String.valueOf(likers(str(item, "id")).size()));
            o.addProperty("commentCount", String.valueOf(commentCount(str(item, "id"))));
        } else {
            o.addProperty("heartCount", "0");
            o.addProperty("commentCount", "0");
        }
        o.addProperty("ownerId", str(owner, "uid"));
        o.addProperty("ownerName", name(owner));
        o.addProperty("ownerImage", photo(owner));
        o.addProperty("actorId", str(actor, "uid"));
        o.addProperty("actorName", name(actor));
        o.addProperty("actorImage", photo(actor));
        o.addProperty("timeStamp", a.get("time").getAsLong());
        return o;
    }

    /**
     * The activity stream, newest first. Own stream: what the user and the people they follow did,
     * and what others did to the user's designs or to the user. Public stream: what the user did.
     * "newer" gives the newest page (or what came after activityId), "older" what came before it.
     */
    synchronized JsonObject activityStream(JsonObject u, boolean own, String offsetType, int limit, String activityId) {
        if (u == null) return reply(own ? ER_SESSION : ER_NOT_FOUND);
        String uid = str(u, "uid");
        int cursor = activityId == null || activityId.length() < 2 ? -1 : Integer.parseInt(activityId.substring(1));
        boolean older = "older".equals(offsetType);
        JsonArray list = new JsonArray();
        for (int i = activities.size() - 1; i >= 0 && list.size() < limit; i--) {
            JsonObject a = activities.get(i);
            int n = a.get("n").getAsInt();
            if (cursor >= 0 && (older ? n >= cursor : n <= cursor)) continue;
            String actor = str(a, "actor");
            JsonObject item = items.get(str(a, "item"));
            boolean mine = item != null && uid.equals(str(item, "uid")) || uid.equals(str(a, "extra"));
            boolean relevant = uid.equals(actor) || own && (follows(uid).contains(actor) || mine);
            if (relevant && (item == null || "1".equals(str(item, "status", "1")) || uid.equals(str(item, "uid")))) {
                list.add(activityJson(a));
            }
        }
        JsonObject o = reply(OK);
        o.addProperty("erMessage", "");
        o.add("activities", list);
        o.addProperty("lastRead", activities.isEmpty() ? "" : "a" + activities.size());
        return o;
    }

    /** tp "4": everything the user liked; "3": the articles the user liked. */
    synchronized JsonObject favorites(String uid, String tp) {
        if (!users.containsKey(uid)) return reply(ER_NOT_FOUND);
        JsonArray a = new JsonArray();
        for (JsonObject item : items.values()) {
            if (likers(str(item, "id")).contains(uid) && ("4".equals(tp) || str(item, "tp").equals(tp))) a.add(itemJson(item));
        }
        JsonObject o = reply(OK);
        o.add("assets", a);
        return o;
    }

    // ---- professionals -------------------------------------------------------------------------

    /** A comma list of combo ids, as the profile editor sends them ("prof", "styles", ...). */
    static List<String> ids(JsonObject u, String key) {
        List<String> l = new ArrayList<String>();
        for (String id : str(u, key, "").split(",")) if (!id.trim().isEmpty()) l.add(id.trim());
        return l;
    }

    String comboDesc(String combo, String id) {
        for (JsonElement e : seed.getAsJsonObject("combos").getAsJsonArray(combo)) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return str(e.getAsJsonObject(), "desc");
        }
        return id;
    }

    JsonObject professional(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", str(u, "uid"));
        o.addProperty("firstname", str(u, "firstname", ""));
        o.addProperty("lastname", str(u, "lastname", ""));
        o.addProperty("description", str(u, "description", ""));
        o.addProperty("likes", followers(str(u, "uid")).size());
        o.addProperty("thumb", photo(u));
        o.addProperty("bigImg", base + "media/assets/pro_" + str(u, "uid") + "_w1024_h768.jpg");
        o.addProperty("city", str(u, "city", ""));
        JsonArray profs = new JsonArray();
        for (String id : ids(u, "prof")) profs.add(comboDesc("prof", id));
        o.add("professions", profs);
        return o;
    }

    JsonObject professionals(List<JsonObject> pros, int offset, int limit) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(offset, 0); i < pros.size() && a.size() < limit; i++) a.add(professional(pros.get(i)));
        JsonObject o = reply(OK);
        o.add("items", a);
        return o;
    }

    /** The professionals the user follows. */
    synchronized JsonObject favoritePros(String uid, int offset, int limit) {
        if (!users.containsKey(uid)) return reply(ER_NOT_FOUND);
        List<JsonObject> pros = new ArrayList<JsonObject>();
        for (String id : follows(uid)) {
            if ("2".equals(str(users.get(id), "utype"))) pros.add(users.get(id));
        }
        return professionals(pros, offset, limit);
    }

    synchronized JsonObject profFilters() {
        JsonObject prof = new JsonObject();
        prof.addProperty("id", "prof");
        prof.addProperty("name", "Profession");
        JsonArray values = new JsonArray();
        for (JsonElement e : seed.getAsJsonObject("combos").getAsJsonArray("prof")) {
            JsonObject v = new JsonObject();
            v.addProperty("id", str(e.getAsJsonObject(), "id"));
            v.addProperty("name", str(e.getAsJsonObject(), "desc"));
            values.add(v);
        }
        prof.add("values", values);
        JsonObject city = new JsonObject();
        city.addProperty("id", "city");
        city.addProperty("name", "Location");
        Set<String> cities = new LinkedHashSet<String>();
        for (JsonObject u : users.values()) if ("2".equals(str(u, "utype")) && u.has("city")) cities.add(str(u, "city"));
        JsonArray cv = new JsonArray();
        for (String c : cities) {
            JsonObject v = new JsonObject();
            v.addProperty("id", c);
            v.addProperty("name", c);
            cv.add(v);
        }
        city.add("values", cv);
        JsonArray filters = new JsonArray();
        filters.add(prof);
        filters.add(city);
        JsonObject o = reply(OK);
        o.add("filters", filters);
        return o;
    }

    /** filters: a JSON object {"prof": id, "city": name}, or "prof:id,city:name"; empty = all. */
    synchronized JsonObject prosByFilter(String filters, int start, int count) {
        Map<String, String> f = new HashMap<String, String>();
        if (filters != null && filters.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(filters).getAsJsonObject().entrySet()) {
                f.put(e.getKey(), e.getValue().getAsString());
            }
        } else if (filters != null) {
            for (String kv : filters.split(",")) {
                String[] p = kv.split(":", 2);
                if (p.length == 2) f.put(p[0].trim(), p[1].trim());
            }
        }
        List<JsonObject> pros = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) {
            if (!"2".equals(str(u, "utype"))) continue;
            if (f.containsKey("prof") && !f.get("prof").isEmpty() && !ids(u, "prof").contains(f.get("prof"))) continue;
            if (f.containsKey("city") && !f.get("city").isEmpty() && !f.get("city").equalsIgnoreCase(str(u, "city"))) continue;
            pros.add(u);
        }
        return professionals(pros, start, count);
    }

    synchronized JsonObject professionalById(String uid) {
        JsonObject u = users.get(uid);
        if (u == null || !"2".equals(str(u, "utype"))) return reply(ER_NOT_FOUND);
        JsonObject o = reply(OK);
        o.add("item", professional(u));
        return o;
    }

    // ---- partner (web) designs and friends -----------------------------------------------------

    List<JsonObject> projects(String uid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("projects")) if (uid.equals(str(e.getAsJsonObject(), "uid"))) l.add(e.getAsJsonObject());
        return l;
    }

    synchronized JsonObject partnerDesigns(String uid, int page, int perPage) {
        JsonObject owner = users.get(uid);
        if (owner == null) return reply(ER_NOT_FOUND);
        List<JsonObject> all = projects(uid);
        JsonArray projs = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * perPage; i < all.size() && projs.size() < perPage; i++) {
            JsonObject p = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("name", str(p, "name"));
            JsonArray assets = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("assets")) {
                JsonObject a = shortUser(owner);
                a.addProperty("id", str(e.getAsJsonObject(), "id"));
                a.addProperty("tp", "2");
                a.addProperty("title", str(e.getAsJsonObject(), "title"));
                a.addProperty("url", base + "media/designs/" + str(e.getAsJsonObject(), "id") + "-small.jpg");
                assets.add(a);
            }
            o.add("assets", assets);
            projs.add(o);
        }
        JsonObject o = reply(OK);
        o.add("projs", projs);
        return o;
    }

    synchronized JsonObject partnerCount(String uid) {
        if (!users.containsKey(uid)) return reply(ER_NOT_FOUND);
        int n = 0;
        for (JsonObject p : projects(uid)) n += p.getAsJsonArray("assets").size();
        JsonObject o = reply(OK);
        o.addProperty("count", n);
        return o;
    }

    JsonObject friend(JsonObject me, JsonObject other) {
        JsonObject o = shortUser(other);
        o.addProperty("follow", follows(str(me, "uid")).contains(str(other, "uid")) ? "true" : "false");
        return o;
    }

    /** Facebook friends: the other users who signed in with Facebook. */
    synchronized JsonObject socialFriends(JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users.values()) if (u != me && u.has("fb")) a.add(friend(me, u));
        JsonObject o = reply(OK);
        o.add("users", a);
        return o;
    }

    /** "e": MD5 of a lower-cased e-mail, matched against the users' e-mails; "n": a name search. */
    synchronized JsonObject contactFriends(JsonObject me, JsonObject body) {
        JsonArray a = new JsonArray();
        if (body.has("users")) {
            for (JsonElement e : body.getAsJsonArray("users")) {
                JsonObject q = e.getAsJsonObject();
                for (JsonObject u : users.values()) {
                    if (u == me) continue;
                    if (q.has("e") && str(u, "email") != null && str(q, "e").equalsIgnoreCase(StubServer.md5(str(u, "email").toLowerCase()))) {
                        JsonObject f = friend(me, u);
                        f.addProperty("e", str(q, "e"));
                        a.add(f);
                    } else if (q.has("n") && !str(q, "n").trim().isEmpty() && name(u).toLowerCase().contains(str(q, "n").trim().toLowerCase())) {
                        JsonObject f = friend(me, u);
                        f.addProperty("n", str(q, "n"));
                        a.add(f);
                    }
                }
            }
        }
        JsonObject o = reply(OK);
        o.add("users", a);
        return o;
    }
}
