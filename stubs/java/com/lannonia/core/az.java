package com.lannonia.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside 3D engine's texture manager: one instance (a()) that keeps textures by
 * name and hands out their ids; nothing is uploaded.
 */
public class az {

    private static final az instance = new az();

    private final Map<String, ax> textures = new HashMap<String, ax>();
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    protected az() {
    }

    public static az a() {
        return instance;
    }

    /** containsTexture */
    public synchronized boolean a(String name) {
        return textures.containsKey(name);
    }

    /** addTexture */
    public synchronized void a(String name, ax texture) {
        if (!ids.containsKey(name)) {
            ids.put(name, ids.size() + 1);
        }
        textures.put(name, texture);
    }

    /** getTextureID, -1 when there is none */
    public synchronized int b(String name) {
        Integer id = ids.get(name);
        return id == null ? -1 : id;
    }

    /** replaceTexture */
    public synchronized void b(String name, ax texture) {
        a(name, texture);
    }

    /** flush: nothing is held in GL here. */
    public void c() {
    }
}
