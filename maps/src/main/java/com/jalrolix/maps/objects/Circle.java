/*
 * Draws a circle given by a center and a radius in meters, with the center, radius, colors, stroke
 * width, visibility and z-index held in a CircleOptions. The constructors fill the options and
 * then call updateCirle, which assigns the id and computes the lat/lng bounding box. setCenter and
 * setRadius recompute that box; the color, width and visibility setters leave it alone. draw culls
 * against the box and fits an oval to its projected corners, while pointInObject hit-tests by
 * distance from the center.
 */
package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.VectorLayer;
import com.jalrolix.maps.util.GeometryUtils;

public class Circle extends MapObject{
	
	private CircleOptions options = null;
	private static final String CIRCLE_OBJECT_ID = "C";
	private static int zCounterCircleObject = 0;

	// constructors
	public Circle(CircleOptions opts) {
		if(opts != null){
			options = opts.clone();
		} else {
			options = new CircleOptions();
		}
		updateCirle();
	}
	
	public Circle(LatLng center, double radius) {
		options = new CircleOptions();
		options.center(center);
		options.radius(radius);	
		updateCirle();
	}
	
	private void updateCirle() {
		zIndex = options.getZIndex();
		zCounter--;
		// The counter is static and shared by every Circle, so the first circle gets "C0", the
		// next "C1", and so on.
		mId = CIRCLE_OBJECT_ID + zCounterCircleObject;
		zCounterCircleObject++;

		updateBoundary();
	}
	
	@Override
	public void destroy() {
		options = null;	
		super.destroy();
	}
	
	public void setCenter(LatLng pt) {
		options.center(pt);
		updateBoundary();
	}
	
	public LatLng getCenter() {
		return options.getCenter();
	}
	
	public void setRadius(double radius) {
		options.radius(radius);
		updateBoundary();
	}
	
	public double getRadius() {
		return options.getRadius();
	}
	
	public void setStrokeColor(int color) {
		options.strokeColor(color);
	}
	
	public int getStrokeColor() {
		return options.getStrokeColor();		
	}
	
	public void strokeWidth(float width) {
		options.strokeWidth(width);
	}
	
	public float getStrokeWidth() {
		return options.getStrokeWidth();
	}
	
	public void setFillColor(int color) {
		options.fillColor(color);
	}
	
	public int getFillColor() {
		return options.getFillColor();		
	}
	
	public void setVisible(boolean visible) {
		options.visible(visible);;
	}
	
	public boolean isVisible() {
		return options.isVisible();
	}
	
	public double getPerimeter() {
		return 2 * Math.PI * options.getRadius();
	}
	
	public double getArea(){
		return Math.PI * options.getRadius() * options.getRadius();
	}
	

	//Implement Override methods---------------------
	
	@Override
	public void draw(Canvas canvas, MapView mapView, Projection proj,
			LatLngBounds mapViewBoundary) {
		if(options.getCenter() == null || options.isVisible()==false
				|| options.getRadius() <= 0)
			return;
		
		// The center check above ensures mBoundary is non-null here, because updateBoundary builds
		// a box whenever a center exists.
		if(!mapViewBoundary.intersects(mBoundary))
			return;
				
		Point ptSW = proj.toViewPixel(mBoundary.getSouthWest());
		Point ptNE = proj.toViewPixel(mBoundary.getNorthEast());;
		
		// Screen y grows downward, so SW gives the left and bottom edges and NE gives the right
		// and top edges.
		RectF oval = new RectF(ptSW.x, ptNE.y, ptNE.x, ptSW.y);
		// The fill and border paints are shared statics, so their color and width are set again on
		// each draw; the fill is drawn first so the border lies on top.
		VectorLayer.mFillPaint.setColor(options.getFillColor());
		canvas.drawOval(oval, VectorLayer.mFillPaint);
		VectorLayer.mBorderPaint.setColor(options.getStrokeColor());
		VectorLayer.mBorderPaint.setStrokeWidth(options.getStrokeWidth());
		canvas.drawOval(oval, VectorLayer.mBorderPaint);
	}
	
	private void updateBoundary(){
		mBoundary = null;
		if(options.getCenter() != null){
			double latRadius = getLatRadius();
			double lngRadius = getLngRadius();
			LatLng pt = options.getCenter();
			LatLng sw = new LatLng(pt.getLatitude() - latRadius, pt.getLongitude() - lngRadius);
			LatLng ne = new LatLng(pt.getLatitude() + latRadius, pt.getLongitude() + lngRadius);
			mBoundary = new LatLngBounds(sw, ne);
		}
	}
	
	// radius in meters converted to degrees of latitude (Earth circumference in meters)
	private double getLatRadius() {
		// For example, a 1000 m radius gives 360 * 1000 / 40075016.7 ≈ 0.00898 degrees.
		return 360.0 * (options.getRadius() / 4.007501668557849E07);
	} 
	
		
	private double getLngRadius() {
		// Dividing by the cosine of the center latitude widens the span because meridians
		// converge; at latitude 60, cos is 0.5, so 0.00898 becomes 0.01797 degrees.
		return getLatRadius()/Math.cos(Math.toRadians(options.getCenter().getLatitude()));
	}

	@Override
	public boolean pointInObject(Point point, LatLng latlng) {
		if((point == null && latlng == null) || options.getCenter() == null)
			return false;

		// When only a pixel is given, it is converted through the projection of the owning layer's
		// map view.
		if(latlng == null) {
			MapView mapView = layer.getMapView();
			latlng = mapView.getProjection().fromViewPixel(point);
		}
		
		double distance = GeometryUtils.getLength(latlng, options.getCenter());
		// The comparison is strict, so a point exactly at the radius counts as outside.
		if(distance < options.getRadius())
			return true;
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		
		if(this == obj) {
			return true;
		} else if(!Circle.class.equals(obj.getClass())) {
			return false;
		} else if(((Circle)obj).zIndex == zIndex) {
			CircleOptions other = ((Circle)obj).options;
			if(other == null && options == null) {
				return true;
			} else if(other == null || options == null) {
				return false;
			} else {
				// Two null centers count as equal, but a null center against a set one does not.
				if(other.getCenter() != null && options.getCenter() != null) {
					if(!other.getCenter().equals(options.getCenter()))
						return false;
				} else if(other.getCenter() != null || options.getCenter() != null) {
					return false;
				}
				if(other.getRadius() != options.getRadius())
					return false;
				if(other.getFillColor() != options.getFillColor())
					return false;
				if(other.getStrokeColor() != options.getStrokeColor())
					return false;
				if(other.getStrokeWidth() != options.getStrokeWidth())
					return false;
				if(other.isVisible() != options.isVisible())
					return false;
				return true;
			}
		} else {
			return false;
		}
	}

}
