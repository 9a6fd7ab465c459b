package com.lannonia.core;

import java.io.Serializable;

/**
 * Stand-in for the outside 3D engine's vector (SimpleVector), under both names the app calls it
 * by: the short engine names (b, c, d for x, y, z; k = add, g = calcAdd, ...) and the long ones
 * (add, subtract, cross, ...). Written from the app's calls; the math is real.
 */
public class Point3D implements Serializable {

    public float b;
    public float c;
    public float d;

    public Point3D() {
    }

    public Point3D(float x, float y, float z) {
        b = x;
        c = y;
        d = z;
    }

    public Point3D(double x, double y, double z) {
        this((float) x, (float) y, (float) z);
    }

    public Point3D(Point3D v) {
        this(v.b, v.c, v.d);
    }

    public static Point3D of(float x, float y, float z) {
        return new Point3D(x, y, z);
    }

    public static Point3D create() {
        return new Point3D();
    }

    public void set(float x, float y, float z) {
        b = x;
        c = y;
        d = z;
    }

    /** Copies v into this. */
    public void a(Point3D v) {
        set(v.b, v.c, v.d);
    }

    /** Scales this in place. */
    public void d(float s) {
        b *= s;
        c *= s;
        d *= s;
    }

    public void scale(float s) {
        d(s);
    }

    public void scalarMul(float s) {
        d(s);
    }

    /** Adds v to this. */
    public void k(Point3D v) {
        b += v.b;
        c += v.c;
        d += v.d;
    }

    public Point3D add(Point3D v) {
        k(v);
        return this;
    }

    /** Subtracts v from this. */
    public void l(Point3D v) {
        b -= v.b;
        c -= v.c;
        d -= v.d;
    }

    public Point3D subtract(Point3D v) {
        l(v);
        return this;
    }

    /** this + v as a new vector. */
    public Point3D g(Point3D v) {
        return new Point3D(b + v.b, c + v.c, d + v.d);
    }

    /** this - v as a new vector. */
    public Point3D f(Point3D v) {
        return new Point3D(b - v.b, c - v.c, d - v.d);
    }

    /** this x v as a new vector. */
    public Point3D d(Point3D v) {
        return new Point3D(c * v.d - d * v.c, d * v.b - b * v.d, b * v.c - c * v.b);
    }

    public Point3D cross(Point3D v) {
        return d(v);
    }

    public float e(Point3D v) {
        return b * v.b + c * v.c + d * v.d;
    }

    public float dot(Point3D v) {
        return e(v);
    }

    private float length() {
        return (float) Math.sqrt(b * b + c * c + d * d);
    }

    /** The unit vector as a new vector; this stays as it is. A zero vector stays zero. */
    public Point3D b() {
        float len = length();
        return len == 0 ? new Point3D(this) : new Point3D(b / len, c / len, d / len);
    }

    public Point3D normalize() {
        return b();
    }

    /** Distance to v. */
    public float h(Point3D v) {
        return f(v).length();
    }

    /** Angle to v in radians. */
    public float j(Point3D v) {
        float cos = b().e(v.b());
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    public float angleTo(Point3D v) {
        return j(v);
    }

    /**
     * Rotates this about the x axis, the other way round from the matrix rotations (b, c, d of
     * Transform): SceneData undoes the quarter turn about z in the camera matrix with the matrix's
     * rotate(-pi/2) and with the vectors' rotateZ(pi/2).
     */
    public void a(float angle) {
        a(Transform.rotation(0, -angle));
    }

    public void rotateX(float angle) {
        a(angle);
    }

    /** Rotates this about the y axis. */
    public void b(float angle) {
        a(Transform.rotation(1, -angle));
    }

    public void rotateY(float angle) {
        b(angle);
    }

    public void rotateZ(float angle) {
        a(Transform.rotation(2, -angle));
    }

    /** this = this * m (row vector, translation included). */
    public void a(Transform m) {
        float[][] a = m.axes;
        float x = b * a[0][0] + c * a[1][0] + d * a[2][0] + a[3][0];
        float y = b * a[0][1] + c * a[1][1] + d * a[2][1] + a[3][1];
        float z = b * a[0][2] + c * a[1][2] + d * a[2][2] + a[3][2];
        set(x, y, z);
    }

    public void matMul(Transform m) {
        a(m);
    }

    public void applyTransform(Transform m) {
        a(m);
    }

    /** Component-wise product, in place. */
    public void multiply(Point3D v) {
        b *= v.b;
        c *= v.c;
        d *= v.d;
    }
}
