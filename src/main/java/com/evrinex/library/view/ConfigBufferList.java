/*
 * setBuffers must come before releaseBuffers for anything to happen; without it, or on a second
 * release, releaseBuffers returns at once.
 */
package com.evrinex.library.view;

import com.lannonia.core.Point3D;
import com.lannonia.core.PointController;

// Keeps copies of points and writes them back on the next releaseBuffers()
public class ConfigBufferList extends PointController
{
    private Point3D[] buffers;
    
    
    
    public void setBuffers(Point3D[] points)

    {
        buffers = new Point3D[points.length];
        
        for (int i=0;i<points.length;i++)
        {
            buffers[i]=new Point3D(points[i]);
        }            
    }
    
    
    @Override
    public void releaseBuffers()
    {
        if (buffers==null)
        {
            return;
        }
        
        Point3D[] b = getPoints();
        
        for (int i=0;i<b.length;i++)
        {
            // Replaces entries by index, so the stored objects become the points themselves;
            // buffers needs at least as many entries as getPoints returns.
            b[i] = buffers[i];
        }
        
        buffers=null;
    }    
}
