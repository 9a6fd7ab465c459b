package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's colour (RGBColor): red, green, blue and alpha, 0 to 255.
 */
public class au {

    /** Black. */
    public static final au a = new au(0, 0, 0);

    final int red;
    final int green;
    final int blue;
    final int alpha;

    public au(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public au(int r, int g, int b, int a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }
}
