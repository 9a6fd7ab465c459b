/*
 * Holds an x and y position with one of four corner tags, and each instance creates its own Paint.
 */
package com.evrinex.library.util;

import android.graphics.Paint;

public class AnchorPoint
{
	final Paint paint = new Paint();
		
	public enum Corner 
	{
		tl, tr, br, bl
	}
	
	public float x, y;
	public Corner corner;
	
	public AnchorPoint(float x, float y, Corner corner)
	{			
		this.corner = corner;
		this.x = x;
		this.y = y;
	}		
}
