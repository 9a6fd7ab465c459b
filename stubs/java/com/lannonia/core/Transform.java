package com.lannonia.core;

import java.io.Serializable;

/**
 * Stand-in for the outside 3D engine's 4x4 matrix, under both names the app calls it by (short
 * engine names and long ones). Row-vector convention: a point p becomes p * M, the translation
 * sits in row 3. Rotations by a positive angle turn y towards z (x), z towards x (y) and x
 * towards y (z); a vector's own rotations turn the other way (Point3D). The math is real.
 */
public class Transform implements Serializable {

    /** The live backing array, axes[row][column]. */
    public float[][] axes = new float[4][4];

    public Transform() {
        for (int i = 0; i < 4; i++) {
            axes[i][i] = 1;
        }
    }

    public Transform(Transform m) {
        setValues(m.getValues());
    }

    public Transform copy() {
        return new Transform(this);
    }

    /** The rotation by angle about axis 0 (x), 1 (y) or 2 (z). */
    static Transform rotation(int axis, float angle) {
        Transform r = new Transform();
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        int i = (axis + 1) % 3;
        int j = (axis + 2) % 3;
        r.axes[i][i] = cos;
        r.axes[i][j] = sin;
        r.axes[j][i] = -sin;
        r.axes[j][j] = cos;
        return r;
    }

    /** Sets one row. */
    public void a(int row, float x, float y, float z, float w) {
        axes[row][0] = x;
        axes[row][1] = y;
        axes[row][2] = z;
        axes[row][3] = w;
    }

    public void setRow(int row, float x, float y, float z, float w) {
        a(row, x, y, z, w);
    }

    public void set(int row, int col, float value) {
        axes[row][col] = value;
    }

    /** The 16 values, row by row. */
    public float[] g() {
        float[] v = new float[16];
        for (int i = 0; i < 16; i++) {
            v[i] = axes[i / 4][i % 4];
        }
        return v;
    }

    public float[] getValues() {
        return g();
    }

    public void setValues(float[] v) {
        for (int i = 0; i < 16; i++) {
            axes[i / 4][i % 4] = v[i];
        }
    }

    /** The inverse as a new matrix; this stays as it is. */
    public Transform h() {
        double[][] m = new double[4][8];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                m[i][j] = axes[i][j];
            }
            m[i][4 + i] = 1;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
                    pivot = r;
                }
            }
            double[] tmp = m[col];
            m[col] = m[pivot];
            m[pivot] = tmp;
            double p = m[col][col];
            for (int j = 0; j < 8; j++) {
                m[col][j] /= p;
            }
            for (int r = 0; r < 4; r++) {
                if (r != col && m[r][col] != 0) {
                    double f = m[r][col];
                    for (int j = 0; j < 8; j++) {
                        m[r][j] -= f * m[col][j];
                    }
                }
            }
        }
        Transform inv = new Transform();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                inv.axes[i][j] = (float) m[i][4 + j];
            }
        }
        return inv;
    }

    public Transform invert() {
        return h();
    }

    /** this = this * m. */
    public void multiply(Transform m) {
        float[][] r = new float[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                r[i][j] = axes[i][0] * m.axes[0][j] + axes[i][1] * m.axes[1][j]
                        + axes[i][2] * m.axes[2][j] + axes[i][3] * m.axes[3][j];
            }
        }
        axes = r;
    }

    /** Scales the 3x3 rotation part. */
    public void a(float s) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                axes[i][j] *= s;
            }
        }
    }

    /** Rotates about x. */
    public void b(float angle) {
        multiply(rotation(0, angle));
    }

    /** Rotates about y. */
    public void c(float angle) {
        multiply(rotation(1, angle));
    }

    /** Rotates about z. */
    public void d(float angle) {
        multiply(rotation(2, angle));
    }

    public void rotate(float angle) {
        d(angle);
    }

    /** Adds v to the translation. */
    public void a(Point3D v) {
        axes[3][0] += v.b;
        axes[3][1] += v.c;
        axes[3][2] += v.d;
    }

    public void translate(Point3D v) {
        a(v);
    }

    /**
     * Makes this the rotation whose column 2 is dir and column 1 is up (made normal to dir),
     * column 0 being their cross product. The translation is cleared.
     */
    public void setOrientation(Point3D dir, Point3D up) {
        Point3D z = dir.normalize();
        Point3D y = new Point3D(z);
        y.d(-up.e(z));
        y = y.g(up).normalize();
        Point3D x = y.d(z);
        float[][] r = new float[4][4];
        Point3D[] cols = {x, y, z};
        for (int col = 0; col < 3; col++) {
            r[0][col] = cols[col].b;
            r[1][col] = cols[col].c;
            r[2][col] = cols[col].d;
        }
        r[3][3] = 1;
        axes = r;
    }

    public void lookAt(Point3D dir, Point3D up, boolean keep) {
        setOrientation(dir, up);
    }

    /** Rotates about an arbitrary axis (this = this * R), as b, c, d do about x, y, z. */
    public void shift(Point3D axis, float angle) {
        Point3D k = axis.normalize();
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float t = 1 - cos;
        Transform r = new Transform();
        float[] v = {k.b, k.c, k.d};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r.axes[i][j] = t * v[i] * v[j] + (i == j ? cos : 0);
            }
        }
        // row-vector form of Rodrigues' rotation: the transpose of the column-vector one
        r.axes[1][2] += sin * v[0];
        r.axes[2][1] -= sin * v[0];
        r.axes[2][0] += sin * v[1];
        r.axes[0][2] -= sin * v[1];
        r.axes[0][1] += sin * v[2];
        r.axes[1][0] -= sin * v[2];
        multiply(r);
    }
}
