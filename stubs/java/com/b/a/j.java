package com.b.a;

/**
 * Stand-in for the outside 3D engine's configuration flags that the renderers set; nothing reads
 * them here.
 */
public class j {

    public static boolean y;

    public static boolean C;
}
