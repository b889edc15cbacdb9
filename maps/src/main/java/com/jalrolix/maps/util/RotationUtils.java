/*
 * Applies one rotation, fixed in the constructor, to bitmaps and points, and computes the
 * axis-aligned box around a rotated w-by-h rectangle. All methods share the one matrix: points go
 * through the private float rotate, and getBound maps the four corners and grows a Rect around
 * them.
 */
package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public class RotationUtils {
	
	Matrix matrix;
	
	public RotationUtils(float rotation, Point centerRotation){
		matrix = new Matrix();
		if(centerRotation == null){
			// Without a center, rotation is about the origin.
			matrix.postRotate(rotation);			
		}else{
			matrix.postRotate(rotation, centerRotation.x, centerRotation.y);
		}
	}
	
	public Bitmap rotate(Bitmap image){
		return rotate(image, null);
	}
	
	public Bitmap rotate(Bitmap image, Rect bound){
		int w = image.getWidth(); 
		int h = image.getHeight();
		// The true flag filters the rotated pixels.
		Bitmap newImage = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
		
		if(bound != null){
			bound = getBound(bound, image.getWidth(), image.getHeight());
		}
		return newImage;
	}
	
	public Point rotate(Point point){
		float[] pts = rotate(point.x, point.y);
		Point newPoint = new Point();
		
		// The casts truncate toward zero.
		newPoint.x = (int) pts[0];
		newPoint.y = (int) pts[1];
		
		return newPoint;
	}
	
	public Point rotate(Point point, int w, int h){
		float[] pts = rotate(point.x, point.y);
		Point newPoint = new Point();
		
		newPoint.x = (int) pts[0];
		newPoint.y = (int) pts[1];
		
		// Shifting by the box's top-left puts the point in the rotated bitmap's coordinates; at 90
		// degrees about the origin with w=20, h=10, (0,10) maps to (-10,0), left is -10, so the
		// result is (0,0).
		Rect rect = getBound(w, h);
		newPoint.x -= rect.left;
		newPoint.y -= rect.top;
		

		return newPoint;
	}
	
	private float[] rotate(float x, float y){
		float[] pts = new float[2];
		pts[0] = x;
		pts[1] = y;
		
		matrix.mapPoints(pts);
		return pts;
	}
	
	public Rect getBound(int w, int h){
		return getBound(null, w, h);
	}
	
	public Rect getBound(Rect bound, int w, int h){
		if(bound == null){
			bound = new Rect();
		}
		
		bound = extendBound(bound, rotate(0, 0));
		bound = extendBound(bound, rotate(0, h));
		bound = extendBound(bound, rotate(w, h));
		bound = extendBound(bound, rotate(w, 0));
		
		return bound;
	}
	
	/**
	 * Widens bound just enough to contain the truncated point.
	 */
	private Rect extendBound(Rect bound, float[] pts){
		
		bound.left = Math.min(bound.left, (int) pts[0]);
		bound.right = Math.max(bound.right, (int) pts[0]);
		bound.top = Math.min(bound.top, (int) pts[1]);
		bound.bottom = Math.max(bound.bottom, (int) pts[1]);
		
		return bound;
	}
}
