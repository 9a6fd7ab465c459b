/*
 * Binds a native init taking a background bitmap and two counts, and a generator that returns its
 * hotspot data as an int array.
 */
package CyriLia;

import android.graphics.Bitmap;

public class HotspotsGenerator{
	 static {
		 	System.loadLibrary("native_photolib");
	 }
	  public static native boolean init(Bitmap bgImage, int minNumPoints, int nbOfRandomLines);
	  public static native int[] generateHotspots(int dimeximageFromJNI);
}
