package com.evrinex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.CacheEntry;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.JsonGenerator;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import CyriLia.HotspotsGenerator;

/**
 * The full-screen view against the backend stand-in: opened from the designs stream the way the
 * stream opens it, it pages through the stream; a like, a comment and a reply to one reach the server and show;
 * shares carry the link, apart from the words after it, and the picture; Save picture started signed out
 * saves after the sign-in; a design's
 * product spots sit on their pixels of the fitted picture, stay on them after a pinch and a drag, and open the products
 * and their shops, and are there again when the design is opened again, on its own page when paged on before its
 * picture arrives.
 */
@RunWith(AppTestRunner.class)
public class FullScreenActivityTest {

    private ScreensFixture fixture;
    private FullScreenActivity screen;

    @Before
    public void setUp() throws Exception {
        fixture = new ScreensFixture();
        screen = open(null);
    }

    /** The full-screen view opened from the designs stream on the design with this id (null: the second). */
    private FullScreenActivity open(String id) throws Exception {
        AppState2.itemsById = new HashMap<String, Item>();
        // the 3D stream as DesignsStreamActivity holds it
        AppState2.getInstance().items = new ArrayList<Item>();
        JSONArray assets = fixture.api("items?start=0&count=20&ft=1&s=d", null).getJSONArray("assets");
        Item tapped = null;
        for (int i = 0; i < assets.length(); i++) {
            Item item = new Item(assets.getJSONObject(i), i, false);
            AppState2.getInstance().items.add(item);
            AppState2.itemsById.put(item.getItemID(), item);
            if (id == null ? i == 1 : id.equals(item.getItemID())) tapped = item;
        }
        Activity stream = Robolectric.buildActivity(Activity.class).setup().get();
        HomeStylerUtils.openFullScreen(stream, tapped, false, true, "1", "designs stream", false);
        Intent intent = shadowOf(stream).getNextStartedActivity();
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private int likes(String id) throws Exception {
        return fixture.api("item?tp=1&itm=" + id, null).getInt("lk");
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
        fixture.signIn("david@example.com", "david123");
        final String id = screen.itemId;
        final int likes = likes(id);
        screen.likeStats.performClick();
        assertEquals(String.valueOf(likes + 1), screen.likeStats.text2.getText().toString());
        assertTrue(AppState2.itemsById.get(id).isLikedOnUser());
        waitFor(() -> likes(id) == likes + 1);
    }

    @Test
    public void postedCommentIsListedAndEmptyOneRefused() throws Exception {
        fixture.signIn("david@example.com", "david123");
        final String id = screen.itemId;
        final int count = fixture.api("comments?itm=" + id, null).getJSONArray("comments").length();
        screen.commentStats.performClick();
        waitFor(() -> screen.commentsAdapter.getCount() == count);
        // the user types in the comment field
        ScreensFixture.sendComment(screen, "   ");
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(screen.getString(R.string.error_no_text_in_comment), toast.getText().toString());
        assertEquals(count, screen.commentsAdapter.getCount());

        ScreensFixture.sendComment(screen, "Lovely room");
        assertEquals(count + 1, screen.commentsAdapter.getCount());
        waitFor(() -> fixture.api("comments?itm=" + id, null).getJSONArray("comments").length() == count + 1);
        // opened again, the list comes from the server
        screen.commentStats.performClick();
        screen.commentStats.performClick();
        waitFor(() -> screen.commentsAdapter.getCount() == count + 1 && !"".equals(screen.comments.get(count).getCommentId()));
        assertEquals("Lovely room", screen.comments.get(count).text);
    }

    @Test
    public void replyTypedUnderACommentIsSentListedAndCounted() throws Exception {
        fixture.signIn("david@example.com", "david123");
        // a design with a comment that has one reply
        final FullScreenActivity design = open("D1");
        final int count = design.commentCount;
        design.commentStats.performClick();
        waitFor(() -> design.commentsAdapter.getCount() == 1 && design.commentsList.getChildCount() == 1);
        // the comment's reply box opens the reply editor under its replies; the user types there and taps Send
        // (no stand-in focus is set for the editor: Send removes it from the screen)
        LinearLayout row = (LinearLayout) design.commentsList.getChildAt(0);
        row.getChildAt(2).performClick();
        assertTrue(design.writeCommentText.requestFocus());
        design.writeCommentText.setText("Glad you like it");
        design.writeCommentSend.performClick();
        assertEquals(HomeStylerUtils.formatCount(count + 1), design.commentStats.text2.getText().toString());
        waitFor(() -> {
            LinearLayout replies = (LinearLayout) ((LinearLayout) design.commentsList.getChildAt(0)).getChildAt(1);
            return replies.getChildCount() == 2 && "Glad you like it".equals(replyText(replies, 1));
        });
        waitFor(() -> fixture.api("comments?itm=D1", null).getJSONArray("comments").getJSONObject(0)
                .getJSONArray("replies").length() == 2);
    }

    @Test
    public void replySentSignedOutFromTheFirstOfTwoOpenEditorsSendsItsOwnTextAfterSignIn() throws Exception {
        fixture.signIn("david@example.com", "david123");
        final FullScreenActivity design = open("D1");
        design.commentStats.performClick();
        waitFor(() -> design.commentsList.getChildCount() == 1);
        ScreensFixture.sendComment(design, "Lovely room");
        waitFor(() -> design.commentsList.getChildCount() == 2);
        HomeStylerUtils.signOut(design);
        // reply boxes opened under both comments, the first one's editor typed in and sent, then the sign-in
        ((LinearLayout) design.commentsList.getChildAt(0)).getChildAt(2).performClick();
        EditText first = design.writeCommentText;
        View send = design.writeCommentSend;
        ((LinearLayout) design.commentsList.getChildAt(1)).getChildAt(2).performClick();
        first.setText("Glad you like it");
        send.performClick();
        ScreensFixture.signInOn(shadowOf(design).getNextStartedActivity(), "david@example.com", "david123");
        waitFor(() -> fixture.api("comments?itm=D1", null).getJSONArray("comments").getJSONObject(0)
                .getJSONArray("replies").toString().contains("\"Glad you like it\""));
    }

    /** The text of the reply listed at this index. */
    private static String replyText(LinearLayout replies, int index) {
        LinearLayout texts = (LinearLayout) ((LinearLayout) replies.getChildAt(index)).getChildAt(1);
        return ((TextView) texts.getChildAt(1)).getText().toString();
    }

    @Test
    public void commentStartedSignedOutIsPostedAfterSignInAndNoPictureIsSaved() throws Exception {
        final String id = screen.itemId;
        final int count = fixture.api("comments?itm=" + id, null).getJSONArray("comments").length();
        waitFor(() -> screen.getBitmap() != null);
        screen.commentStats.performClick();
        waitFor(() -> screen.commentsAdapter.getCount() == count);
        ScreensFixture.sendComment(screen, "Signed in to say this");
        // the sign-in the app asked for
        ScreensFixture.signInOn(shadowOf(screen).getNextStartedActivity(), "ben@example.com", "ben123");
        waitFor(() -> fixture.api("comments?itm=" + id, null).getJSONArray("comments").length() == count + 1);
        assertEquals("Signed in to say this", screen.comments.get(count).text);
        assertTrue(shadowOf(screen.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void savePictureStartedSignedOutSavesItAfterSignIn() throws Exception {
        waitFor(() -> screen.getBitmap() != null);
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        // the action bar's Save picture
        assertTrue(screen.onOptionsItemSelected(menu.findItem(2)));
        ScreensFixture.signInOn(shadowOf(screen).getNextStartedActivity(), "ben@example.com", "ben123");
        waitFor(() -> shadowOf(screen.getContentResolver()).getInsertStatements().size() == 1);
    }

    /**
     * With an app on the device that takes shared pictures, the screen's share targets, once its picture is in,
     * as the action bar's share item lists them in the menu.
     */
    private SubMenu shareTargets(MenuBuilder menu, String packageName, String activityName) throws Exception {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = activityName;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
        waitFor(() -> screen.getBitmap() != null);
        screen.onCreateOptionsMenu(menu);
        SubMenu targets = menu.addSubMenu("share");
        ((ShareActionProvider) menu.findItem(1).getActionProvider()).onPrepareSubMenu(targets);
        return targets;
    }

    /** The design's share link, from the config's template. */
    private String shareLink() {
        return HomeStylerUtils.getConfigString("urls", "share_design_url", "").replace("{{ID}}", screen.itemId)
                .replace("{{TYPE}}", screen.itemType).replace("{{TRACK}}", "android_share");
    }

    @Test
    public void twoSharesInARowEachCarryTheLinkAndThePicture() throws Exception {
        // a mail app on the device takes shared pictures
        MenuBuilder menu = new MenuBuilder(screen);
        SubMenu targets = shareTargets(menu, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        String link = shareLink();
        for (int i = 0; i < 2; i++) {
            menu.performItemAction(targets.getItem(0), 0);
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.google.android.gm", sent.getComponent().getPackageName());
            assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
            Spanned text = (Spanned) sent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            assertEquals(link, text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        }
    }

    @Test
    public void aShareToAChatAppCarriesTheLinkApartFromItsText() throws Exception {
        // a chat app on the device takes shared pictures; it gets the link in its text
        MenuBuilder menu = new MenuBuilder(screen);
        SubMenu targets = shareTargets(menu, "com.example.chat", "com.example.chat.ShareActivity");
        menu.performItemAction(targets.getItem(0), 0);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        Matcher link = Patterns.WEB_URL.matcher(sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        assertEquals(shareLink(), link.group());
    }

    @Test
    public void designSavedWithTwoProductsShowsTwoSpotsEachOpeningItsProductAndShop() throws Exception {
        fixture.signIn("david@example.com", "david123");
        final String sofa = "11111111-2222-4333-8444-555555555501", table = "11111111-2222-4333-8444-555555555503";
        // the tool's capture: each product flat in the grey of its index, the sofa the larger
        int[] px = new int[40 * 30];
        for (int i = 0; i < px.length; i++) {
            int x = i % 40, y = i / 40;
            px[i] = x < 20 && y < 20 ? 0xff010101 : x >= 30 && y >= 20 ? 0xff020202 : 0xff000000;
        }
        assertTrue(HotspotsGenerator.init(Bitmap.createBitmap(px, 40, 30, Bitmap.Config.ARGB_8888), 0, 1));
        HashMap<Integer, String> products = new HashMap<Integer, String>();
        products.put(1, sofa);
        products.put(2, table);
        String hotspots = JsonGenerator.getHotspotsJsonForSaveDesign(40, 30, 1, HotspotsGenerator.generateHotspots(10), products);
        // the user's photo, and the tool's final picture in its private files
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppState.setBitmapHolder(new CacheEntry(photo));
        try (FileOutputStream out = screen.openFileOutput("final", Context.MODE_PRIVATE)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final String[] saved = new String[1];
        RemoteApi.getInstance().saveDesign(screen, (result, tag) -> saved[0] = String.valueOf(result), "Two products",
                "{\"models\":[{\"productId\":\"" + sofa + "\"},{\"productId\":\"" + table + "\"}]}", null, "secret", "",
                "Living room", "final", "1", null, null, "90", hotspots, "designs stream", null, null, null, false, false);
        waitFor(() -> saved[0] != null);

        final FullScreenActivity design = open(new JSONObject(saved[0]).getString("id"));
        final RelativeLayout page = (RelativeLayout) design.viewPager.findViewWithTag(design.currentPosition);
        waitFor(() -> page.getChildCount() == 3);
        // read from the picture: its size, then each spot's index, place and pixel count, the larger first
        assertArrayEquals(new int[] { 40, 30, 1, 9, 9, 400, 2, 34, 24, 100 },
                ((Item) design.items.get(design.currentPosition)).hotspotsImageData);
        // each marker's centre on its spot's pixel where the page shows the picture (as served), fitted and centred
        ImageView picture = (ImageView) page.getChildAt(0);
        float w = picture.getDrawable().getIntrinsicWidth(), h = picture.getDrawable().getIntrinsicHeight();
        float scale = Math.min(picture.getWidth() / w, picture.getHeight() / h);
        float[][] pixels = { { 9 * w / 40, 9 * h / 30 }, { 34 * w / 40, 24 * h / 30 } };
        String[] spots = { sofa, table };
        for (int i = 0; i < 2; i++) {
            View marker = page.getChildAt(1 + i);
            assertEquals((picture.getWidth() - w * scale) / 2 + pixels[i][0] * scale, marker.getLeft() + marker.getWidth() / 2f, 1);
            assertEquals((picture.getHeight() - h * scale) / 2 + pixels[i][1] * scale, marker.getTop() + marker.getHeight() / 2f, 1);
            final String product = spots[i];
            page.getChildAt(1 + i).performClick();
            waitFor(() -> design.productInfo != null && product.equals(design.productInfo.getModelId()));
            design.productsPanel.findViewById(R.id.productTagTitle).performClick();
            assertEquals(fixture.server.base + "pages/shop_" + product, shadowOf(design).getNextStartedActivity().getStringExtra("site"));
        }

        // pinched open above the panels on the picture, then dragged: each marker stays on its spot
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 3f;
        touch(design, MotionEvent.ACTION_DOWN, x, y - 40);
        touch(design, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 40, x, y + 40);
        for (int d = 50; d <= 120; d += 10) {
            touch(design, MotionEvent.ACTION_MOVE, x, y - d, x, y + d);
        }
        touch(design, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 120, x, y + 120);
        touch(design, MotionEvent.ACTION_UP, x, y - 120);
        touch(design, MotionEvent.ACTION_DOWN, x, y);
        touch(design, MotionEvent.ACTION_MOVE, x - 10, y);
        touch(design, MotionEvent.ACTION_MOVE, x - 20, y);
        touch(design, MotionEvent.ACTION_UP, x - 20, y);
        ShadowLooper.idleMainLooper();
        float[] shown = { pixels[0][0], pixels[0][1], pixels[1][0], pixels[1][1] };
        picture.getImageMatrix().mapPoints(shown);
        for (int i = 0; i < 2; i++) {
            View marker = page.getChildAt(1 + i);
            assertEquals(shown[2 * i], marker.getLeft() + marker.getWidth() / 2f, 1);
            assertEquals(shown[2 * i + 1], marker.getTop() + marker.getHeight() / 2f, 1);
        }

        // opened again, its picture now from the cache, on a slow network and paged on before the picture
        // arrives: the spots are on its page, none on the next
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        final FullScreenActivity again = open(new JSONObject(saved[0]).getString("id"));
        final int position = again.currentPosition;
        again.viewPager.setCurrentItem(position + 1);
        network.runAll();
        final RelativeLayout spotted = (RelativeLayout) again.viewPager.findViewWithTag(position);
        final RelativeLayout next = (RelativeLayout) again.viewPager.findViewWithTag(position + 1);
        waitFor(() -> spotted.getChildCount() == 3 && ((ImageView) next.getChildAt(0)).getDrawable() != null);
        assertEquals(1, next.getChildCount());
    }

    /** The fingers (x, y each) touching the screen. */
    private static void touch(Activity screen, int action, float... fingers) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers.length / 2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[fingers.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = fingers[2 * i];
            places[i].y = fingers[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, places, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
