package CyriLia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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

    @Test
    public void theLibraryLoadsOnceIntoTheSandboxLoader() {
        // every CyriLia class calls System.loadLibrary in its static initializer; from a second class loader
        // (a second sandbox) that call would throw "already loaded in another classloader"
        assertEquals(ConcealSession.getVersion(), PaintSession.getVersion());
        assertSame(getClass().getClassLoader(), PaintSession.class.getClassLoader());
        System.loadLibrary("native_photolib");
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
