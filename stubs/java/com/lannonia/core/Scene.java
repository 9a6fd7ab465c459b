package com.lannonia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside 3D engine's world (World), under both names the app calls it by: the
 * objects, the polylines and the camera, and ray picking against the objects' triangles in world
 * space (objects with collision mode 0 are left out). Rendering does nothing.
 */
public class Scene {

    private final List<Model3D> objects = new ArrayList<Model3D>();
    private final List<as> lines = new ArrayList<as>();
    private com.b.a.e camera = new com.b.a.e();
    float near = 1;
    float far = 1000;

    public Scene() {
    }

    /** addObject */
    public synchronized void b(Model3D obj) {
        if (!objects.contains(obj)) {
            objects.add(obj);
        }
        obj.world = this;
    }

    public synchronized void a(Model3D[] objs) {
        for (Model3D obj : objs) {
            b(obj);
        }
    }

    /** removeObject */
    public synchronized void a(Model3D obj) {
        objects.remove(obj);
    }

    public synchronized void d() {
        objects.clear();
        lines.clear();
    }

    public void clear() {
        d();
    }

    /** getObjectByName, or null */
    public synchronized Model3D a(String name) {
        for (Model3D obj : objects) {
            if (obj.l().equals(name)) {
                return obj;
            }
        }
        return null;
    }

    /** getObject by id, or null */
    public synchronized Model3D a(int id) {
        for (Model3D obj : objects) {
            if (obj.k() == id) {
                return obj;
            }
        }
        return null;
    }

    public synchronized void a(as line) {
        lines.add(line);
    }

    public synchronized void b(as line) {
        lines.remove(line);
    }

    public com.b.a.e b() {
        return camera;
    }

    public com.b.a.e getCamera() {
        return camera;
    }

    /** newCamera */
    public void c() {
        camera = new com.b.a.e();
    }

    /** setClippingPlanes */
    public void a(float near, float far) {
        this.near = near;
        this.far = far;
    }

    /** setAmbientLight: nothing is lit here. */
    public void a(int r, int g, int b) {
    }

    /** renderScene: nothing is drawn here. */
    public void a(com.b.a.n fb) {
    }

    /** draw: nothing is drawn here. */
    public void b(com.b.a.n fb) {
    }

    public void release() {
        d();
    }

    /** The world-to-camera matrix of the current camera. */
    public Transform getViewMatrix() {
        Transform m = new Transform();
        Point3D pos = camera.getPosition();
        pos.d(-1);
        m.a(pos);
        m.multiply(camera.getOrientation());
        return m;
    }

    /**
     * The nearest triangle hit by the ray org + t * dir (0 <= t <= max, dir taken as given) among
     * the pickable objects: {Float distance, Model3D or null}.
     */
    public synchronized Object[] a(Point3D org, Point3D dir, float max) {
        float best = max;
        Model3D hit = null;
        for (Model3D obj : objects) {
            if (obj.getCollisionMode() == 0) {
                continue;
            }
            Mesh mesh = obj.u();
            Transform m = obj.getWorldTransform();
            Point3D[] v = new Point3D[mesh.coords.length / 3];
            for (int i = 0; i < v.length; i++) {
                v[i] = new Point3D(mesh.coords[3 * i], mesh.coords[3 * i + 1], mesh.coords[3 * i + 2]);
                v[i].a(m);
            }
            for (int i = 0; i + 2 < mesh.indices.length; i += 3) {
                float t = intersect(org, dir, v[mesh.indices[i]], v[mesh.indices[i + 1]], v[mesh.indices[i + 2]]);
                if (t >= 0 && t <= best) {
                    best = t;
                    hit = obj;
                }
            }
        }
        return new Object[] {hit == null ? 1.0E12f : best, hit};
    }

    public Object[] pick(Point3D org, Point3D dir, float max) {
        return a(org, dir, max);
    }

    /** Moeller-Trumbore: the ray parameter of the hit, or -1. Both faces count. */
    private static float intersect(Point3D org, Point3D dir, Point3D v0, Point3D v1, Point3D v2) {
        Point3D e1 = v1.f(v0);
        Point3D e2 = v2.f(v0);
        Point3D p = dir.d(e2);
        float det = e1.e(p);
        if (Math.abs(det) < 1e-9f) {
            return -1;
        }
        Point3D s = org.f(v0);
        float u = s.e(p) / det;
        if (u < 0 || u > 1) {
            return -1;
        }
        Point3D q = s.d(e1);
        float w = dir.e(q) / det;
        if (w < 0 || u + w > 1) {
            return -1;
        }
        return e2.e(q) / det;
    }
}
