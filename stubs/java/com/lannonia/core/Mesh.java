package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's mesh: vertices (x, y, z per vertex) and triangle indices,
 * the bounding box, and the vertex controller that moves the vertices.
 */
public class Mesh {

    float[] coords;
    final int[] indices;
    private PointController controller;

    Mesh(float[] coords, int[] indices) {
        this.coords = coords.clone();
        this.indices = indices.clone();
    }

    int getTriangleCount() {
        return indices.length / 3;
    }

    /** {minX, maxX, minY, maxY, minZ, maxZ} in object space. */
    public float[] f() {
        float[] bb = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE,
                Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i + 2 < coords.length; i += 3) {
            for (int k = 0; k < 3; k++) {
                bb[2 * k] = Math.min(bb[2 * k], coords[i + k]);
                bb[2 * k + 1] = Math.max(bb[2 * k + 1], coords[i + k]);
            }
        }
        return bb;
    }

    public float[] getBoundingBox() {
        return f();
    }

    public float[] getBounds() {
        return f();
    }

    /** Triangle count. */
    public int e() {
        return getTriangleCount();
    }

    /** setVertexController: hands the controller the vertices, in vertex order. */
    public void a(PointController c, boolean modify) {
        Point3D[] points = new Point3D[coords.length / 3];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point3D(coords[3 * i], coords[3 * i + 1], coords[3 * i + 2]);
        }
        c.setPoints(points);
        controller = c;
    }

    /** applyVertexController: runs the controller, then writes its points back. */
    public void a() {
        if (controller == null) {
            return;
        }
        controller.releaseBuffers();
        Point3D[] points = controller.getPoints();
        for (int i = 0; i < points.length; i++) {
            coords[3 * i] = points[i].b;
            coords[3 * i + 1] = points[i].c;
            coords[3 * i + 2] = points[i].d;
        }
    }

    /** removeVertexController */
    public void b() {
        controller = null;
    }
}
