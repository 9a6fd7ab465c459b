/*
 * Splits the item list into rows and builds the Android views that show each row, driven by a JSON
 * stream configuration. loadConfig parses the JSON into a StreamConfig: layouts, each with a
 * height percent and a set of rects, two ordered lists of layout ids, and preference values pushed
 * into AppState2. fillRows walks one id list and takes as many items from AppState2 as each layout
 * counts for the stream type, appending ItemRow entries and advancing the shared itemCursor across
 * calls. buildLayout turns one Layout into a RelativeLayout of framed image cells, and
 * getItemSizes repeats its size arithmetic for a single cell. Call loadConfig before fillRows,
 * fillRows before buildLayout or getItemSizes (they read the stream type it stores), and
 * setInflater before buildLayout.
 */
package com.evrinex.library.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.AppResources;
import com.evrinex.library.util.parsedObjects.Item;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesignStreamLayout {

    /**
     * Volatile so the double-checked test in getInstance sees a fully built instance; lock guards
     * only that creation.
     */
    private static volatile DesignStreamLayout instance;
    private static Object lock = new Object();
    /**
     * Null until loadConfig runs; fillRows dereferences it without a check.
     */
    public StreamConfig config;
    public ArrayList<ItemRow> rows = new ArrayList<ItemRow>();
    /**
     * Index of the next unused item in AppState2's item list. It carries over between fillRows
     * calls so later calls continue where earlier ones stopped.
     */
    public int itemCursor = 0;
    public int itemLimit = Integer.MAX_VALUE;
    public int selectedIndex = -1;

    /**
     * Set by fillRows; buildLayout and getItemSizes use it to decide whether the bottom bar height
     * is taken off image heights.
     */
    private String streamType;
    /**
     * Static, so every instance shares it, and each constructor call overwrites it with a pixel
     * value from resources.
     */
    public static int spacing = 12;

    private LayoutInflater inflater;
    /**
     * These LayoutParams objects are reused for every frame that addOverlayViews fills, so
     * changing one changes all later cells.
     */
    public FrameLayout.LayoutParams bottomBarParams, userImageParams, articleParams, articleBoxParams, buttonParams;
    public int smallSpacing;

    /**
     * addOverlayViews inflates through this field, so buildLayout fails if it was never set.
     */
    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public static DesignStreamLayout getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DesignStreamLayout();
                    instance.reset();
                }
            }
        }
        return instance;
    }

    /**
     * Only the cursor and limit are reset; rows keeps its entries, so a later fillRows appends
     * after them starting again from item 0.
     */
    public void reset() {
        itemCursor = 0;
        itemLimit = Integer.MAX_VALUE;
    }

    /**
     * Pixel values come from application resources. getDimension results are truncated by the int
     * casts, while getDimensionPixelSize rounds.
     */
    public DesignStreamLayout() {

        bottomBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) HomeStylerApplication.getInstance()
                .getResources().getDimension(AppResources.DimenResources.designstream_bottom_bck_height),
                android.view.Gravity.BOTTOM);


        userImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM
                | android.view.Gravity.LEFT);
        userImageParams.bottomMargin = (int) HomeStylerApplication.getInstance()
                .getResources().getDimension(AppResources.DimenResources.designstream_bottom_user_image_pad);
        userImageParams.leftMargin = (int) HomeStylerApplication.getInstance()
                .getResources().getDimension(AppResources.DimenResources.designstream_bottom_user_image_pad);


        articleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.LEFT);
        articleParams.topMargin = (int) HomeStylerApplication.getInstance()
                .getResources().getDimension(AppResources.DimenResources.design_stream_article_item_top_margin);

        articleBoxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);



        buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.RIGHT | android.view.Gravity.TOP);

        smallSpacing = HomeStylerApplication.getInstance()
                .getResources().getDimensionPixelSize(AppResources.DimenResources.elements_small_spacing);

        spacing =  (int) HomeStylerApplication.getInstance()
                .getResources().getDimension(AppResources.DimenResources.design_stream_space);
    }

    // Number of items a layout takes in the given stream type; 0 means the layout is skipped.
    private int itemsForLayout(int type, int rectCount, String streamType) {
        // With smallestWidthBucket 0, stream "3" counts only 1-rect layouts and stream "4" only
        // 3-rect layouts. Other streams count every layout except 5-rect ones. Any other
        // smallestWidthBucket counts all rects.
        int expectedItemsForCurrentType = 0;
        if (AppState.smallestWidthBucket == 0) {
            if ("3".equals(streamType)) {
                if (rectCount == 1)
                    expectedItemsForCurrentType += rectCount;
                else
                    expectedItemsForCurrentType += 0;
            } else if ("4".equals(streamType)) {
                if (rectCount == 3)
                    expectedItemsForCurrentType += rectCount;
                else
                    expectedItemsForCurrentType += 0;
            } else {
                if (rectCount == 5)
                    expectedItemsForCurrentType += 0;
                else
                    expectedItemsForCurrentType += rectCount;
            }

        } else
            expectedItemsForCurrentType += rectCount;
        // For example, bucket 0 with stream "5" gives 2 for a 2-rect layout and 0 for a 5-rect
        // one; bucket 1 returns the rect count unchanged.
        return expectedItemsForCurrentType;
    }


    /**
     * Splits numItems into groupCount full passes over the layout id list plus trailer one-item
     * rows. Example: layouts with 3, 1 and 2 rects and a nonzero bucket give expectedSum 6;
     * numItems 20 gives 3 passes (9 rows, 18 items) and 2 single-item rows. The trailer loop takes
     * items without the size check used in the passes, so AppState2 must hold at least itemCursor
     * plus trailer items there or get throws.
     */
    public void fillRows(int numItems, String streamType) {
        this.streamType = streamType;
        ArrayList<Integer> types;
        int expectedSum = 0;

        // StreamConfig always sets types to the single id 4, so stream "4" repeats layout 4; other
        // streams follow the configured flow order.
        if ("4".equals(streamType))
            types = config.types;
        else
            types = config.flow;

        // items count per layout
        int itemsPerLayout;

        // Compute the number of items for each
        // kind of layout and the total of item per layout
        for (int i = 0; i < types.size(); i++) {
            // findById returns null for an unknown id, and this lookup sits outside any try, so
            // such an id throws out of fillRows.
            RectList currentRectList = config.layoutList.findById(types.get(i)).rects;

            expectedSum += itemsForLayout(i, currentRectList.rects.size(), streamType);
        }
        // Compute the number of layouts of given number of items
        if (expectedSum == 0) {
            // An expectedSum of 0 means every layout was skipped; returning here avoids dividing
            // by zero below.
            return;
        }
        int groupCount = numItems / expectedSum;
        int trailer = numItems % expectedSum;

        // groups loop
        for (int j = 0; j < groupCount; j++) {

            //layout type loop
            for (int k = 0; k < types.size(); k++) {
                // Any exception in a pass is printed and ends the fill, keeping rows already added
                // and a cursor just past the last whole row.
                try {
                    ItemRow row = new ItemRow(new ArrayList<Item>());
                    // Check the number of rects for layout of this
                    RectList currentRectList = config.layoutList.findById(types.get(k)).rects;

                    itemsPerLayout = itemsForLayout(k, currentRectList.rects.size(), streamType);
                    // Stop before taking part of a row, so the cursor stays on the first unused item.
                    if (itemCursor + itemsPerLayout > AppState2.getInstance().items.size()) {
                        // Returning also skips the trailer rows.
                        return;
                    }
                    // Add items to the row basead on row size
                    for (int i = 0; i < itemsPerLayout; i++) {
                        row.items.add(AppState2.getInstance().items.get(itemCursor));
                        itemCursor++;
                    }

                    // Layouts counted as 0 produce no row, so row positions do not line up with
                    // positions in the id list.
                    if (itemsPerLayout != 0) {
                        rows.add(row);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
        }

        for (int k = 0; k < trailer; k++) {
            ItemRow row = new ItemRow(new ArrayList<Item>());
            row.items.add(AppState2.getInstance().items.get(itemCursor));
            itemCursor++;
            rows.add(row);
        }
    }

    /**
     * Each rect becomes a FrameLayout whose view id is its position from 1 to the rect count, so
     * rect ids must run 1..n with no gaps, or findRectById returns null and the access to its
     * fields throws. A rect's left and top hold the id of the cell it sits right of or below, with
     * 0 meaning the parent edge.
     */
    public RelativeLayout buildLayout(Context context,
                                      DesignStreamLayout.Layout layout) {

        RelativeLayout relativeLayout = new RelativeLayout(context);

        // Row width is the screen width; row height is 75% of that, scaled by layout.height
        // percent. For example, 1000 and 50 give 750*50/100 = 375.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AppState.getScreenWidth(), (AppState.getScreenWidth()*75/100)*layout.height/100);

        relativeLayout.setLayoutParams(params);

        // Ids start at 1 because 0 in a rect's left or top means the parent edge, not a cell.
        for (int i = 1; i <= layout.rects.rects.size(); i++) {

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setId(i);

            frameLayout.setBackgroundResource(AppResources.DrawableResources.pro_index_shadow);
            frameLayout.setPadding(
                    (int) (AppState2.getCurrentActivity().getResources().getDimension(AppResources.DimenResources.design_stream_shadow_padding)),
                    (int) (AppState2.getCurrentActivity().getResources().getDimension(AppResources.DimenResources.design_stream_shadow_padding)),
                    (int) (AppState2.getCurrentActivity().getResources().getDimension(AppResources.DimenResources.design_stream_shadow_padding)),
                    (int) (AppState2.getCurrentActivity().getResources().getDimension(AppResources.DimenResources.design_stream_shadow_padding)));
            ImageView image = new NoLayoutRequestImageView(context);


            RelativeLayout.LayoutParams imageParams;
            DesignStreamLayout.Rect2 rect = layout.rects.findRectById(i);

            // Both branches give the same size and margins and differ only in horizontal
            // anchoring. Example: screen width 1000, rect w 50, h 60, layout height 50 gives width
            // 500 and height 750*60*50/10000 = 225, with integer division truncating.
            if (rect.left == 0) {
                imageParams = new RelativeLayout.LayoutParams(
                        (AppState.getScreenWidth()*rect.width/100), (AppState.getScreenWidth()*75/100)*rect.height*layout.height/10000);

                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                imageParams.leftMargin = spacing;

                if (rect.top == 0) {
                    imageParams.topMargin = spacing;
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                } else {
                    imageParams.topMargin = spacing;
                    imageParams.addRule(RelativeLayout.BELOW, rect.top);
                }
            } else {
                imageParams = new RelativeLayout.LayoutParams(
                        (AppState.getScreenWidth()*rect.width/100), (AppState.getScreenWidth()*75/100)*rect.height*layout.height/10000);

                imageParams.leftMargin = spacing;


                imageParams.addRule(RelativeLayout.RIGHT_OF, rect.left);

                if (rect.top == 0) {
                    imageParams.topMargin = spacing;
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                } else {
                    imageParams.topMargin = spacing;
                    imageParams.addRule(RelativeLayout.BELOW, rect.top);
                }
            }

            // A rect that no other rect is placed right of gets a right margin
            int isLeft = 1;

            // Checks every rect to see whether any sits right of this one; each id from 1 to n
            // must resolve or r2 is null.
            for (int j = 1; j <= layout.rects.rects.size(); j++) {
                Rect2 r2 = layout.rects.findRectById(j);
                if (r2.left == rect.id) {
                    isLeft = 0;
                }
            }

            if (isLeft==1)
            imageParams.rightMargin =spacing;

            frameLayout.setLayoutParams(imageParams);

            int height = imageParams.height;

            // Outside stream "4" the image stops short by the bottom bar height, matching the
            // bottom-gravity bar that addOverlayViews places in the same frame.
            if(!"4".equals(streamType))
                height = imageParams.height - (int) HomeStylerApplication.getInstance()
                    .getResources().getDimension(AppResources.DimenResources.designstream_bottom_bck_height);
            RelativeLayout.LayoutParams imageParamsFull = new RelativeLayout.LayoutParams(
                    imageParams.width, height);
            image.setLayoutParams(imageParamsFull);


            frameLayout.addView(image);
            relativeLayout.addView(frameLayout);

            // Overlays are added after the image, so FrameLayout draws them over it.
            addOverlayViews(context, inflater, frameLayout);
        }

        return relativeLayout;
    }

    /**
     * itemIndex is a rect id (starting at 1), not a list position. The arithmetic matches
     * buildLayout, so the result equals that cell's image size; it returns width then height and
     * needs streamType set by fillRows.
     */
    public ArrayList<Integer> getItemSizes(Context context,
                                           DesignStreamLayout.Layout layout, int itemIndex){

        int height;
        int width;


        DesignStreamLayout.Rect2 rect = layout.rects.findRectById(itemIndex);

        width = (AppState.getScreenWidth()*rect.width/100);
        height = (AppState.getScreenWidth()*75/100)*rect.height*layout.height/10000;


        if(!"4".equals(streamType))
            height = height - (int) HomeStylerApplication.getInstance()
                .getResources().getDimension(AppResources.DimenResources.designstream_bottom_bck_height);

        ArrayList<Integer> list = new ArrayList<Integer>();

        list.add(width);
        list.add(height);

        return list;

    }

    /**
     * For every key whose value text starts with '{', the value is re-stored as a JSONObject and
     * the "rect" key is read as one Rect2. For '[' the "rect" array adds one Rect2 per element.
     * The lookups use "rect" whatever the iterated key is, and any exception silently keeps the
     * rects parsed so far.
     */
    private static class RectList {
        ArrayList<Rect2> rects;

        public RectList(JSONObject json) {
            try {
                rects = new ArrayList<Rect2>();
                Iterator<String> it = json.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    // A nested JSONObject's toString is its JSON text, so the first character
                    // tells an object from an array.
                    String jsonString = json.get(key).toString();
                    if (jsonString.startsWith("{")) {
                        json.put(key, new JSONObject(jsonString.toString()));
                        rects.add(new Rect2(json.getJSONObject("rect")));
                    } else if (jsonString.startsWith("[")) {
                        JSONArray ja = json.getJSONArray("rect");
                        for(int i = 0 ; i < ja.length(); i ++) {
                            rects.add(new Rect2(ja.getJSONObject(i)));
                        }

                    }
                }
            } catch (Exception e) {
            }

        }

        /**
         * Linear search by id; returns null when absent.
         */
        public Rect2 findRectById(int id) {
            for (int i = 0; i < rects.size(); i++) {
                if (rects.get(i).id == id) {
                    return rects.get(i);
                }
            }
            return null;
        }
    }

    /**
     * width is a percent of screen width and height a percent of the row height, as buildLayout
     * uses them; left and top are neighbour cell ids. Keys are "w", "h", "id", "l", "t"; if one is
     * missing, that field and the ones after it stay 0.
     */
    private static class Rect2 {
        int width, height, id, left, top;

        public Rect2(JSONObject json) {
            try {
                Iterator<String> it = json.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    String jsonString = json.get(key).toString();
                    if (jsonString.startsWith("{")) {
                        json.put(key, new JSONObject(jsonString.toString()));
                    }
                }
                width = json.getInt("w");
                height = json.getInt("h");
                id = json.getInt("id");
                left = json.getInt("l");
                top = json.getInt("t");
            } catch (Exception e) {
            }

        }

    }


    /**
     * Parses one Layout per array element; an exception stops at the failing element and keeps the
     * earlier ones.
     */
    public static class LayoutList {
        ArrayList<Layout> layouts;

        public LayoutList(JSONArray array) {
            try {
                layouts = new ArrayList<Layout>();
                for (int i = 0; i < array.length(); i++) {
                    layouts.add(new Layout(array.getJSONObject(i)));
                }
            } catch (Exception e) {
            }

        }

        public Layout findById(int id) {
            for (int i = 0; i < layouts.size(); i++) {
                if (layouts.get(i).layoutId == id) {
                    return layouts.get(i);
                }
            }
            return null;
        }

        /**
         * Returns the first layout whose rect count equals the argument, or null.
         */
        public Layout findByRectCount(int id) {
            for (int i = 0; i < layouts.size(); i++) {
                if (layouts.get(i).rects.rects.size() == id) {
                    return layouts.get(i);
                }
            }
            return null;
        }
    }

    /**
     * layoutId comes from "id"; height and rects come from the nested "data" object as "h" and
     * "rects". If parsing fails before rects is set it stays null, and callers reading rects.rects
     * then throw.
     */
    public static class Layout {
        int layoutId, height;
        RectList rects;

        public Layout(JSONObject json) {
            try {
                Iterator<String> it = json.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    String jsonString = json.get(key).toString();
                    if (jsonString.startsWith("{")) {
                        json.put(key, new JSONObject(jsonString.toString()));
                    }
                }
                layoutId = json.getInt("id");

                // getJSONObject needs a JSONObject value, which the loop above makes sure of by
                // re-storing object text as parsed objects.
                JSONObject data = json.getJSONObject("data");

                it = data.keys();

                while (it.hasNext()) {
                    key = it.next();
                    String jsonString = data.get(key).toString();
                    if (jsonString.startsWith("{")) {
                        data.put(key, new JSONObject(jsonString.toString()));
                    }
                }
                height = data.getInt("h");

                rects = new RectList(data.getJSONObject("rects"));
            } catch (Exception e) {

            }

        }
    }


    public static class ItemRow {
        public ArrayList<Item> items = new ArrayList<Item>();

        public ItemRow(ArrayList<Item> items) {
            // The list passed in replaces the initializer's list and is shared with the caller,
            // not copied.
            this.items = items;
        }
    }


    public static class StreamConfig {
        public LayoutList layoutList;
        public ArrayList<Integer> flow;
        public ArrayList<Integer> types;
        public int errorCode;

        /**
         * Reads "er", "layouts", "flow" and "prefs". Exceptions are swallowed, so fields set
         * before a failure keep their values; flow is always non-null, but types stays null if
         * parsing fails before it is created.
         */
        public StreamConfig(String text) {

            try {
                this.flow = new ArrayList<Integer>();

                JSONObject json = new JSONObject(text);

                Iterator<String> it = json.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    String jsonString = json.get(key).toString();
                    if (jsonString.startsWith("{")) {
                        json.put(key, new JSONObject(jsonString.toString()));
                    }
                }


                errorCode = json.getInt("er");
                layoutList = new LayoutList(json.getJSONArray("layouts"));

                JSONArray flow = json.getJSONArray("flow");
                for (int i = 0; i < flow.length(); i++) {
                    this.flow.add(flow.getInt(i));
                }

                this.types = new ArrayList<Integer>();

                // The fixed id 4 means fillRows needs a layout with id 4 for stream "4".
                types.add(4);

                // A pref with tp "1", "2" or "3" sends its val to the matching AppState2 setter;
                // other tp values are ignored, and a missing tp or val ends parsing silently.
                JSONArray prefsArray = json.getJSONArray("prefs");
                for (int i = 0; i < prefsArray.length(); i++) {
                    JSONObject prefObject = prefsArray.getJSONObject(i);
                    if ("1".equals(prefObject.getString("tp"))) {
                        AppState2.getInstance().setCategoryId(prefObject.getString("val"));
                    } else if ("2".equals(prefObject.getString("tp"))) {
                        AppState2.getInstance().setSubCategoryId(prefObject.getString("val"));
                    } else if ("3".equals(prefObject.getString("tp"))) {
                        AppState2.getInstance().setItemId(prefObject.getString("val"));
                    }
                }

            } catch (Exception e) {
            }
        }
    }


    public void loadConfig(String configJson) {
        // Replaces the config only; rows and itemCursor keep their values.
        config = new StreamConfig(configJson);
    }

    /**
     * Adds, in order, the bottom bar, a hidden article circle, the article box, the user
     * thumbnail, then the share and redesign buttons; later views draw above earlier ones. The
     * circle and thumbnail share userImageParams and both buttons share buttonParams, so each pair
     * lands at the same spot.
     */
    public void addOverlayViews(final Context context, LayoutInflater mInflater, FrameLayout frame) {

        // Inflating with a null root drops the layout's own root params, so params are set here
        // and passed to addView.
        final View dsImageMinus = mInflater.inflate(
                AppResources.LayoutResources.design_stream_bottom_of_3d_image, null);

        dsImageMinus.setLayoutParams(bottomBarParams);
        frame.addView(dsImageMinus, bottomBarParams);

        RelativeLayout articleCircle = new RelativeLayout(context);
        articleCircle.setBackgroundResource(AppResources.DrawableResources.round_circle_article);

        frame.addView(articleCircle, userImageParams);
        articleCircle.setVisibility(View.INVISIBLE);

        RelativeLayout view = (RelativeLayout) mInflater.inflate(AppResources.LayoutResources.design_stream_article_box, null);
        frame.addView(view, articleBoxParams);

        RelativeLayout user = new RelativeLayout(context);
        // Display density is pixels per dp, so this padding is about 1dp, truncated to whole
        // pixels.
        final float logob = HomeStylerApplication.getInstance().getResources()
                .getDisplayMetrics().density;
        user.setPadding((int) logob, (int) logob, (int) logob, (int) logob);

        ImageView userImage = new ImageView(user.getContext());

        FrameLayout.LayoutParams userImageLayoutParams = new FrameLayout.LayoutParams(Math.round(HomeStylerApplication.getInstance().getResources()
                        .getDimension(AppResources.DimenResources.fullscreen_bottombar_more_user_thumb_dim)),
                Math.round(HomeStylerApplication.getInstance().getResources()
                        .getDimension(AppResources.DimenResources.fullscreen_bottombar_more_user_thumb_dim)));

        userImage.setLayoutParams(userImageLayoutParams);
        user.addView(userImage);

        frame.addView(user, userImageParams);

        TextView shareButton = new TextView(context);

        shareButton.setText(AppResources.StringResources.icon_share_android);

        shareButton.setTypeface(AppState.iconTypeface);

        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(AppResources.DimenResources.xlarge_button_text_size));

        shareButton.setTextColor(context.getResources().getColor(AppResources.ColorResources.design_stream_share_button));


        // Top and right padding only, keeping the glyph off the top-right corner it is anchored
        // to.
        shareButton.setPadding(0, smallSpacing, smallSpacing, 0);

        AppUtils.setDefaultTouchEffect(shareButton);

        frame.addView(shareButton, buttonParams);

        TextView redesignButton = new TextView(context);

        redesignButton.setText(AppResources.StringResources.icon_redesign);

        redesignButton.setTypeface(AppState.iconTypeface);

        redesignButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(AppResources.DimenResources.xlarge_button_text_size));

        redesignButton.setTextColor(context.getResources().getColor(AppResources.ColorResources.design_stream_share_button));


        redesignButton.setPadding(0, smallSpacing, smallSpacing, 0);

        AppUtils.setDefaultTouchEffect(redesignButton);

        frame.addView(redesignButton, buttonParams);

    }
}
