/*
 * Binds two native calls: init with the cropped dimensions, then a conversion taking a
 * JNIHotspotResult with the original size, the crop rectangle and the rotation.
 */
package CyriLia;

public class HotspotsDeconverter{
	 static {
		 	System.loadLibrary("native_photolib");
	 }
	 
	  public static native boolean init(int  croppedWidth, int croppedHeight);
	  public static native boolean convertHotspotResultUsingImageInfo(JNIHotspotResult temp, int origWidth, int origHeight, int croppedX, int croppedY, int croppedWidth, int croppedHeight, int rotation);
}
