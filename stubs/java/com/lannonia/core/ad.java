package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's screen/world projection (Interact2D). Camera space is
 * (p - camera position) * orientation; the screen point is x / z * scaleX + width / 2,
 * y / z * scaleY + height / 2, with the scales from the camera's field of view.
 */
public class ad {

    protected ad() {
    }

    /** project3D2D: the screen point (x in b, y in c) of p, or null when p is behind the camera. */
    public static Point3D a(Camera2 cam, com.b.a.n fb, Point3D p) {
        Point3D v = p.f(cam.getPosition());
        v.a(rotation(cam.getOrientation()));
        if (v.d <= 0) {
            return null;
        }
        resize(cam, fb.d(), fb.e());
        return new Point3D(v.b / v.d * cam.scaleX + fb.d() / 2f, v.c / v.d * cam.scaleY + fb.e() / 2f, v.d);
    }

    /** reproject2D3DWS: the world-space direction through pixel (x, y), at camera depth 1. */
    public static Point3D a(Camera2 cam, com.b.a.n fb, int x, int y) {
        return a(cam, fb, x, y, 1);
    }

    /** reproject2D3DWS: the point through pixel (x, y) at camera depth z, relative to the camera. */
    public static Point3D a(Camera2 cam, com.b.a.n fb, int x, int y, float z) {
        resize(cam, fb.d(), fb.e());
        Point3D v = new Point3D((x - fb.d() / 2f) / cam.scaleX * z, (y - fb.e() / 2f) / cam.scaleY * z, z);
        v.a(rotation(cam.getOrientation()).h());
        return v;
    }

    /** projectCenter3D2D: the screen point of the object's centre seen by its world's camera. */
    public static Point3D a(com.b.a.n fb, Model3D obj) {
        if (obj.world == null) {
            return null;
        }
        return a(obj.world.b(), fb, obj.getWorldCenter());
    }

    /** The camera's scales for a w x h view (an engine camera first fits an x extent taken from the y extent). */
    static void resize(Camera2 cam, int w, int h) {
        if (cam instanceof com.b.a.e) {
            ((com.b.a.e) cam).fit(w, h);
        }
        cam.resize(w, h);
    }

    private static Transform rotation(Transform m) {
        Transform r = new Transform(m);
        r.a(3, 0, 0, 0, 1);
        return r;
    }
}
