package com.evrinex.library.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrinex.library.AppTestRunner;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.R;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.actionbar.ActionBarMenuBuilder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The drawer rows: one per configured menu entry, each row's item id is its menu id (what the click
 * handlers switch on, also when an entry in the middle is switched off), and the white-label
 * magazine listed only as "show as disabled" can't be picked.
 */
@RunWith(AppTestRunner.class)
@Config(application = HomeStylerApplication.class)
public class NavigationListAdapterTest {

    @After
    public void tearDown() {
        AppState2.setConfigJson(null);
    }

    @Test
    public void rowsCarryTheirMenuIdsAndTheDisabledEntryCantBePicked() {
        JsonObject toggles = new JsonObject();
        toggles.addProperty("feature_2d_gallery", false);
        toggles.addProperty("white_label_magazine_gallery_show_as_disabled", true);
        JsonObject config = new JsonObject();
        config.add("toggleFeatures", toggles);
        AppState2.setConfigJson(config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        NavigationListAdapter adapter = new NavigationListAdapter(activity, new ActionBarMenuBuilder(), 2, null);
        // ids 0-3, then 5 and 6 (the 2D gallery, id 4, is off) and 7
        assertEquals(7, adapter.getCount());
        assertEquals(5, adapter.getItemId(4));
        assertEquals(7, adapter.getItemId(6));
        IconAndTextViewExtended magazines = (IconAndTextViewExtended) adapter.getView(4, null, null);
        assertEquals(activity.getString(R.string.menu_option_articles_design_stream), magazines.text2.getText().toString());
        assertTrue(adapter.isEnabled(4) && magazines.isEnabled());
        IconAndTextViewExtended whiteLabel = (IconAndTextViewExtended) adapter.getView(6, null, null);
        assertFalse(adapter.isEnabled(6) || whiteLabel.isEnabled());
    }
}
