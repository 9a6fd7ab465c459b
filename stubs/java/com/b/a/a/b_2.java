package com.b.a.a;

/**
 * Stand-in for the outside 3D engine's memory helper: there is no GL memory to compact here.
 */
public class b_2 {

    /** compact */
    public static void a() {
    }
}
