package com.evrinex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.UserDetails;
import com.evrinex.stubserver.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The full-screen view against the backend stand-in: opened from the designs stream the way the
 * stream opens it, it pages through the stream; a like and a comment reach the server and show.
 */
@RunWith(AppTestRunner.class)
public class FullScreenActivityTest {

    private StubServer server;
    private FullScreenActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppState2.setConfigJson(server.plist(false));
        AppState.setFlag(true);
        AppState2.itemsById = new HashMap<String, Item>();
        // the 3D stream as DesignsStreamActivity holds it
        AppState2.getInstance().items = new ArrayList<Item>();
        JSONArray assets = api("items?start=0&count=20&ft=1&s=d", null).getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            Item item = new Item(assets.getJSONObject(i), i, false);
            AppState2.getInstance().items.add(item);
            AppState2.itemsById.put(item.getItemID(), item);
        }
        Activity stream = Robolectric.buildActivity(Activity.class).setup().get();
        HomeStylerUtils.openFullScreen(stream, AppState2.getInstance().items.get(1), false, true, "1", "designs stream", false);
        Intent intent = shadowOf(stream).getNextStartedActivity();
        screen = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AppState2.defaultId = "-1";
    }

    private void signIn() throws Exception {
        JSONObject reply = api("login", new JSONObject().put("m", "s").put("e", "david@example.com")
                .put("p", StubServer.md5("david123")).toString());
        AppState2.defaultId = reply.getString("s");
        UserDetails user = new UserDetails();
        user.setUserId(reply.getString("uid"));
        user.setFullName("David");
        AppState.setUserDetails(user);
    }

    /** A request to the stand-in's API; a JSON body is posted. */
    private JSONObject api(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base + "api/" + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.next());
    }

    private int likes(String id) throws Exception {
        return api("item?tp=1&itm=" + id, null).getInt("lk");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    @Test
    public void opensOnTheTappedDesignAndPagesThroughTheStream() {
        ArrayList<Item> items = AppState2.getInstance().items;
        assertEquals(items.size(), screen.pagerAdapter.getCount());
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals(items.get(1).getTitle(), screen.titleView.getText().toString());
        screen.viewPager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(items.get(0).getItemID(), screen.itemId);
        assertEquals(items.get(0).getTitle(), screen.titleView.getText().toString());
    }

    @Test
    public void likeReachesTheServerAndTheCounter() throws Exception {
        signIn();
        final String id = screen.itemId;
        final int likes = likes(id);
        screen.likeStats.performClick();
        assertEquals(String.valueOf(likes + 1), screen.likeStats.text2.getText().toString());
        assertTrue(AppState2.itemsById.get(id).isLikedOnUser());
        waitFor(() -> likes(id) == likes + 1);
    }

    @Test
    public void postedCommentIsListedAndEmptyOneRefused() throws Exception {
        signIn();
        final String id = screen.itemId;
        final int count = api("comments?itm=" + id, null).getJSONArray("comments").length();
        screen.commentStats.performClick();
        waitFor(() -> screen.commentsAdapter.getCount() == count);
        // the user types in the comment field
        assertTrue(screen.commentEditText.requestFocus());
        shadowOf(screen).setCurrentFocus(screen.commentEditText);
        screen.commentEditText.setText("   ");
        screen.findViewById(R.id.fullScreenCommentSend).performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(screen.getString(R.string.error_no_text_in_comment), toast.getText().toString());
        assertEquals(count, screen.commentsAdapter.getCount());

        screen.commentEditText.setText("Lovely room");
        screen.findViewById(R.id.fullScreenCommentSend).performClick();
        assertEquals(count + 1, screen.commentsAdapter.getCount());
        waitFor(() -> api("comments?itm=" + id, null).getJSONArray("comments").length() == count + 1);
        // opened again, the list comes from the server
        screen.commentStats.performClick();
        screen.commentStats.performClick();
        waitFor(() -> screen.commentsAdapter.getCount() == count + 1 && !"".equals(screen.comments.get(count).getCommentId()));
        assertEquals("Lovely room", screen.comments.get(count).text);
    }
}
