package CyriLia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.evrinex.library.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * CyriLia's classes with the native library stand-in (stubs/native) loaded in the Robolectric sandbox. All
 * methods run in one sandbox, so each class's System.loadLibrary runs once there and the library's state is
 * shared, as on the device.
 */
@RunWith(AppTestRunner.class)
public class NativePhotolibTest {

    private static Bitmap image(int w, int h, int... argb) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = argb.length == px.length ? argb[i] : argb[0];
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    private static int red(Bitmap b, int x, int y) {
        return (b.getPixel(x, y) >> 16) & 0xff;
    }

    @Test
    public void theLibraryLoadsOnceIntoTheSandboxLoader() {
        // every CyriLia class calls System.loadLibrary in its static initializer; from a second class loader
        // (a second sandbox) that call would throw "already loaded in another classloader"
        assertEquals(ConcealSession.getVersion(), PaintSession.getVersion());
        assertSame(getClass().getClassLoader(), PaintSession.class.getClassLoader());
        System.loadLibrary("native_photolib");
    }

    @Test
    public void gammaCorrectionWritesTheCorrectedCopy() {
        Bitmap src = image(2, 1, 0xff404080, 0xff000000);
        Bitmap dst = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);

        assertTrue(EffectsComposer.gammaCorrection(src, dst, 2.0f));

        // 255 * (64 / 255) ^ (1 / 2) = 128, 255 * (128 / 255) ^ (1 / 2) = 181; black stays black
        assertEquals(0xff8080b5, dst.getPixel(0, 0));
        assertEquals(0xff000000, dst.getPixel(1, 0));
        assertEquals(0xff404080, src.getPixel(0, 0));
        assertFalse(EffectsComposer.gammaCorrection(src, Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888), 2.0f));
    }

    @Test
    public void paintFillsStrokesAndUndoRedoStepThem() {
        // left half white, right half black
        int[] px = new int[20 * 10];
        for (int i = 0; i < px.length; i++) {
            px[i] = i % 20 < 10 ? 0xffffffff : 0xff000000;
        }
        Bitmap src = image(20, 10, px);
        Bitmap out = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        assertTrue(PaintSession.init(src));
        assertTrue(PaintSession.setImageForAutoFill(src));
        assertTrue(PaintSession.updatePaintColor(255, 0, 0));

        assertTrue(PaintSession.addManualScribble(new int[] {5 * 20 + 12, 5 * 20 + 16}, true, 2));
        assertTrue(PaintSession.addAutoFillScribble(new int[] {2 * 20 + 3}, true, 0));
        assertTrue(PaintSession.getPaintedImage(out));
        // the stroke covers its segment; auto-fill takes the whole white half and stops at the black one
        assertEquals(0xffff0000, out.getPixel(14, 5));
        assertEquals(0xff000000, out.getPixel(14, 8));
        assertEquals(0xffff0000, out.getPixel(0, 9));
        assertEquals(0xff000000, out.getPixel(11, 0));

        assertTrue(PaintSession.undo());
        assertTrue(PaintSession.getPaintedImage(out));
        assertEquals(0xffffffff, out.getPixel(0, 9));
        assertEquals(0xffff0000, out.getPixel(14, 5));
        assertTrue(PaintSession.redo());
        assertFalse(PaintSession.redo());
        PaintSession.setOpacity(0.5f);
        assertTrue(PaintSession.getPaintedImage(out));
        assertEquals(0xffff8080, out.getPixel(0, 9));

        assertTrue(PaintSession.reset());
        assertFalse(PaintSession.isReady());
        assertFalse(PaintSession.undo());
    }

    @Test
    public void concealCopiesTheSourcePatchOverTheTargetInTheSessionMode() {
        // red: 50 on the left half with a line of 90 at x = 10; 100 on the right half
        int[] px = new int[40 * 40];
        for (int i = 0; i < px.length; i++) {
            int x = i % 40;
            px[i] = 0xff000000 | (x == 10 ? 90 : x < 20 ? 50 : 100) << 16;
        }
        Bitmap src = image(40, 40, px);
        Bitmap result = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        assertTrue(ConcealSession.init(src, 1));
        assertTrue(ConcealSession.setPatchSideSize(10));
        assertTrue(ConcealSession.SelectPatch(ConcealSession.WhichPatch.SOURCE_PATCH));
        assertTrue(ConcealSession.moveSelectedPatchTo(new PointF(25, 50)));
        assertEquals(ConcealSession.WhichPatch.TARGET_PATCH, ConcealSession.SelectPatchWithPoint(new PointF(66, 50)));
        assertTrue(ConcealSession.moveSelectedPatchTo(new PointF(75, 50)));
        assertEquals(62.5f, ConcealSession.GetPatchCorners(ConcealSession.WhichPatch.TARGET_PATCH).get(0).x, 0.001f);

        assertTrue(ConcealSession.SetPatchTransferMode(ConcealSession.PatchTransferMode.PATCH_COPY));
        assertTrue(ConcealSession.conceal(null, result));
        for (int dx = -5; dx < 5; dx++) {
            assertEquals(red(src, 10 + dx, 22), red(result, 30 + dx, 22));
        }
        assertEquals(100, red(result, 24, 22));

        // nudged 5 px right, the target now starts at x = 30
        assertTrue(ConcealSession.nudgeSelectedPatch(5, 0));
        assertTrue(ConcealSession.conceal(null, result));
        assertEquals(100, red(result, 29, 22));
        assertEquals(red(src, 5, 22), red(result, 30, 22));

        // seamless keeps the source's line (x = 10 lands on 35) but takes the target's level around it
        assertTrue(ConcealSession.SetPatchTransferMode(ConcealSession.PatchTransferMode.SEAMLESS_CLONE));
        assertTrue(ConcealSession.conceal(null, result));
        int level = red(result, 32, 20);
        assertTrue("seamless level " + level, Math.abs(level - 100) <= 3);
        assertTrue("seamless line " + red(result, 35, 20), red(result, 35, 20) - level > 25);

        // 3D needs the camera; then a patch lies on the floor (y = 0), narrower where it is farther away
        assertFalse(ConcealSession.SetPatchMode(ConcealSession.PatchMode.PATCH_3D));
        assertEquals(ConcealSession.PatchMode.PATCH_2D, ConcealSession.GetPatchMode());
        float[] view = new float[16];
        android.opengl.Matrix.setLookAtM(view, 0, 0, 2, 0, 0, 0, -2, 0, 1, 0);
        assertTrue(ConcealSession.init3D(view, 60, new float[] {0, 2, 0}));
        assertTrue(ConcealSession.SetPatchMode(ConcealSession.PatchMode.PATCH_3D));
        java.util.List<PointF> c = ConcealSession.GetPatchCorners(ConcealSession.WhichPatch.TARGET_PATCH);
        float far = c.get(1).x - c.get(0).x, near = c.get(2).x - c.get(3).x;
        assertTrue(far + " < " + near, 0 < far && far < near);
    }

    @Test
    public void hotspotsComeFromTheCapturedProductGreys() {
        int[] px = new int[30 * 20];
        for (int i = 0; i < px.length; i++) {
            int x = i % 30, y = i / 30;
            px[i] = x < 10 && y < 10 ? 0xff030303 : x >= 20 && y >= 16 ? 0xff070707 : 0xff000000;
        }
        assertTrue(HotspotsGenerator.init(image(30, 20, px), 0, 1));

        assertArrayEquals(new int[] {3, 4, 4, 100, 7, 24, 17, 40}, HotspotsGenerator.generateHotspots(10));
        assertArrayEquals(new int[] {3, 4, 4, 100}, HotspotsGenerator.generateHotspots(1));
    }
}
