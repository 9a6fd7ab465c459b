package com.evrinex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.NavigationHelper;
import com.lannonia.core.Point3D;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A new design from a photo: picked from the gallery it goes through the room analysis and the real scale
 * into the tool; taken with the camera it reaches the preview and then the analysis.
 */
@RunWith(AppTestRunner.class)
public class NewDesignFromPhotoTest {

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static float[] flat(Point3D[] points) {
        float[] values = new float[points.length * 3];
        for (int i = 0; i < points.length; i++) {
            values[i * 3] = points[i].b;
            values[i * 3 + 1] = points[i].c;
            values[i * 3 + 2] = points[i].d;
        }
        return values;
    }

    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    @Test
    public void aPickedPhotoGoesThroughAnalysisAndRealScaleIntoTheTool() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the gallery's answer to the new-design request
        NavigationHelper.onActivityResult(home, null, 55, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AnalyzeActivity analyze = next(home, AnalyzeActivity.class);
        // the GL thread reports its surface; then the box is placed
        analyze.renderer.onSurfaceChanged(null, 400, 300);
        idle(600);
        analyze.renderer.onDrawFrame(null);
        idle(100);
        float[] placed = flat(analyze.renderer.m_boxCorners);

        // the left edge's arrow dragged outwards
        View arrow = null;
        for (int i = 0; i < analyze.arrowContainer.getChildCount() && arrow == null; i++) {
            if (analyze.arrowContainer.getChildAt(i).getTag() != null) {
                arrow = analyze.arrowContainer.getChildAt(i);
            }
        }
        drag(arrow, -10);
        analyze.renderer.onDrawFrame(null);
        idle(100);
        float[] set = flat(analyze.renderer.m_boxCorners);
        assertNotEquals(placed[0], set[0], 0.0001f);

        analyze.nextButton.performClick();
        Intent realScaleIntent = shadowOf(analyze).getNextStartedActivity();
        RealScaleActivity realScale = Robolectric.buildActivity(RealScaleActivity.class, realScaleIntent).setup().get();
        // the wheels turned to 3 m 20 cm
        realScale.majorWheel.setCurrentItem(3, true);
        realScale.minorWheel.setCurrentItem(20, true);
        idle(100);
        double scale = 3.2 / realScale.getLineLength();
        assertEquals(scale, realScale.scale, 1e-6);

        realScale.findViewById(R.id.realScaleFinish).performClick();
        assertEquals(35, shadowOf(realScale).getResultCode());
        Intent tool = shadowOf(realScale).getNextStartedActivity();
        assertEquals(ToolActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("gallery", tool.getStringExtra("source"));
        assertEquals((float) scale, AppState.getZoom(), 1e-6f);
        assertArrayEquals(set, flat(java.util.Arrays.copyOf(AppState.getAnimArrayA(), 5)), 1e-6f);
        shadowOf(analyze).receiveResult(realScaleIntent, 35, null);
        assertTrue(analyze.isFinishing());
    }

    @Test
    public void aPhotoTakenWithTheCameraReachesThePreviewAndTheAnalysis() throws Exception {
        // the screen size, as the start keeps it
        AppState.setIndex(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels);
        AppState.setPrimary(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.captureButton.performClick();
        Intent previewIntent = shadowOf(camera).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
        ImageView image = (ImageView) preview.findViewById(R.id.photoPreviewImage);
        assertEquals(AppState.getBitmapHolder().getImage(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        preview.findViewById(R.id.photoPreviewUse).performClick();
        assertEquals(111, shadowOf(preview).getResultCode());
        shadowOf(camera).receiveResult(previewIntent, 111, null);
        assertEquals(AnalyzeActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }
}
