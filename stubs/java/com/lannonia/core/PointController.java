package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's vertex controller: holds a mesh's vertices while it is
 * attached; the mesh writes them back after releaseBuffers.
 */
public abstract class PointController {

    private Point3D[] points;

    void setPoints(Point3D[] points) {
        this.points = points;
    }

    /** The live vertex array; elements replaced here reach the mesh. */
    public Point3D[] getPoints() {
        return points;
    }

    public abstract void releaseBuffers();
}
