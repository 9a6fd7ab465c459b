/*
 * Keeps a camera's position, orientation and field of view, and turns them into the projection
 * extents and pixel scales used when rendering. setFov and setFixedExtent clamp their input to the
 * limits from setFovLimits, so those limits should be set first; changing the limits later does
 * not re-clamp values already stored. resize derives halfWidth, halfHeight, scaleX and scaleY from
 * the viewport size, the fov, the fixed extent and GlState flags, and these fields change nowhere
 * else, so it must run again after any of those inputs change. Axis queries and movement read
 * columns of the orientation Transform.
 */
package com.lannonia.core;

import java.io.Serializable;

public class Camera2 implements Serializable {

    /* axis */
    protected float posX;
    protected float posY;
    protected float posZ;

    /* orientation */
    protected Transform orientation;
    protected Transform savedOrientation;
    private int updateCount;
    private float[] matrix;
    private Transform scratch; // transform

    private float fov;
    private float fixedExtent;
    float scaleX;
    float scaleY;
    float halfWidth;
    float halfHeight;
    private float minFov;
    private float maxFov;

    public Camera2() {
        orientation = new Transform();
        savedOrientation = null;
        updateCount = 0;
        matrix = new float[16];
        scratch = new Transform();
        fov = GlState.DEFAULT_FOV;
        fixedExtent = -1.0f;
        scaleX = 1;
        scaleY = 1;
        halfWidth = 1;
        halfHeight = 1;
        minFov = 0.5f;
        maxFov = 1.5f;
    }

    /**
     * Example with fov 1.0, an 800x600 viewport, fixed aspect on and no fixed extent: halfWidth
     * 0.5 and halfHeight 0.375, so both scales come to 800 pixels per unit.
     */
    void resize(int w, int h) {
        float ext = fov / 2.0f;

        if (GlState.useFixedAspect && fixedExtent == -1) {
            halfWidth = ext;
            halfHeight = ext * ((float) h / (float) w);
        } else {
            halfWidth = ext;
            halfHeight = ext;

            if (fixedExtent != -1) {
                halfHeight = fixedExtent / 2.0f;
            }
        }

        scaleX = w / (halfWidth * 2);
        scaleY = h / (halfHeight * 2);

        // The scales are computed before this division, so scaleFactor shrinks only the half
        // extents and leaves scaleX and scaleY unchanged.
        if (!GlState.legacyProjection) {
            halfWidth /= GlState.scaleFactor;
            halfHeight /= GlState.scaleFactor;
        }
    }

    public Point3D getPosition() {

        return Point3D.of(posX, posY, posZ);
    }

    public Point3D copyPosition(Point3D dst) {
        dst.set(posX, posY, posZ);
        return dst;
    }

    public Point3D getZAxis() {
        return getAxis(2);
    }

    public Point3D getDownAxis() {
        Point3D up = getAxis(1);
        up.scale(-1);
        return up;
    }

    private Point3D getAxis(int n) {
        return fillAxis(n, Point3D.create());
    }

    /**
     * A zero-length column makes s infinite, so the result is not finite.
     */
    private Point3D fillAxis(int n, Point3D dst) {
        // normalized column n of the orientation
        float x = orientation.axes[0][n];
        float y = orientation.axes[1][n];
        float z = orientation.axes[2][n];
        float s = 1 / (float) Math.sqrt(x*x + y*y + z*z);
        dst.set(s * x, s * y, s * z);
        return dst;
    }

    public float radiansToExtent(float angle) {
        return (float)(Math.tan(angle / 2.0) * 2.0);
    }

    /**
     * Degrees are converted to radians before halving, so 90 degrees gives tan(pi/4) * 2 = 2.
     */
    public float degreesToExtent(float angle) {
        return (float) (Math.tan(angle / 180.0 * Math.PI / 2.0) * 2.0);
    }

    public void setFovLimits(float min, float max) {

        minFov = min;
        maxFov = max;
    }

    public void setFov(float val) {

        if (val > maxFov) {
            val = maxFov;
        } else if (val < minFov) {
            val = minFov;
        }
        fov = val;
    }

    /**
     * Sets a fixed extent to clamp the camera Y axis to. Set to -1 to use the X-axis limits instead.
     *
     * @param ext
     */
    public void setFixedExtent(float ext) {
        // -1 is a sentinel that skips the clamp and makes resize fall back to the fov-based
        // height.
        float ptr = ext;

        if (ptr != -1) {
            if (ptr > maxFov) {
                ptr = maxFov;
            } else if (ptr < minFov) {
                ptr = minFov;
            }
        }
        fixedExtent = ptr;
    }

    public float getFov() {
        return fov;
    }

    public float getFixedExtent() {
        return fixedExtent;
    }

    public void setPosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    /**
     * up is negated only for this call and restored afterwards, so the caller's vector ends
     * unchanged.
     */
    public void lookAt(Point3D delta, Point3D up) {
        up.scale(-1);
        orientation.lookAt(delta, up, false);
        up.scale(-1);
    }

    public void moveAlongAxis(int axis, float amount) {
        float distance = amount;
        // Odd axis codes move forward along a column and even codes move backward; codes 1 and 2
        // use column 2, codes 3 and 4 use column 1, and codes 5 and 6 use column 0.
        distance *= (axis & 1) == 1 ? 1 : -1;

        axis = 2 - ((axis + 1) / 2 - 1);

        posX += distance * orientation.axes[0][axis];
        posY += distance * orientation.axes[1][axis];
        posZ += distance * orientation.axes[2][axis];
    }

    public void translate(Point3D delta, float max) {

        orientation.shift(delta, -max);
    }

    public Transform getOrientation() {
        return orientation;
    }

    public void setOrientation(Transform t) {
        this.orientation = t;
    }
}
