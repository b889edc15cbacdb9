package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.VectorLayer;
import com.jalrolix.maps.util.GeometryUtils;
import com.jalrolix.maps.util.MapConfig;

import java.util.ArrayList;

/**
 * Open path through its points, reduced per zoom level like Polygon.
 */
public class Polyline extends MapObject {
	protected static final String POLYLINE_OBJECT_ID = "L";
	protected static int zCounterPolylineObject = 0;
	
	private PolylineOptions options = null;
	private ArrayList<LatLng> mReducePath = null;
	private int mCurrentZoomLevel = -1; // -1 means no reduced path is cached
	
	/**
	 * The polyline keeps a clone of opts, and null gives default options.
	 */
	public Polyline(PolylineOptions opts) {
		if(opts != null) {
			options = opts.clone();
		} else {
			options = new PolylineOptions();
		}
		zIndex = options.getZIndex();
		zCounter--;
		mId = POLYLINE_OBJECT_ID + zCounterPolylineObject;
		zCounterPolylineObject++;
		
		updateBoundary();
	}
	
	@Override
	public void destroy() {
		options = null;
		mReducePath = null;
		super.destroy();
	}
	
	/**
	 * Appends to the existing points, as Polygon.setPoints does.
	 */
	public void setPoints(ArrayList<LatLng> points) {
		options.addAll(points);
		updateBoundary();
	}
	
	public ArrayList<LatLng> getPoints() {
		return options.getPoints();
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
	
	public void setVisible(boolean visible) {
		options.visible(visible);
	}
	
	public boolean isVisible() {
		return options.isVisible();
	}
	
	public void setRoundCorner(boolean isRoundCorner) {
		options.roundCorner(isRoundCorner);
	}
	
	public boolean getRoundCorner() {
		return options.getRoundCorner();
	}
	
	/**
	 * Length of the path in metres.
	 */
	public double getLength() {
		return GeometryUtils.getLength(options.getPoints(), false);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, Projection proj, LatLngBounds mapViewBoundary) {
		if(!options.isVisible() || mBoundary.isEmpty() || !mapViewBoundary.intersects(mBoundary))
			return;
		
		// The reduced path is cached per zoom level; updateBoundary drops it when the points change.
		if(mCurrentZoomLevel != mapView.getZoom() || mReducePath == null) {
			mCurrentZoomLevel = mapView.getZoom();
			mReducePath = GeometryUtils.reducePath(options.getPoints(), mCurrentZoomLevel);
		}
		if(mReducePath == null || mReducePath.size() < 2)
			return;
		
		Path path = new Path();
		Point pt = proj.toViewPixel(mReducePath.get(0));
		path.moveTo(pt.x, pt.y);
		for(int i = 1; i < mReducePath.size(); i++) {
			pt = proj.toViewPixel(mReducePath.get(i));
			path.lineTo(pt.x, pt.y);
		}
		
		// The paints are static and shared with other objects, so color and width are set on every draw.
		Paint paint = options.getRoundCorner() ? VectorLayer.mRoundBorderPaint : VectorLayer.mBorderPaint;
		paint.setColor(options.getStrokeColor());
		paint.setStrokeWidth(options.getStrokeWidth());
		canvas.drawPath(path, paint);
	}
	
	private void updateBoundary() {
		mCurrentZoomLevel = -1;
		mReducePath = null;
		mBoundary = new LatLngBounds();
		for(LatLng point : options.getPoints()) {
			mBoundary.extend(point);
		}
	}
	
	/**
	 * True when the point lies within MapConfig.POLYLINE_TOLERANCE screen pixels of the drawn line
	 * (of its edge, for a wide line). A geographic point alone is projected through the map of the
	 * layer, so the polyline must be on a layer of a MapView.
	 */
	@Override
	public boolean pointInObject(Point point, LatLng latlng) {
		if(point == null && latlng == null)
			return false;
		
		Projection proj = layer.getMapView().getProjection();
		if(point == null)
			point = proj.toViewPixel(latlng);
		
		ArrayList<LatLng> points = (mReducePath != null) ? mReducePath : options.getPoints();
		double tolerance = MapConfig.POLYLINE_TOLERANCE + options.getStrokeWidth() / 2;
		Point start = null;
		for(LatLng latLng : points) {
			Point end = proj.toViewPixel(latLng);
			if(start != null && distanceToSegment(point, start, end) <= tolerance)
				return true;
			start = end;
		}
		return false;
	}
	
	/**
	 * Distance in pixels from p to the segment a-b.
	 */
	private static double distanceToSegment(Point p, Point a, Point b) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double lengthSquared = dx * dx + dy * dy;
		double t = 0;
		if(lengthSquared > 0)
			t = Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared));
		return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
	}
}
