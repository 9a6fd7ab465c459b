/*
 * Maps points between image pixel coordinates and the coordinates of a view that shows the whole
 * image scaled uniformly and centred. mapToView and mapToImage compute the same fit, one scale
 * plus a centring offset on the looser axis, and apply it in opposite directions. mapPoints runs
 * mapToImage over a list, and pointsToString formats a list of four points.
 */
package com.evrinex.library.util;

import android.graphics.PointF;

import java.util.ArrayList;

public class PointMapper {
	public static PointF mapToView(PointF point, float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
		PointF newPoint = new PointF();
		float xOffset;
		float yOffset;
		float scale;
		
		// determine which dimension is constrained and obtain
		// the offset on the opposite dimension
		if ((viewWidth / viewHeight) > (imageWidth / imageHeight)) {
			// width stretches
			scale = viewHeight / imageHeight;
			// The view is relatively wider than the image, so height sets the scale and the spare
			// width is split on both sides; e.g. a 1000x500 view and a 400x400 image give scale
			// 1.25 and xOffset (1000-500)/2 = 250.
			xOffset = (viewWidth - (scale * imageWidth)) / 2.0f;
			yOffset = 0;
		}
		else {
			scale = viewWidth / imageWidth;
			xOffset = 0;
			yOffset = (viewHeight - (scale * imageHeight)) / 2.0f;
		}
		
		// The int casts truncate toward zero, so results are whole numbers even though PointF
		// holds floats.
		newPoint.x = (int)((point.x * scale) + xOffset);
		newPoint.y = (int)((point.y * scale) + yOffset);
		
		return newPoint;
	}

	
	public static PointF mapToImage(PointF point, float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
		PointF newPoint = new PointF();
		float xOffset;
		float yOffset;
		float scale;
		
		// determine which dimension is constrained and obtain
		// the offset on the opposite dimension
		if ((viewWidth / viewHeight) > (imageWidth / imageHeight)) {
			// width stretches
			scale = viewHeight / imageHeight;
			xOffset = (viewWidth - (scale * imageWidth)) / 2.0f;
			yOffset = 0;
		}
		else {
			scale = viewWidth / imageWidth;
			xOffset = 0;
			yOffset = (viewHeight - (scale * imageHeight)) / 2.0f;
		}
		
		// Inverse of mapToView: remove the offset, then divide by the scale. With the example
		// above, view point (250,0) maps to image (0,0), and points in the side bars come out
		// negative.
		newPoint.x = (int)((point.x - xOffset) / scale);
		newPoint.y = (int)((point.y - yOffset) / scale);
		
		return newPoint;
	}

	public static ArrayList<PointF> mapPoints(ArrayList<PointF> points, float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
		ArrayList<PointF> list = new ArrayList<PointF>();
		
		for (PointF point : points) {
			list.add(mapToImage(point, viewWidth, viewHeight, imageWidth, imageHeight));
		}
		
		return list;
	}

	public static String pointsToString(ArrayList<PointF> points) {
		// Needs at least four points, or get throws IndexOutOfBoundsException; any points after
		// the fourth are ignored.
		return "[(" + points.get(0).x + "," + points.get(0).y + "), (" + points.get(1).x + "," + points.get(1).y + "), (" + points.get(2).x + "," + points.get(2).y + "), (" + points.get(3).x + "," + points.get(3).y + ")]";
	}
}
