package com.jalrolix.maps.objects;

import com.jalrolix.maps.base.LatLng;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Options of a Polygon: its vertices, in order, without repeating the first one at the end.
 * Setters return this, so calls can be chained.
 */
public class PolygonOptions implements Cloneable {
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	private int strokeColor = MapObject.STROKE_COLOR_DEFAULT;
	private float strokeWidth = MapObject.STROKE_WIDTH_DEFAULT;
	private int fillColor = MapObject.FILL_COLOR_DEFAULT;
	private boolean roundCorner = false;
	private boolean visible = true;
	private int zIndex = MapObject.DEFAULT_ZINDEX;
	
	/**
	 * Appends one vertex.
	 */
	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}
	
	/**
	 * Appends the vertices to those already there.
	 */
	public PolygonOptions addAll(Collection<LatLng> points) {
		this.points.addAll(points);
		return this;
	}
	
	/**
	 * The live list of vertices.
	 */
	public ArrayList<LatLng> getPoints() {
		return points;
	}
	
	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
	
	public int getStrokeColor() {
		return strokeColor;
	}
	
	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
	
	public int getFillColor() {
		return fillColor;
	}
	
	/**
	 * Round corners draw the border with VectorLayer.mRoundBorderPaint.
	 */
	public PolygonOptions roundCorner(boolean roundCorner) {
		this.roundCorner = roundCorner;
		return this;
	}
	
	public boolean getRoundCorner() {
		return roundCorner;
	}
	
	public PolygonOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public PolygonOptions zIndex(int zIndex) {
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
	public PolygonOptions clone() {
		try {
			PolygonOptions copy = (PolygonOptions) super.clone();
			copy.points = new ArrayList<LatLng>(points.size());
			for(LatLng point : points) copy.points.add((point != null) ? point.clone() : null);
			return copy;
		} catch(CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
