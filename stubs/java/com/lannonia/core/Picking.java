package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's matrix-based screen/world mapping: a view matrix (world to
 * camera, Scene.getViewMatrix) and a projection matrix P that takes a camera-space point
 * (x, y, z, 1) to (x * scaleX + z * w / 2, y * scaleY + z * h / 2, z, z).
 */
public class Picking {

    /** The projection matrix for a camera on a w x h screen. */
    public static Transform projection(Camera2 cam, int w, int h) {
        ad.resize(cam, w, h);
        Transform p = new Transform();
        p.a(0, cam.scaleX, 0, 0, 0);
        p.a(1, 0, cam.scaleY, 0, 0);
        p.a(2, w / 2f, h / 2f, 1, 1);
        p.a(3, 0, 0, 0, 0);
        return p;
    }

    /** The screen point (x in b, y in c) of p, or null behind the camera. */
    public static Point3D project(Transform view, Transform proj, Point3D p) {
        Point3D v = new Point3D(p);
        v.a(view);
        float[][] m = proj.axes;
        float w = v.b * m[0][3] + v.c * m[1][3] + v.d * m[2][3] + m[3][3];
        if (w <= 0) {
            return null;
        }
        float x = v.b * m[0][0] + v.c * m[1][0] + v.d * m[2][0] + m[3][0];
        float y = v.b * m[0][1] + v.c * m[1][1] + v.d * m[2][1] + m[3][1];
        return new Point3D(x / w, y / w, v.d);
    }

    /** The world-space direction from the camera through pixel (x, y). */
    public static Point3D fromScreen(Camera2 cam, Transform proj, int x, int y) {
        float[][] m = proj.axes;
        Point3D v = new Point3D((x - m[2][0]) / m[0][0], (y - m[2][1]) / m[1][1], 1);
        Transform r = new Transform(cam.getOrientation());
        r.a(3, 0, 0, 0, 1);
        v.a(r.h());
        return v;
    }
}
