/*
 * Abstract base for objects that a map layer holds and draws. Each instance gets a string id from
 * a static counter shared by all subclasses. Each also has a z-index and a bounding box that
 * subclasses fill in. The layer field ties the object to one layer, and z-index changes go through
 * that layer.
 */
package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.MapLayer;

/**
 * 
 * Abstract map object can be added to a layer. 
 * Class include basic object implementation such as: draw, getBoundary, destroy ...
 *
 */

public abstract  class  MapObject
{
	public static int STROKE_COLOR_DEFAULT = Color.argb(255, 0, 0, 255);
	public static float STROKE_WIDTH_DEFAULT = 1;
	public static int FILL_COLOR_DEFAULT = Color.argb(80, 0, 0, 255);
	public static final int DEFAULT_ZINDEX = 0;
	
	protected MapLayer<? extends MapObject> layer = null; // Layer which contain this object
	
	protected int zIndex = 0; //default is 0;
	protected LatLngBounds mBoundary = null; // rectangle surround this object
	protected String mId = null;
	protected static long zCounter = 0;
	protected static String MAP_OBJECT_ID = "O";
	
	public MapObject()
	{
		this.zIndex = 0;
		// The first object built gets id "O0" and the counter becomes 1. Polygon and Marker
		// decrement the counter again and set their own prefixed ids.
		this.mId = MAP_OBJECT_ID + zCounter;
		zCounter++;
	}
	public String getId()
	{
		return this.mId;
	}
	
	public void destroy()
	{
		mBoundary = null;
		layer = null;
	}
	
	public final LatLngBounds getBoundary()
	{
		return mBoundary;
	}
	
	abstract public void draw(Canvas context, MapView mapView, Projection proj, LatLngBounds mapViewBoundary);
	
	public MapLayer<? extends MapObject> getLayer()
	{
		return this.layer;
	}
	
	public void setLayer(MapLayer<? extends MapObject> parentLayer)
	{
		// Asks the old layer to drop this object before pointing at the new one.
		if(this.layer != null)
		{
			remove(); // remove from previous layer
		}
		this.layer = parentLayer;
	}
	
	public int getZIndex()
	{
		return zIndex;
	}
	
	public void setZIndex(int newZIndex)
	{	
		if((zIndex != newZIndex) && (this.layer != null))
		{
			MapLayer<MapObject> parentLayer = (MapLayer<MapObject>) layer;
			// The object is taken out and added back only after the new z-index is set, so the
			// layer receives it with the new value.
			parentLayer.remove(this, false);
			zIndex = newZIndex;
			parentLayer.add(this);
		}
		else
		{
			zIndex = newZIndex;
		}
	}
	
	public boolean remove()
	{
		if(this.layer == null)
		{
			return false;
		}
		
		return ((MapLayer<MapObject>) layer).remove(this, false);
	}
	
	abstract public boolean pointInObject(Point scPoint, LatLng mapPoint);
}
