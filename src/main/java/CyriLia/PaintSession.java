/*
 * Exposes a native painting session as static calls. It is initialized from a bitmap or a file
 * path, then takes paint colour, wallpaper, masks and scribbles as int arrays. getPaintedImage
 * renders into a caller-supplied bitmap. Undo, redo and their availability checks, reset, opacity
 * and brightness all act on the same native state. Most calls report success as a boolean, apart
 * from the void setters and getVersion.
 */
package CyriLia;

import android.graphics.Bitmap;

public class PaintSession {
	
	 static {
		 System.loadLibrary("native_photolib");
	 }
	
	public static native boolean init(Bitmap img);
	public static native boolean initFromFileName(String imgAbsoluteFilePath);
	public static native boolean updatePaintColor(int r, int g, int b);
	public static native boolean updateWallpaper(Bitmap wallpaperImg);
	public static native boolean setImageForAutoFill(Bitmap imgForAutofill);
	public static native boolean loadPredefinedMasks(Bitmap predefinedMaskImgs);
	public static native boolean loadPredefinedMasksFromFileName(String predefinedMaskImgsAbsoluteFilePath);
	public static native boolean addPredefinedMaskScribble(int[] maskIndices, boolean usePredefinedMaskForScribbling);
	public static native boolean addManualScribble(int [] scribblePixelIndices, boolean isForeground, int brushSize);
	public static native boolean addAutoFillScribble(int [] scribblePixelIndices, boolean isForeground, int brushSize); // add auto-fill points as a new scribble
	public static native boolean isReady();
	public static native boolean getPaintedImage(Bitmap paintedImage);
	public static native boolean undo();
	public static native boolean redo(); 
	public static native boolean gotAnythingToUndo(); 
	public static native boolean gotAnythingToRedo(); 
	public static native boolean reset();
	public static native void setOpacity(float opacity);
	public static native void setBrightness(int brightness);
	public static native int getVersion();
}
