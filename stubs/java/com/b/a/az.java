package com.b.a;

/**
 * Stand-in for the outside 3D engine's texture manager under its com.b.a name: a() is the same
 * single instance as com.lannonia.core.az.a().
 */
public class az extends com.lannonia.core.az {
}
