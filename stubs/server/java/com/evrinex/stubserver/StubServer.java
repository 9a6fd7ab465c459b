/*
 * Stand-in for the app's backend server: the config ("plist") and every API request the app sends,
 * plus the images, model zips and offline package it downloads, served on 127.0.0.1 over plain
 * HTTP (com.sun.net.httpserver). Replies are computed from the in-memory StubStore/StubCatalog.
 * Start by hand: see main(); the port is the first argument or -Dstubserver.port (default 18080).
 */
package com.evrinex.stubserver;

import static com.evrinex.stubserver.StubStore.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final ExecutorService executor;
    public final String base;
    public final StubStore store;
    public final StubCatalog catalog;
    final StubMedia mediaFiles;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new StubStore(base);
        catalog = store.catalog;
        mediaFiles = new StubMedia(this);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        StubServer s = start(port);
        System.out.println("Backend stand-in on " + s.base + "plist");
    }

    // ---- request plumbing ----------------------------------------------------------------------

    /** One request: its method, path, query, and its body as JSON or as multipart fields/files. */
    static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<String, String>();
        JsonObject json = new JsonObject();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        String q(String key) {
            return query.get(key);
        }

        int qInt(String key, int def) {
            try {
                return Integer.parseInt(query.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(JsonObject o) {
        return o == null ? notFound() : new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) r.query.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
                    else if (!kv.isEmpty()) r.query.put(decode(kv), "");
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, body, r);
            } else if (text(body).trim().startsWith("{")) {
                r.json = JsonParser.parseString(text(body)).getAsJsonObject();
            }
            reply = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!noBody) out.write(reply.body);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** UTF-8, or Latin-1 when the bytes are not valid UTF-8 (some requests are sent in Latin-1). */
    static String text(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(body)).toString();
        } catch (Exception e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    static void parseMultipart(String type, byte[] body, Request r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = null;
            boolean file = false;
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-disposition")) {
                    for (String p : h.split(";")) {
                        p = p.trim();
                        if (p.startsWith("name=")) name = p.substring(5).replace("\"", "");
                        if (p.startsWith("filename=")) file = true;
                    }
                }
            }
            if (name != null) {
                if (file) r.files.put(name, data);
                else r.fields.put(name, text(data));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- the signed envelope -------------------------------------------------------------------

    public static String md5(String s) {
        return hex("MD5", s);
    }

    static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** t = SHA-256 hex applied four times to ts + X; X = the session id, or "secret" signed out. */
    public static String signature(String ts, String x) {
        String t = ts + x;
        for (int i = 0; i < 4; i++) t = hex("SHA-256", t);
        return t;
    }

    /**
     * A request that carries "t" must be signed for the current or the previous quarter hour, with
     * its session id or (signed out) "secret".
     */
    static boolean signatureOk(String t, String ts, String s) {
        if (t == null) return true;
        long quarter = System.currentTimeMillis() / 1000 / 900 * 900;
        if (ts == null || !ts.equals(String.valueOf(quarter)) && !ts.equals(String.valueOf(quarter - 900))) return false;
        return t.equals(signature(ts, "secret")) || s != null && t.equals(signature(ts, s));
    }

    // ---- routes --------------------------------------------------------------------------------

    Reply route(Request r) throws Exception {
        String p = r.path;
        if (p.equals("/plist")) {
            JsonObject o = StubStore.reply(StubStore.OK);
            o.add("plist", plist(true));
            return json(o);
        }
        if (p.startsWith("/media/") || p.startsWith("/resize/") || p.startsWith("/models/") || p.startsWith("/pages/")
                || p.startsWith("/share") || p.startsWith("/offline/")) {
            return mediaFiles.serve(r);
        }
        if (p.startsWith("/catalog/")) {
            return json(catalogRoute(r, p.substring("/catalog/".length())));
        }
        if (p.equals("/weblogin")) {
            // the web provider's login page; its form ends on the finish page the app watches for
            String form = "<html><body><form action=\"/weblogin/done\" method=\"get\">"
                    + "<input name=\"email\" type=\"email\"/><input name=\"password\" type=\"password\"/>"
                    + "<input type=\"submit\"/></form></body></html>";
            return new Reply(200, "text/html; charset=utf-8", form.getBytes(StandardCharsets.UTF_8));
        }
        if (p.equals("/weblogin/done")) {
            JsonObject o = store.webLogin(r.q("email"), r.q("password"));
            return o == null ? new Reply(403, "text/html; charset=utf-8", "<html><body>Wrong e-mail or password</body></html>".getBytes(StandardCharsets.UTF_8)) : json(o);
        }
        if (p.equals("/hsmweb/professional")) {
            return json(store.professionalById(r.q("id")));
        }
        if (!p.startsWith("/api/")) return notFound();
        String name = p.substring("/api/".length());
        JsonObject b = r.json;
        if (r.files.isEmpty() && r.fields.isEmpty()) {
            if (!signatureOk(str(b, "t"), str(b, "ts"), str(b, "s"))) return json(StubStore.reply(StubStore.ER_SIGNATURE));
        } else if (!signatureOk(r.fields.get("t"), r.fields.get("ts"), r.fields.get("s"))) {
            return json(StubStore.reply(StubStore.ER_SIGNATURE));
        }
        JsonObject me = store.sessionUser(r.fields.containsKey("s") ? r.fields.get("s") : str(b, "s"));
        switch (name) {
            // start-up
            case "version_check": return json(versionCheck(r.q("v")));
            case "room_types": return json(roomTypes(r.q("l")));
            case "layouts": return json(layouts());
            // accounts
            case "register": return json(store.register(b));
            case "login": return json(store.login(b));
            case "logout": return json(store.logout(b));
            case "forgot_password": return json(store.forgotPassword(b));
            case "profile_combos": return json(store.profileCombos());
            case "register_device": return json(store.registerDevice(me, b));
            case "unregister_device": return json(store.unregisterDevice(b));
            // design stream
            case "items": return json(store.stream(r.qInt("start", 0), r.qInt("count", 20), r.q("ft"), r.q("frt"), r.q("s")));
            case "item": return json(store.itemDetails(r.q("itm"), null, false));
            // the full-screen view asks for every item this way; signed in, it also gives the user's private ones
            case "private_item": return json(store.itemDetails(str(b, "itm"), me, true));
            case "comments": return json(store.comments(r.q("itm"), r.qInt("offset", 0), r.qInt("limit", 1000)));
            case "asset_likes": return json(store.assetLikes(b));
            case "main_images": return json(store.mainImages(r.q("tp")));
            // profiles and social
            case "my_profile": {
                JsonObject u = store.sessionUser(r.q("s"));
                return json(u == null ? StubStore.reply(StubStore.ER_SESSION) : store.profile(u, true));
            }
            case "profile": return json(store.profile(store.users.get(r.q("id")), false));
            case "followers": return json(store.followersOf(r.q("id")));
            case "following": return json(store.followingOf(r.q("id")));
            case "my_stream": return json(store.activityStream(store.sessionUser(r.q("s")), true, r.q("offsetType"), r.qInt("limit", 10), r.q("activityId")));
            case "stream": return json(store.activityStream(store.users.get(r.q("id")), false, r.q("offsetType"), r.qInt("limit", 10), r.q("activityId")));
            case "favorites": return json(store.favorites(r.q("id"), r.q("tp")));
            case "favorite_pros": return json(store.favoritePros(r.q("id"), r.qInt("offset", 0), r.qInt("limit", 50)));
            case "web_designs": return json(store.partnerDesigns(str(b, "id", ""), b.has("p") ? b.get("p").getAsInt() : 1, b.has("pc") ? b.get("pc").getAsInt() : 10));
            case "partner_count": return json(store.partnerCount(str(b, "id", "")));
            // professionals
            case "prof_filters": return json(store.profFilters());
            // sharing an image may happen signed out
            case "upload_image": return json(r.files.isEmpty() ? StubStore.reply(StubStore.ER_NOT_FOUND) : store.uploadImage(me, r.files.values().iterator().next()));
            case "prof_by_filters": return json(store.prosByFilter(r.q("f"), r.qInt("start", 0), r.qInt("count", 20)));
            default:
        }
        // the rest needs a signed-in user
        if (me == null) return json(StubStore.reply(StubStore.ER_SESSION));
        switch (name) {
            case "acceptterms": return json(store.acceptTerms(me, b));
            case "edit_user": return json(store.editUser(me, b));
            case "upload_avatar": return json(r.files.isEmpty() ? StubStore.reply(StubStore.ER_NOT_FOUND) : store.setAvatar(me, r.files.values().iterator().next()));
            case "like": return json(store.like(me, b));
            case "add_comment": return json(store.addComment(me, b));
            case "follow": return json(store.follow(me, b));
            case "my_web_designs": return json(store.partnerDesigns(str(me, "uid"), b.has("p") ? b.get("p").getAsInt() : 1, b.has("pc") ? b.get("pc").getAsInt() : 10));
            case "my_partner_count": return json(store.partnerCount(str(me, "uid")));
            case "find_social_friends": return json(store.socialFriends(me));
            case "find_contact_friends": return json(store.contactFriends(me, b));
            case "save_design": return json(store.saveDesign(me, r.fields, r.files));
            case "design_status": return json(store.changeStatus(me, b));
            case "design_meta": return json(store.changeMeta(me, b));
            case "duplicate_design": return json(store.duplicate(me, b));
            default: return notFound();
        }
    }

    JsonObject catalogRoute(Request r, String name) {
        boolean all = "-1".equals(r.q("status"));
        switch (name) {
            case "categories": return catalog.categories();
            case "products": return catalog.productsByCategory(r.q("cat"), r.qInt("offset", 0), r.qInt("limit", 20), all);
            case "search": return catalog.search(r.q("q"), r.qInt("offset", 0), r.qInt("limit", 20));
            case "products_by_ids": {
                List<String> ids = new ArrayList<String>();
                if (r.json.has("productIds")) for (JsonElement e : r.json.getAsJsonArray("productIds")) ids.add(e.getAsString());
                return catalog.productsByIds(ids);
            }
            case "products_by_csv": return catalog.productsByCommaIds(r.q("ids"));
            case "variation": return catalog.variation(r.q("pid"), r.q("vid"));
            case "families": return catalog.families(r.q("ids"));
            case "wishlists": return catalog.wishlists(r.q("uid"));
            case "wishlist/create": return catalog.createWishlist(r.q("uid"), r.q("sku"), r.q("name"));
            case "wishlist/edit": return catalog.editWishlist(r.q("id"), r.q("products"), r.q("productsToRemove"), r.q("name"));
            case "wishlist/delete": return catalog.deleteWishlist(r.q("id"));
            case "style_files": return catalog.styleFiles(r.q("type"));
            default:
        }
        if (name.startsWith("product_info/")) {
            // product_info/<tenant>/<language>/<ids>
            String[] parts = name.split("/");
            return parts.length == 4 ? catalog.productInfo(decode(parts[3])) : null;
        }
        if (name.startsWith("assembly/") && name.endsWith(".json")) {
            return catalog.assembly(name.substring("assembly/".length(), name.length() - 5));
        }
        return null;
    }

    // ---- start-up replies ----------------------------------------------------------------------

    /** Compares dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseLeadingInt(x[i]) : 0, q = i < y.length ? parseLeadingInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int parseLeadingInt(String s) {
        String digits = s.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    JsonObject versionCheck(String v) {
        JsonObject versions = store.seed.getAsJsonObject("versions");
        String version = v == null || v.isEmpty() ? "0" : v;
        JsonObject o = StubStore.reply(StubStore.OK);
        o.addProperty("available_update", String.valueOf(compareVersions(version, str(versions, "latest")) < 0));
        o.addProperty("must_update", String.valueOf(compareVersions(version, str(versions, "minimum")) < 0));
        return o;
    }

    /** Room types in the asked language (its first two letters), else English. Ids are 1-based positions. */
    JsonObject roomTypes(String language) {
        JsonObject all = store.seed.getAsJsonObject("roomTypes");
        String lang = language == null || language.length() < 2 ? "en" : language.substring(0, 2).toLowerCase();
        JsonArray names = all.has(lang) ? all.getAsJsonArray(lang) : all.getAsJsonArray("en");
        JsonArray lst = new JsonArray();
        int id = 0;
        for (JsonElement n : names) {
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(++id));
            t.addProperty("d", n.getAsString());
            lst.add(t);
        }
        JsonObject o = StubStore.reply(StubStore.OK);
        o.add("lst", lst);
        return o;
    }

    JsonObject layouts() {
        JsonObject o = StubStore.reply(StubStore.OK);
        for (Map.Entry<String, JsonElement> e : store.seed.getAsJsonObject("layouts").entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        return o;
    }

    static void put(JsonObject o, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
    }

    /** The config, every url pointing back at this server; withSize: with the offline package's size. */
    public JsonObject plist(boolean withSize) {
        String a = base + "api/", c = base + "catalog/";
        String tl = "tenant={{TENANT_ID}}&l={{LANGUAGE}}";
        JsonObject urls = new JsonObject();
        put(urls,
                "version_check", a + "version_check?tp={{TP}}&v={{V}}",
                "get_room_types_url", a + "room_types?l={{LANGUAGE}}",
                "getLayouts", a + "layouts",
                "getItemsAtIndex", a + "items?start={{START}}&count={{COUNT}}",
                "getGalleryItem", a + "item?tp={{TP}}&itm={{ITM}}",
                "getPrivateGalleryItem", a + "private_item",
                "addLike", a + "like",
                "get_asset_likes", a + "asset_likes",
                "get_comments", a + "comments?itm={{ITM}}&tp={{TP}}",
                "addComment", a + "add_comment",
                "get_app_main_image", a + "main_images?tp={{TP}}",
                "share_design_url", base + "share?id={{ID}}&type={{TYPE}}&track={{TRACK}}",
                "login_url", a + "login",
                "register_url", a + "register",
                "logout_url", a + "logout",
                "forgot_pass_url", a + "forgot_password",
                "acceptterms", a + "acceptterms",
                "edit_user_url", a + "edit_user",
                "upload_avatar_url", a + "upload_avatar",
                "get_profile_combos", a + "profile_combos",
                "registerDevice", a + "register_device",
                "unregisterDevice", a + "unregister_device",
                "get_my_profile", a + "my_profile?s={{SESSION_KEY}}",
                "get_public_profile", a + "profile?id={{ID}}",
                "get_followers", a + "followers?id={{ID}}",
                "get_following", a + "following?id={{ID}}",
                "follow_user_url", a + "follow",
                "myProfileStream", a + "my_stream?s={{session}}&offsetType={{offsetType}}&limit={{limit}}",
                "publicProfileStream", a + "stream?id={{adaid}}&offsetType={{offsetType}}&limit={{limit}}",
                "get_favorites", a + "favorites?id={{ID}}&tp={{TP}}",
                "get_favorite_pros", a + "favorite_pros?id={{ID}}&offset={{OFFSET}}&limit={{LIMIT}}&l={{LANGUAGE}}",
                "webDesignsPartnerData", a + "web_designs",
                "myWebDesignsPartnerData", a + "my_web_designs",
                "partnerUserDesignCount", a + "partner_count",
                "myPartnerUserDesignCount", a + "my_partner_count",
                "findSocialFriends", a + "find_social_friends",
                "findContactFriends", a + "find_contact_friends",
                "get_prof_filters_url", a + "prof_filters?l={{LANGUAGE}}&v={{VERSION}}",
                "get_prof_by_filters_url", a + "prof_by_filters?l={{LANGUAGE}}&start={{START_INDEX}}&count={{COUNT}}&v={{VERSION}}&f={{FILTERS}}",
                "get_prof_by_id_url", "{{SITE}}/professional?l={{LANGUAGE}}&v={{VERSION}}&id={{PROFESSIONAL_ID}}",
                "save_design_url", a + "save_design",
                "change_design_status_url", a + "design_status",
                "change_design_metadata_url", a + "design_meta",
                "duplicate_design_url", a + "duplicate_design",
                "g_uploadURL", a + "upload_image",
                "get_categories", c + "categories?" + tl,
                "get_products_by_category_url", c + "products?" + tl + "&cat={{ID}}&offset={{OFFSET}}&limit={{LIMIT}}",
                "search_products", c + "search?" + tl + "&q={{QUERY}}&offset={{OFFSET}}&limit={{LIMIT}}",
                "get_products_by_ids_url", c + "products_by_ids",
                "get_products_by_comma_separated_ids_url", c + "products_by_csv?" + tl + "&ids={{IDS}}",
                "get_product_info_by_ids", c + "product_info/{{TENANT_ID}}/{{LANGUAGE}}/{{IDS}}",
                "get_variation_by_id_url", c + "variation?" + tl + "&pid={{PRODUCT_ID}}&vid={{VARIATION_ID}}",
                "get_families_by_ids", c + "families?" + tl + "&ids={{IDS}}",
                "get_wishlists_with_products", c + "wishlists?" + tl + "&uid={{ID}}",
                "create_wishlist", c + "wishlist/create?" + tl + "&uid={{ID}}&sku={{SKU}}&name={{NAME}}",
                "edit_wishlist", c + "wishlist/edit?" + tl + "&id={{ID}}",
                "delete_wishlist", c + "wishlist/delete?id={{ID}}",
                "get_style_files", c + "style_files?type={{TYPE}}",
                "addBrand", base + "pages/add_brand");

        JsonObject appkeys = new JsonObject();
        put(appkeys, "googleAnalyticsId", "UA-0", "flurryid", "none", "appsflyer", "none");
        JsonObject toggleFeatures = new JsonObject();
        toggleFeatures.addProperty("feature_allow_offline_mode", true);
        toggleFeatures.addProperty("feature_offline_design_save", true);
        JsonObject toggles = new JsonObject();
        toggles.addProperty("toggle_snap_inside", true);
        toggles.addProperty("profile_allow_edit", true);
        JsonObject cache = new JsonObject();
        put(cache, "stream_cache_hours", "24");

        JsonObject general = new JsonObject();
        put(general,
                "facebookPicPrefix", "graph.facebook.example",
                "facebookPicPostfix", "?type=large",
                "googlePlusPicPrefix", "googleusercontent.example",
                "helpArticleItemId", str(store.seed.getAsJsonObject("help"), "article"),
                "internalPushArticleItemId", str(store.seed.getAsJsonObject("help"), "article"),
                "catalogPredefinedRoomID", "E1",
                "termslink", base + "pages/terms",
                "privacyLink", base + "pages/privacy",
                "aboutLink", base + "pages/about",
                "helpArticleWebUrl", base + "pages/help",
                "facebookLikeUs", base + "pages/like_us",
                "homestylerLogo", base + "media/assets/logo.png");
        JsonObject baseurls = new JsonObject();
        put(baseurls, "api", base, "designs", base + "media/designs/", "assets", base + "media/assets/");
        general.add("baseurls", baseurls);
        general.add("redesignJsonVersions", new JsonObject());

        JsonObject models = new JsonObject();
        put(models,
                "zip_url", base + "models/{{ID}}.zip",
                "category_url", base + "media/assets/category_{{ID}}.png",
                "categoryRetina_url", base + "media/assets/category_{{ID}}@2x.png");
        JsonObject competition = new JsonObject();
        put(competition,
                "article_id", str(store.seed.getAsJsonObject("help"), "competitionArticle"),
                "competition_image", base + "media/assets/competition.jpg");
        JsonObject imageresizer = new JsonObject();
        put(imageresizer,
                "use_imagedownload_mechanism", "true",
                "baseurl_imageresizer", base + "resize/",
                "cloud_designs_value", "/media/designs/",
                "baseurl_cloud_designs", base + "media/designs/",
                "cloud_assets_value", "/media/assets/",
                "baseurl_cloud_assets", base + "media/assets/");
        JsonObject share = new JsonObject();
        JsonObject shareUrl = new JsonObject();
        put(shareUrl, "link", base + "pages/app");
        share.add("url", shareUrl);
        put(share, "share_title", "My room design");
        JsonObject feedback = new JsonObject();
        put(feedback, "toaddress", "feedback@127.0.0.1", "mailFooterUrl", base + "pages/mail_footer", "sendtorequest", "products@127.0.0.1");
        JsonObject env = new JsonObject();
        put(env, "environment", "-local");
        JsonObject offline = new JsonObject();
        offline.addProperty("packageUrl", base + "offline/package.zip");
        offline.addProperty("version", 1);
        offline.addProperty("sizeInBytes", withSize ? mediaFiles.offlinePackageSize() : 0);
        JsonObject modellers = new JsonObject();
        JsonArray emails = new JsonArray();
        for (JsonObject u : store.users.values()) if ("true".equals(str(u, "modeller"))) emails.add(str(u, "email"));
        modellers.add("emails", emails);

        JsonObject plist = new JsonObject();
        plist.add("urls", urls);
        plist.add("appkeys", appkeys);
        plist.add("toggleFeatures", toggleFeatures);
        plist.add("toggles", toggles);
        plist.add("cache", cache);
        plist.add("general", general);
        plist.add("models", models);
        plist.add("competition", competition);
        JsonObject internalPush = new JsonObject();
        put(internalPush, "articleIdForLongTimePush", str(store.seed.getAsJsonObject("help"), "competitionArticle"));
        plist.add("internalPush", internalPush);
        plist.add("imageresizer", imageresizer);
        plist.add("share", share);
        plist.add("feedback", feedback);
        plist.add("environment_control", env);
        plist.add("offlineMode", offline);
        plist.add("modellers", modellers);
        plist.add("jumpers", new JsonObject());
        JsonObject webLogin = new JsonObject();
        put(webLogin, "login_url", base + "weblogin", "url_filter", "/weblogin/done");
        webLogin.addProperty("webview_clear_session_when_done", true);
        plist.add("webview_login", webLogin);
        return plist;
    }
}
