/*
 * Holds one shared SceneView copier, set up once in a static initializer that always picks
 * VmBufferCopier and sets the flag true.
 */
package com.lannonia.core;

class BufferCopies {

    private static boolean useVmCopy = false;

    private static SceneView copier = null;

    static {
        useVmCopy = true;
        copier = new VmBufferCopier();
        Logger.log("Using vm based buffer copies!");
    }

    static SceneView getCopier() {
        return copier;
    }

    static boolean isUsingVmCopy() {
        return useVmCopy;
    }
}
