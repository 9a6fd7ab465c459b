package com.evrinex.library.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Bitmaps larger than the target in either dimension are scaled down. Otherwise the bitmap is
     * drawn unscaled and centered on a transparent canvas of exactly the target size. Example: a
     * 50x30 bitmap with a 100x100 target is drawn at (25, 35).
     */
    static Bitmap fitToSize(Bitmap bitmap, float targetWidth,
                            float targetHeight, boolean keepRatio) {
        Bitmap ret = null;
        float bmWidth = bitmap.getWidth();
        float bmHeight = bitmap.getHeight();
        if ((bmWidth > targetWidth) || (bmHeight > targetHeight)) {
            ret = scaleBitmapKeepRatio(bitmap, targetWidth, targetHeight,
                    keepRatio);
        } else {
            // The target sizes are truncated to int, so a target width of 99.9 gives a canvas 99
            // pixels wide.
            ret = Bitmap.createBitmap((int) targetWidth, (int) targetHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(ret);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawColor(0);
            // In this branch the bitmap is no larger than the target in either dimension, so both
            // differences are non-negative and halving them centers it.
            float diffWidth = Math.abs(bmWidth - targetWidth);
            float diffHeight = Math.abs(bmHeight - targetHeight);
            canvas.drawBitmap(bitmap, diffWidth / 2, diffHeight / 2, paint);
        }
        return ret;
    }

    /**
     * Scales given bitmap's width and height together
     * 
     * @param OriginalBitmap
     *            given bitmap
     * @param newWidth
     *            new desired width
     * @param newHeight
     *            new desired height
     * @return scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap OriginalBitmap, float newWidth,
                                     float newHeight) {
        return scaleBitmapKeepRatio(OriginalBitmap, newWidth, newHeight, false);
    }

    /**
     * Scales given bitmap's width and height together
     * 
     * @param oldBitmap
     *            given bitmap
     * @param newWidth
     *            new desired width
     * @param newHeight
     *            new desired height
     * @param keepRatio
     *            whether to keep the ratio in case one of the dimensions is
     *            bigger or smaller
     * @return scaled bitmap
     */
    public static Bitmap scaleBitmapKeepRatio(Bitmap oldBitmap, float newWidth,
                                              float newHeight, boolean keepRatio) {
        // A null bitmap or a non-positive target returns the input instance unchanged, so callers
        // cannot rely on getting a new bitmap.
        if ((oldBitmap == null) || (newHeight <= 0)
                || (newWidth <= 0)) {
            return oldBitmap;
        }
        float aspectRatio, width, height;
        width = oldBitmap.getWidth();
        height = oldBitmap.getHeight();
        // A source with a zero dimension is returned as is, so the scale divisions below never
        // divide by zero.
        if ((width <= 0) || (height <= 0)) {
            return oldBitmap;
        }
        // With keepRatio, one target dimension is reduced so both scales match. Example: 400x200
        // (ratio 2) into 100x100 becomes 100x50.
        if (keepRatio) {
            aspectRatio = width / height;
            // scale the picture according to the new aspect ratio
            if (aspectRatio > newWidth / newHeight) {
                // the new picture is relatively wider than the new desired
                // dimensions
                newHeight = newWidth / aspectRatio;
            } else {
                newWidth = newHeight * aspectRatio;
            }
        }

        // Without keepRatio, x and y are scaled independently, so the image may be stretched.
        float xScale = newWidth / width;
        float yScale = newHeight / height;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        // Create the scaled bitmap
        return Bitmap.createBitmap(oldBitmap, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * @param src
     *            input bitmap
     * @param targetWidth
     *            width of result bitmap
     * @param targetHeight
     *            height of result bitmap
     * @param keeprRatio
     *            whether to keep image ratio (used in case one of the
     *            dimensions is bigger or smaller)
     * @return cropped bitmap
     */
    public static Bitmap cropCenter(Bitmap src, float targetWidth,
                                    float targetHeight, boolean keeprRatio) {
        // Returns the same instance when the size already matches. Otherwise it cuts the largest
        // centered region with the target's aspect ratio and fits that region to the target.
        if (src == null
                || ((src.getWidth() == targetWidth) && (src.getHeight() == targetHeight))) {
            return src; // no need to crop
        }
        Bitmap returnedBitmap;
        int x, y;
        float cropHeight, cropWidth;
        float widthRatio, heightRatio;
        float rectRatio;
        float dw = src.getWidth(), dh = src.getHeight();
        widthRatio = dw / targetWidth;
        heightRatio = dh / targetHeight;

        // use the smaller of the two ratios
        rectRatio = widthRatio < heightRatio ? widthRatio : heightRatio;
        // The smaller ratio keeps the crop rectangle inside the source. Example: source 800x600,
        // target 200x100: ratios 4 and 6, so rectRatio is 4 and the crop is 800x400 at (0, 100).
        cropHeight = rectRatio * targetHeight; // scale height
        cropWidth = rectRatio * targetWidth; // scaleWidth;
        // These clamps and the ones below keep float rounding from asking createBitmap for more
        // pixels than the source has.
        if (cropHeight > src.getHeight()) {
            cropHeight = src.getHeight();
        }
        if (cropWidth > src.getWidth()) {
            cropWidth = src.getWidth();
        }
        x = (int) ((dw - cropWidth) / 2);
        y = (int) ((dh - cropHeight) / 2);
        y = y < 0 ? 0 : y;
        x = x < 0 ? 0 : x;
        // cut out the center portion of the bitmap
        returnedBitmap = Bitmap.createBitmap(src, x, y, (int) cropWidth,
                (int) cropHeight);
        // The crop already has the target's aspect ratio. fitToSize scales it down if it is larger
        // than the target, or centers it on padding if it is smaller.
        returnedBitmap = fitToSize(returnedBitmap, targetWidth, targetHeight,
                keeprRatio);
        return returnedBitmap;
    }

    /**
     * Returns 1 when the image already fits. Otherwise it returns the smaller rounded ratio, so
     * one decoded side stays near its requested size. Example: 4000x3000 with a 1000x1000 request
     * gives ratios 3 and 4, so the result is 3.
     */
    public static int calculateSampleSize(BitmapFactory.Options options,
                                          int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * The output is always newWidth x newHeight and uses the source's config. The centered region
     * with the target's aspect ratio is stretched into it. Example: 1000x500 to 200x200 takes a
     * 500x500 region at left 250.
     */
    public static Bitmap cropToAspect(Bitmap bitmap, int newWidth,
                                      int newHeight) {
        if (bitmap == null) {
            return null;
        }

        float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float newAspectRatio = (float) newWidth / (float) newHeight;
        int left = 0, top = 0, width = 0, height = 0;

        // Equal ratios take this branch, which keeps the full height and trims nothing measurable
        // from the sides.
        if (aspectRatio >= newAspectRatio) {
            // must crop left/right sides
            width = Math.round(newWidth
                    * ((float) bitmap.getHeight() / (float) newHeight));
            height = bitmap.getHeight();
            left = (bitmap.getWidth() - width) / 2;
        } else {
            // must crop top/bottom sides
            width = bitmap.getWidth();
            height = Math.round(newHeight
                    * ((float) bitmap.getWidth() / (float) newWidth));
            top = (bitmap.getHeight() - height) / 2;
        }

        // create a new bitmap of the proper size and draw the old bitmap in the
        // center
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight,
                bitmap.getConfig());
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + width,
                        top + height), new Rect(0, 0, newWidth, newHeight),
                AppUtils.createPaint());

        return resizedBitmap;
    }

    /**
     * Decode a bitmap from file with options Handle exceptions!
     * 
     * @param pathToFile
     *            path to bitmap
     * @param options
     *            Decoding options, such as sample size, etc...
     * @return decoded bitmap or null if exception
     */
    public static Bitmap decodeFile(String pathToFile, BitmapFactory.Options options) {
        // Any Exception, such as a missing file or a failed decode, prints its stack trace and
        // yields null. Errors are not caught. The stream is always closed, and failures to close
        // are ignored.
        Bitmap retVal = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pathToFile);
            retVal = BitmapFactory.decodeStream(fis, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex) {
            }
        }
        return retVal;
    }

    /**
     * Decode a bitmap from byte array with options Handle exceptions!
     * 
     * @param data
     *            byte array with raw bitmap data
     * @param options
     *            decoding options, such as sample size, etc...
     * @return decoded bitmap or null if exception
     */
    public static Bitmap decodeByteArray(byte[] data, BitmapFactory.Options options) {
        Bitmap retVal = null;
        try {
            // Null data throws at data.length; that exception is caught and null is returned.
            retVal = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVal;
    }

    /**
     * Decode a bitmap from given input stream with options Handle exceptions!
     * 
     * @param is
     *            input stream with raw bitmap data
     * @param options
     *            decoding options, such as sample size, etc...
     * @return decoded bitmap or null if exception
     */
    public static Bitmap decodeStream(InputStream is, BitmapFactory.Options options) {
        Bitmap retVal = null;
        try {
            // The stream is not closed here; the caller keeps ownership of it.
            retVal = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVal;

    }

    /**
     * Decodes a byte stream to a sampled bitmap with the desired width and
     * height
     * 
     * @param data
     *            byte data to decode
     * @param reqWidth
     *            desired width
     * @param reqHeight
     *            desired height
     * @return the sampled bitmap
     */
    public static Bitmap decodeSampledBytes(byte[] data, int reqWidth,
                                            int reqHeight) {

        // The first pass only fills outWidth and outHeight. inJustDecodeBounds must be cleared
        // before the second pass, or no pixels are decoded. Exceptions are not caught here.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);

    }

    /**
     * Gets a resource from given identifier and decodes it to a new bitmap
     * sampled to given width and height
     * 
     * @param res
     *            resources
     * @param resId
     *            id of the resource to decode
     * @param reqWidth
     *            desired width
     * @param reqHeight
     *            desired height
     * @param bitmapConfig
     *            config of the bitmap. e.g.- Bitmap.Config.ARGB_8888
     * @return decoded and sampled bitmap
     */
    public static Bitmap decodeSampledResource(Resources res, int resId,
                                               int reqWidth, int reqHeight, Bitmap.Config bitmapConfig) {

        // inPreferredConfig is set before both passes. It affects only the second decode, which
        // allocates pixels.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);

    }

    /**
     * checks if there's enough memory left in the system to create a bitmap of
     * given width and height
     * 
     * @param width
     *            desired bitmap width
     * @param height
     *            desired bitmap height
     * @param bytesPerPixel
     *            number of bytes per pixel, usually 4
     * @return true if enough memory, false otherwise
     */
	public static boolean hasMemoryFor(int width, int height, int bytesPerPixel) {
		// totalMemory is the heap the runtime has already reserved, including free space inside
		// it, so this check is conservative. Example: 1000x1000 at 4 bytes needs 4,000,000 bytes
		// of headroom.
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final long memoryInUse = Runtime.getRuntime().totalMemory();
		return memoryInUse + (width * height * bytesPerPixel) < maxMemory;
	}

    /**
     * calculates the maximum bitmaps of given width, height and bytes count
     * that can be created in memory
     * 
     * @param width
     *            desired bitmap width
     * @param height
     *            desired bitmap height
     * @param bytesPerPixel
     *            number of bytes per pixel, usually 4
     * @return number of bitmaps that can be created in memory
     */
	public static int maxCountForMemory(int width, int height, int bytesPerPixel) {
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final long memoryInUse = Runtime.getRuntime().totalMemory();
		// A zero dimension or a zero byte count makes perBitmap zero, and the method then returns
		// Integer.MAX_VALUE instead of dividing.
		final long perBitmap = (width * height * bytesPerPixel);
		long maxBitmaps = perBitmap == 0 ? Integer.MAX_VALUE
				: ((maxMemory - memoryInUse) / perBitmap);
		return (int) maxBitmaps;
	}

    /**
     * Builds a border OVER the given bitmap. will actually create a new and
     * bigger bitmap
     * 
     * 
     * @param resource
     *            original bitmap
     * @param borderWidth
     *            desired border width
     * @param borderHeight
     *            desired border height
     * @param borderColor
     *            the color of the border
     * @return new bitmap with the border around the original
     */
    public static Bitmap addBorder(Bitmap resource, int borderWidth,
                                   int borderHeight, int borderColor) {
        // The result grows by borderWidth and borderHeight. The original is drawn at (borderWidth
        // / 2, borderHeight / 2), so the extra height is split above and below it. Example: 100x100
        // with 10 and 10 gives 110x110, with the image at (5, 5).
        Bitmap result = Bitmap.createBitmap(resource.getWidth() + borderWidth,
                resource.getHeight() + borderHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(borderColor); // fill canvas
        canvas.drawBitmap(resource, borderWidth / 2, borderHeight / 2, null); // draw original
        // on top
        return result;
    };

}
