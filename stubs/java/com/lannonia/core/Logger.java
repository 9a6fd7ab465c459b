package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's logger: writes to standard error.
 */
public class Logger {

    public static void log(String message) {
        log(message, 0);
    }

    public static void log(String message, int level) {
        System.err.println("[engine] " + message);
    }
}
