/*
 * Wraps one native gamma-correction call that reads a source bitmap and writes into a result
 * bitmap.
 */
package CyriLia;

import android.graphics.Bitmap;

public class EffectsComposer {
	static {
	 	 System.loadLibrary("native_photolib");
	}
	
	public static native boolean gammaCorrection(Bitmap srcImg, Bitmap resultImg, float gamma);
}
