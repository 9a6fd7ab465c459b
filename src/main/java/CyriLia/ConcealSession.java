/*
 * Exposes a native patch-based concealment engine as static calls. A background bitmap or a 3D
 * view is set up through the init methods, and source and target patches are then shaped, selected
 * and moved. conceal renders the result into a caller-supplied bitmap. No state is kept in Java
 * beyond the enum caches, so every getter reads its value back from native code. Each enum crosses
 * the boundary as its ordinal and comes back through fromInt, so reordering the constants changes
 * the integers exchanged with native code.
 */
package CyriLia;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;

public class ConcealSession {
	
	 static {
		 	// Runs when the class is first initialized, so the native methods below are bound
		 	// before any of them is called; without it they fail with UnsatisfiedLinkError.
		 	System.loadLibrary("native_photolib");
	 }
	 
	 public enum PatchMode {
		 PATCH_2D, 
		 PATCH_3D, 
		 INVALID_ENUM_VALUE;
		 
		 /**
		  * Lazily cached copy of values(), because values() allocates a fresh array on every call.
		  */
		 private static PatchMode[] values = null;
		 public static PatchMode fromInt(int i)
		 {
		     if(values == null)
		    	 values = values();
		     	// Codes at or past the constant count, for example 5 here, map to
		     	// INVALID_ENUM_VALUE instead of throwing; 0 gives PATCH_2D and 1 gives PATCH_3D.
		     	if(values.length <= i)
		     		return INVALID_ENUM_VALUE;
		     	else
		     		return values[i];
		 }
	 }
	 
	 public enum PatchTransferMode {
		 PATCH_COPY, 
		 SEAMLESS_CLONE, 
		 MIXTURE_MODE, 
		 INVALID_ENUM_VALUE;
		 
		 private static PatchTransferMode[] values = null;
		 public static PatchTransferMode fromInt(int i)
		 {
		     if(values == null)
		    	 values = values();
		     	// Same lookup as PatchMode.fromInt: 2 yields MIXTURE_MODE, and 3 or more yields
		     	// INVALID_ENUM_VALUE.
		     	if(values.length <= i)
		     		return INVALID_ENUM_VALUE;
		     	else
		     		return values[i];
		 }
	 }
	 
	 public enum PatchShape {
		 SQUARE_PATCH,
		 CIRCULAR_PATCH,
		 INVALID_ENUM_VALUE;
		 
		 private static PatchShape[] values = null;
		 public static PatchShape fromInt(int i)
		 {
		     if(values == null)
		    	 values = values();
		     	if(values.length <= i)
		     		return INVALID_ENUM_VALUE;
		     	else
		     		return values[i];
		 }
	 }
	 
	 public enum WhichPatch {
		 SOURCE_PATCH, 
		 TARGET_PATCH, 
		 NO_PATCH, 
		 INVALID_ENUM_VALUE;
		 
		 private static WhichPatch[] values = null;
		 public static WhichPatch fromInt(int i)
		 {
		     if(values == null)
		    	 values = values();
		     	// Same lookup again: 2 decodes as NO_PATCH, so a code meaning no patch is still a
		     	// valid constant rather than INVALID_ENUM_VALUE.
		     	if(values.length <= i)
		     		return INVALID_ENUM_VALUE;
		     	else
		     		return values[i];
		 }
	 }
	 
	  public static native boolean init(Bitmap bgImage, int numberOfLayers);
	  public static native boolean init3D(float [] glView, float fov, float [] glEye);
	  public static native boolean init3DWithScale(float [] glView, float fov, float [] glEye, float glScale);
	  
	  public static PatchMode GetPatchMode() 
	  {
		  return PatchMode.fromInt(getPatchMode());
	  }
	  private static native int getPatchMode();
	  private static native boolean setPatchMode(int patchMode);
	  public static boolean SetPatchMode(PatchMode newMode)
	  {
		  // Sends the constant's declaration position, so PATCH_3D reaches native code as 1.
		  return setPatchMode(newMode.ordinal());
	  }
	  
	  public static PatchTransferMode GetPatchTransferMode() 
	  {
		  return PatchTransferMode.fromInt(getPatchTransferMode());
	  }
	  private static native int getPatchTransferMode();
	  private static native boolean setPatchTransferMode(int patchTransferMode);
	  public static boolean SetPatchTransferMode(PatchTransferMode mode)
	  {
		  return setPatchTransferMode(mode.ordinal());
	  }
	  
	  public static PatchShape GetPatchShape()
	  {
		  return PatchShape.fromInt(getPatchShape());
	  }
	  private static  native int getPatchShape();
	  private static native boolean setPatchShape(int shape);
	  public static boolean SetPatchShape(PatchShape shape)
	  {
		  return setPatchShape(shape.ordinal());
	  }
	  
	  public static WhichPatch SelectPatchWithPoint(PointF percentagePoint)
	  {
		  // Passes the point's x and y unchanged and decodes the returned integer with
		  // WhichPatch.fromInt.
		  return WhichPatch.fromInt(selectPatchWithPoint(percentagePoint.x, percentagePoint.y));
	  }
	  private static native int selectPatchWithPoint(float px, float py);
	  
	  public static boolean SelectPatch(WhichPatch patch)
	  {
		  return selectPatch(patch.ordinal());
	  }
	  private static native boolean selectPatch(int patch);
	  
	  public static WhichPatch GetSelectedPatch()
	  {
		  return WhichPatch.fromInt(getSelectedPatch());
	  }
	  private static native int getSelectedPatch();
	  
	  public static native boolean nudgeSelectedPatch(int dx, int dy);
	  
	  public static boolean moveSelectedPatchTo(PointF percentagePoint)
	  {
		  // Overload resolution picks the private float version, splitting the point into its two
		  // coordinates.
		  return moveSelectedPatchTo(percentagePoint.x, percentagePoint.y);
	  }
	  private static native boolean moveSelectedPatchTo(float px, float py);
	  
	  public static ArrayList<PointF> GetPatchCorners(WhichPatch patch)
	  {
		  // Native code returns a flat x,y array, and each consecutive pair becomes one point; for
		  // example {1,2,3,4} gives (1,2) and (3,4).
		  float[] floatArr = getPatchCorners(patch.ordinal());
		  
		  ArrayList<PointF> cornerPoints = new ArrayList<PointF>();
		  
		  int arrLength = floatArr.length;
		  for (int i = 0; i < arrLength; i += 2)
		  {
			  cornerPoints.add(new PointF(floatArr[i], floatArr[i + 1]));
		  }
		  return cornerPoints;
	  }
	  private static native float[] getPatchCorners(int patchToQuery);
	  
	  public static float[] GetShrunkenPatchCorners(WhichPatch patch, int shrinkAmount)
	  {
		  // Unlike GetPatchCorners, this returns the flat x,y array as it is, without pairing it
		  // into points.
		  return getShrunkenPatchCorners(patch.ordinal(), shrinkAmount);
	  }
	  private static native float[] getShrunkenPatchCorners(int patchToQuery, int shrinkAmount);
	  
	  public static PointF GetPatchCenterPoint(WhichPatch patch)
	  {
		  float[] floatArr = getPatchCenterPoint(patch.ordinal());
		  
		  // Only the first two entries are read, as x and y.
		  return new PointF(floatArr[0], floatArr[1]);
	  }
	  private static native float[] getPatchCenterPoint(int patchToQuery);
	  
	  public static native boolean updateSrcImg(Bitmap newBgImg);
	  public static native boolean setPatchSideSize(int pixelSize);
	  public static native int getPatchSideSize();
	  public static native boolean setSnapLineDistance(int pixelSize);
	  public static native boolean setSelectPatchProximityDistance(int pixelSize);
	  public static native boolean didSnap();
	  
	  public static native boolean reset();
	  /**
	   * Takes both a wallpaper and a result bitmap, so the caller allocates the output before
	   * calling.
	   */
	  public static native boolean conceal(Bitmap wallpaper, Bitmap resultBitmap);
	  
	  public static native boolean isReady();
	  
	  public static native int getVersion();
}
