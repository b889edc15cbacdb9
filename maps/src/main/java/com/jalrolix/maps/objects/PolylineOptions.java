package com.jalrolix.maps.objects;

import com.jalrolix.maps.base.LatLng;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Options of a Polyline: its points, in order, joined into an open path.
 * Setters return this, so calls can be chained.
 */
public class PolylineOptions implements Cloneable {
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	private int strokeColor = MapObject.STROKE_COLOR_DEFAULT;
	private float strokeWidth = MapObject.STROKE_WIDTH_DEFAULT;
	private boolean roundCorner = false;
	private boolean visible = true;
	private int zIndex = MapObject.DEFAULT_ZINDEX;
	
	/**
	 * Appends one point.
	 */
	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}
	
	/**
	 * Appends the points to those already there.
	 */
	public PolylineOptions addAll(Collection<LatLng> points) {
		this.points.addAll(points);
		return this;
	}
	
	/**
	 * The live list of points.
	 */
	public ArrayList<LatLng> getPoints() {
		return points;
	}
	
	public PolylineOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
	
	public int getStrokeColor() {
		return strokeColor;
	}
	
	public PolylineOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	/**
	 * Round corners draw the line with VectorLayer.mRoundBorderPaint.
	 */
	public PolylineOptions roundCorner(boolean roundCorner) {
		this.roundCorner = roundCorner;
		return this;
	}
	
	public boolean getRoundCorner() {
		return roundCorner;
	}
	
	public PolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}
	
	public int getZIndex() {
		return zIndex;
	}
	
	/**
	 * Copies every field; the list and its points are copied, so later edits of either side stay
	 * apart.
	 */
	@Override
	public PolylineOptions clone() {
		try {
			PolylineOptions copy = (PolylineOptions) super.clone();
			copy.points = new ArrayList<LatLng>(points.size());
			for(LatLng point : points) copy.points.add((point != null) ? point.clone() : null);
			return copy;
		} catch(CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
