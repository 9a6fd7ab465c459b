/*
 * A fixed bundle describing one overlay entry (x, image string, 3D position, title, visibility,
 * width, height, description and link), set once by the constructor and read through getters with
 * no setters.
 */
package com.evrinex.library.view;

import com.lannonia.core.Point3D;

public class OverlayItem {
    private float x,y; // no turn is passed in, so y stays 0
    private String image;
    private Point3D position;
    private String title;
    private boolean visible;
    private float width;
    private String description;
    private float height;
    private String link;

    /**
     * Overlay item
     */
    public OverlayItem (float x,String image,Point3D position,String title,boolean visible,float width, String description, float height, String link)
    {
        // Arguments arrive in a mixed order, with width before description and height after it, so
        // callers must match this signature position by position.
        this.x      = x;
        this.image  = image;
        // position keeps the caller's Point3D reference, so later changes to that object show
        // through getPosition.
        this.position = position;
        this.title  = title;
        this.visible= visible;
        this.width  = width;
        this.description = description;
        this.height = height;
        this.link = link;
    }




    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getImage() {
        return image;
    }

    public Point3D getPosition() {
        return position;
    }


    public boolean isVisible() {
        return visible;
    }


    public String getTitle() {
        return title;
    }


    public float getWidth() {
        return width;
    }

    public String getDescription() {
        return description;
    }

    public float getHeight() {
        return height;
    }

    public String getLink() {
        return link;
    }
}
