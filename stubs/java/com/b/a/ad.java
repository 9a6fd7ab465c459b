package com.b.a;

/**
 * Stand-in for the outside 3D engine's screen/world projection under its com.b.a name: the same
 * static methods as com.lannonia.core.ad.
 */
public class ad extends com.lannonia.core.ad {
}
