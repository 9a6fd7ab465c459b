package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's polyline: keeps its points, colour and width; nothing is
 * drawn.
 */
public class as {

    private Point3D[] points;
    private final au color;
    private float width = 1;

    public as(Point3D[] points, au color) {
        this.points = points;
        this.color = color;
    }

    /** setWidth */
    public void a(float width) {
        this.width = width;
    }

    /** update */
    public void a(Point3D[] points) {
        this.points = points;
    }
}
