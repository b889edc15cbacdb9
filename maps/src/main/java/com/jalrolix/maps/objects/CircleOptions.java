/*
 * Holds a circle's drawing settings, starting from a null center, a zero radius, visible, and
 * MapObject's stroke, fill and z-index defaults. Setters store values as given, without checks.
 * clone gives a copy whose center comes from center.clone().
 */
package com.jalrolix.maps.objects;

import com.jalrolix.maps.base.LatLng;

/**
 * Options of a Circle: a center and a radius in metres. Setters return this, so calls can be chained.
 */
public class CircleOptions implements Cloneable {
	/**
	 * Stays null until center() is called, and clone then leaves the copy's center null too.
	 */
	private LatLng center = null;
	private double radius = 0; // metres
	private int strokeColor = MapObject.STROKE_COLOR_DEFAULT;
	private float strokeWidth = MapObject.STROKE_WIDTH_DEFAULT;
	private int fillColor = MapObject.FILL_COLOR_DEFAULT;
	private boolean visible = true;
	private int zIndex = MapObject.DEFAULT_ZINDEX;
	
	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}
	
	public LatLng getCenter() {
		return center;
	}
	
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}
	
	public double getRadius() {
		return radius;
	}
	
	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
	
	public int getStrokeColor() {
		return strokeColor;
	}
	
	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
	
	public int getFillColor() {
		return fillColor;
	}
	
	public CircleOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public CircleOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}
	
	public int getZIndex() {
		return zIndex;
	}
	
	/**
	 * Copies every field, the center too.
	 */
	@Override
	public CircleOptions clone() {
		try {
			// super.clone copies each field as it is, which is enough for the primitives; only the
			// center is replaced so two options don't share one LatLng.
			CircleOptions copy = (CircleOptions) super.clone();
			if(center != null) copy.center = center.clone();
			return copy;
		} catch(CloneNotSupportedException e) {
			// Can't be reached, as this class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
