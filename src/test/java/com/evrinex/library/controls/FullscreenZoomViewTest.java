package com.evrinex.library.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrinex.library.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The full-screen image: once loaded it is fitted and centred, a pinch zooms it, and a double tap
 * brings it back to the fit.
 */
@RunWith(AppTestRunner.class)
public class FullscreenZoomViewTest {

    @Test
    public void loadedImageFitsZoomsByPinchAndDoubleTapRefits() {
        FullscreenZoomView view = new FullscreenZoomView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.imageDownloaded();
        // 200 x 100 in 400 x 400: scale 2, centred vertically (400 - 200) / 2 = 100 down
        assertMatrix(view, 2.0f, 0.0f, 100.0f);

        // fingers 200 px apart spread to 400 px: the image grows by about the spans' ratio (the
        // detector starts a little after the fingers start moving)
        long down = SystemClock.uptimeMillis();
        pinch(view, down, 0, MotionEvent.ACTION_DOWN, 1, 100, 300);
        pinch(view, down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 300);
        for (int i = 1; i <= 10; i++) {
            pinch(view, down, 10 + i * 20, MotionEvent.ACTION_MOVE, 2, 100 - i * 10, 300 + i * 10);
        }
        pinch(view, down, 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, 400);
        pinch(view, down, 310, MotionEvent.ACTION_UP, 1, 0, 400);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertTrue("zoomed in: " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 3.0f && values[Matrix.MSCALE_X] <= 4.0f);

        // a double tap refits
        down = SystemClock.uptimeMillis() + 1000;
        pinch(view, down, 0, MotionEvent.ACTION_DOWN, 1, 200, 200);
        pinch(view, down, 50, MotionEvent.ACTION_UP, 1, 200, 200);
        pinch(view, down + 100, 0, MotionEvent.ACTION_DOWN, 1, 200, 200);
        pinch(view, down + 100, 50, MotionEvent.ACTION_UP, 1, 200, 200);
        assertMatrix(view, 2.0f, 0.0f, 100.0f);
    }

    private static void assertMatrix(FullscreenZoomView view, float scale, float dx, float dy) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(dx, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(dy, values[Matrix.MTRANS_Y], 0.5f);
    }

    /** One event with one or two fingers on the line y = 200, the first at x1 and the second at x2. */
    private static void pinch(View view, long down, long after, int action, int fingers, float x1, float x2) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x1 : x2;
            coords[i].y = 200;
        }
        MotionEvent event = MotionEvent.obtain(down, down + after, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
