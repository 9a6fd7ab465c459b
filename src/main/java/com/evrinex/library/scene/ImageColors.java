package com.evrinex.library.scene;

import android.graphics.Bitmap;

import com.lannonia.core.Point3D;

/**
 * Colour statistics of the background image, used to tint the scene's ambient light.
 */
public class ImageColors {

    public static class Sampler {

        /**
         * The mean red, green and blue (0 to 255) of the bitmap's pixels, as (b, c, d).
         */
        public static Point3D averageColor(Bitmap bm) {
            int w = bm.getWidth();
            int h = bm.getHeight();
            int[] row = new int[w];
            double r = 0, g = 0, b = 0;
            for (int y = 0; y < h; y++) {
                bm.getPixels(row, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    r += (row[x] >> 16) & 0xFF;
                    g += (row[x] >> 8) & 0xFF;
                    b += row[x] & 0xFF;
                }
            }
            double n = Math.max(1, (double) w * h);
            return new Point3D(r / n, g / n, b / n);
        }
    }
}
