package com.b.a;

import com.lannonia.core.Camera2;
import com.lannonia.core.Point3D;
import com.lannonia.core.Transform;

/**
 * Stand-in for the outside 3D engine's camera under its short engine names: each member is the
 * Camera2 operation of the same meaning.
 */
public class e extends Camera2 {

    private boolean fovFromExtent;

    public Point3D a() {
        return getPosition();
    }

    public Point3D getEyePosition() {
        return getPosition();
    }

    /** The view direction. */
    public Point3D b() {
        return getZAxis();
    }

    /** The up vector. */
    public Point3D c() {
        return getDownAxis();
    }

    public float d() {
        return getFov();
    }

    public float e() {
        return getFixedExtent();
    }

    public float a(float radians) {
        return radiansToExtent(radians);
    }

    public float b(float degrees) {
        return degreesToExtent(degrees);
    }

    /** The x extent; -1 takes it from the y extent and the view's aspect (see fit). */
    public void d(float fov) {
        fovFromExtent = fov == -1;
        if (!fovFromExtent) {
            setFov(fov);
        }
    }

    /** Before a projection onto a w x h view: an x extent of -1 follows the y extent and the aspect. */
    public void fit(int w, int h) {
        if (fovFromExtent) {
            setFov(getFixedExtent() * w / h);
        }
    }

    public void c(float extent) {
        setFixedExtent(extent);
    }

    public void a(float min, float max) {
        setFovLimits(min, max);
    }

    public void a(float x, float y, float z) {
        setPosition(x, y, z);
    }

    public void a(int mode, float distance) {
        moveAlongAxis(mode, distance);
    }

    /** setOrientation from a direction and an up vector; without them (nothing stored yet) it stays as it is. */
    public void a(Point3D dir, Point3D up) {
        if (dir != null && up != null) {
            lookAt(dir, up);
        }
    }

    /** rotateAxis */
    public void a(Point3D axis, float angle) {
        translate(axis, angle);
    }

    public void a(Transform orientation) {
        setOrientation(orientation);
    }
}
