package com.evrinex.library.controls.colorPicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrinex.library.AppTestRunner;
import com.evrinex.library.callback.ViewClickCallback;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The paint picker against the backend stand-in: it loads the colour style file, then the wallpapers',
 * shows one vendor's swatches at a time (the vendor column switches them) and hands the picked colour,
 * its name, index and vendor to the listener.
 */
@RunWith(AppTestRunner.class)
public class ColorPickerDialogTest {

    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        AppState2.setConfigJson(null);
        AppState2.currentActivity = null;
        AppState.setOnline(false);
    }

    @Test
    public void paintPickerShowsVendorSwatchesAndReportsThePickedColour() throws Exception {
        server = StubServer.start(0);
        AppState2.setConfigJson(server.plist(true));
        AppState.setOnline(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState2.currentActivity = activity;

        ColorPickerDialog picker = new ColorPickerDialog(activity, 0, true, true, 0);
        final List<String> picked = new ArrayList<String>();
        picker.setOnColorPickListener(new ViewClickCallback() {
            @Override
            public void onViewClick(View v, int color, String name, int index, int vendor) {
                picked.add(Integer.toHexString(color) + " " + name + " " + index + " " + vendor);
            }
        });
        Dialog dialog = picker.build();
        dialog.show();
        LinearLayout row = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ListView vendors = (ListView) row.getChildAt(0);
        GridView swatches = (GridView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        // the style files come from the loopback server on a worker thread, the wallpapers after the colours
        for (int i = 0; i < 250 && (vendors.getAdapter() == null || vendors.getAdapter().getCount() < 3); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Paintco (Ivory, Sage) and Colorhaus (Navy), then the wallpapers' Paperworks
        assertEquals(View.VISIBLE, vendors.getVisibility());
        assertEquals(3, vendors.getAdapter().getCount());
        assertEquals(2, swatches.getAdapter().getCount());

        // a tap on the second vendor shows its swatches
        vendors.getAdapter().getView(1, null, vendors).performClick();
        assertEquals(1, swatches.getAdapter().getCount());
        swatches.performItemClick(null, 0, 0);
        assertEquals(1, picked.size());
        assertEquals("ff1f305e Navy 0 1", picked.get(0));
        assertEquals(false, dialog.isShowing());
    }
}
