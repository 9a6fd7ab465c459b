package com.evrinex.library.util.timing;

import android.os.SystemClock;

/**
 * Counts the frames the analysis renderer draws: tick marks a frame, update turns the frames
 * counted over the last second into a rate.
 */
public class FrameTimer {

    private int frames;
    private long since = SystemClock.uptimeMillis();
    private float fps;

    public void tick() {
        frames++;
    }

    public void update() {
        long now = SystemClock.uptimeMillis();
        if (now - since >= 1000) {
            fps = frames * 1000f / (now - since);
            frames = 0;
            since = now;
        }
    }
}
