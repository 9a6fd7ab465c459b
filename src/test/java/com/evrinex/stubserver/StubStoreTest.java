package com.evrinex.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The backend stand-in's rules that the app's jobs rest on: what one request changes, a later
 * request gives back.
 */
public class StubStoreTest {

    private final StubStore store = new StubStore("http://127.0.0.1:1/");

    private static JsonObject body(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private JsonObject signIn(String email, String password) {
        JsonObject reply = store.login(body("m", "s", "e", email, "p", StubServer.md5(password)));
        return store.sessionUser(StubStore.str(reply, "s"));
    }

    @Test
    public void signUpThenSignInWithTheSamePassword() {
        JsonObject up = store.register(body("e", "new@example.com", "p", StubServer.md5("pw1")));
        assertEquals("-1", StubStore.str(up, "er"));
        assertEquals("35", StubStore.str(store.register(body("e", "new@example.com", "p", StubServer.md5("pw1"))), "er"));
        JsonObject in = store.login(body("m", "s", "e", "new@example.com", "p", StubServer.md5("pw1")));
        assertEquals(StubStore.str(up, "uid"), StubStore.str(in, "uid"));
        assertEquals("new", StubStore.str(in, "firstname"));
        assertEquals("16", StubStore.str(store.login(body("m", "s", "e", "new@example.com", "p", StubServer.md5("pw2"))), "er"));
        assertEquals("21", StubStore.str(store.forgotPassword(body("e", "nobody@example.com")), "er"));
        assertEquals("161", StubStore.str(store.forgotPassword(body("e", "eve@example.com")), "er"));
    }

    @Test
    public void likeAndCommentChangeTheItemAndTheFavourites() {
        JsonObject ben = signIn("ben@example.com", "ben123");
        int likes = store.itemDetails("D2", null, false).get("lk").getAsInt();
        store.like(ben, body("itm", "D2", "like", "true"));
        assertEquals(likes + 1, store.itemDetails("D2", null, false).get("lk").getAsInt());
        assertTrue(store.favorites("u2", "4").toString().contains("\"D2\""));
        store.like(ben, body("itm", "D2", "like", "false"));
        assertEquals(likes, store.itemDetails("D2", null, false).get("lk").getAsInt());
        assertFalse(store.favorites("u2", "4").toString().contains("\"D2\""));

        String cid = StubStore.str(store.addComment(ben, body("itm", "D2", "txt", "Nice", "pid", "")), "cid");
        assertEquals(1, store.itemDetails("D2", null, false).get("cmt").getAsInt());
        assertTrue(store.comments("D2", 0, 10).toString().contains(cid));
        assertEquals("124", StubStore.str(store.like(ben, body("itm", "nope", "like", "true")), "er"));
    }

    @Test
    public void savedDesignShowsInStreamAndProfileByStatus() {
        JsonObject anna = signIn("anna@example.com", "anna123");
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("n", "Reading corner");
        fields.put("json", "{\"version\":\"1.5\",\"models\":[]}");
        fields.put("status", "1");
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        files.put("final", new byte[] { 1, 2, 3 });
        JsonObject saved = store.saveDesign(anna, fields, files);
        String id = StubStore.str(saved, "id");
        assertTrue(StubStore.str(saved, "urlFinal").endsWith(".jpg"));
        assertEquals(id, StubStore.str(store.stream(0, 1, "1", "", "d").getAsJsonArray("assets").get(0).getAsJsonObject(), "id"));

        store.changeStatus(anna, body("id", id, "status", "0"));
        assertFalse(store.stream(0, 300, "1", "", "d").toString().contains("\"" + id + "\""));
        assertTrue(store.profile(anna, true).toString().contains("\"" + id + "\""));
        assertFalse(store.profile(anna, false).toString().contains("\"" + id + "\""));
        assertEquals("124", StubStore.str(store.itemDetails(id, null, false), "er"));

        fields.put("sid", "unknown");
        assertEquals("124", StubStore.str(store.saveDesign(anna, fields, files), "er"));
    }

    @Test
    public void wishlistKeepsItsProducts() {
        String id = StubStore.str(store.catalog.createWishlist("u2", "SKU-503", "Tables"), "id");
        store.catalog.editWishlist(id, "SKU-511", null, null);
        store.catalog.editWishlist(id, null, "SKU-503", "Grey things");
        JsonObject list = store.catalog.wishlists("u2").getAsJsonArray("wishlists").get(0).getAsJsonObject();
        assertEquals("Grey things", StubStore.str(list, "name"));
        assertEquals(1, list.get("productCount").getAsInt());
        assertEquals("11111111-2222-4333-8444-555555555511", StubStore.str(list.getAsJsonArray("items").get(0).getAsJsonObject(), "id"));
    }
}
