package com.evrinex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules in the outside-library stand-ins that the app's jobs rest on: the real-scale wheel, the EXIF
 * orientation read through the Sanselan facade, and the model metadata plist.
 */
@RunWith(AppTestRunner.class)
public class OutsideLibrariesTest {

    @Test
    public void wheelScrollsByDragAndReportsTappedItem() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new NumericWheelAdapter(context, 0, 99));
        // five visible rows of 100 px; the current item sits in the middle row (200..300)
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 500);
        final List<String> heard = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                heard.add("changed " + oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                heard.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                heard.add("finished at " + w.getCurrentItem());
            }
        });
        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView w, int itemIndex) {
                heard.add("clicked " + itemIndex);
            }
        });

        // drag up 230 px: two whole items, and the 30 px left over settles back
        touch(wheel, MotionEvent.ACTION_DOWN, 250);
        touch(wheel, MotionEvent.ACTION_MOVE, 150);
        touch(wheel, MotionEvent.ACTION_MOVE, 20);
        touch(wheel, MotionEvent.ACTION_UP, 20);
        assertEquals(2, wheel.getCurrentItem());

        // a tap on the row below the middle one names the next item and leaves the wheel where it is
        touch(wheel, MotionEvent.ACTION_DOWN, 350);
        touch(wheel, MotionEvent.ACTION_UP, 350);
        assertEquals(2, wheel.getCurrentItem());

        // past the end the wheel stops on the last item
        wheel.setCurrentItem(150, true);
        assertEquals(99, wheel.getCurrentItem());

        assertEquals("[started, changed 0>1, changed 1>2, finished at 2, clicked 3, started, changed 2>99, finished at 99]",
                heard.toString());
        wheel.draw(new Canvas(Bitmap.createBitmap(200, 500, Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void plistParserReadsModelMetadata() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\">\n<dict>\n"
                + "  <key>name</key><string>Sofa &amp; chair</string>\n"
                + "  <key>parts</key><array><integer>2</integer><true/></array>\n"
                + "  <key>z-index</key><string>3</string>\n"
                + "</dict>\n</plist>\n";
        Map<String, Object> metadata = c.a_2.a(xml);
        assertEquals("3", metadata.get("z-index"));
        assertEquals("Sofa & chair", metadata.get("name"));
        assertEquals("[2, true]", metadata.get("parts").toString());

        // a cut-off document is the parser's checked error, which ModelLoader catches
        try {
            c.a_2.a("<plist><dict><key>z-index</key>");
            fail();
        } catch (c.d expected) {
            // expected
        }
    }
}
