package com.lannonia.core.memory;

/**
 * Stand-in for the outside 3D engine's memory manager: there is no GL memory to release here.
 */
public class MemoryManager {

    public static void release() {
    }

    public static void releaseAll() {
    }
}
