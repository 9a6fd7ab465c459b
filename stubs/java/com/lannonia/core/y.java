package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's render hook (IRenderHook): the callbacks it would make
 * while drawing an object. Nothing draws here, so nothing calls them.
 */
public interface y {

    void a(int pass);

    void b(int pass);

    void q();

    boolean r();

    void a(Model3D obj);

    void a(t shader);

    void a(float transparency);

    void a();
}
