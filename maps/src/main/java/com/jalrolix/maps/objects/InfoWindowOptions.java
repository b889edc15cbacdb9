package com.jalrolix.maps.objects;

import android.graphics.Point;

import com.jalrolix.maps.base.LatLng;

/**
 * Options of an InfoWindow: a title, a snippet under it, and the position the callout points at.
 * Setters return this, so calls can be chained.
 */
public class InfoWindowOptions {
	private String title = null;
	private String snippet = null;
	private LatLng position = null;
	private Point anchor = null; // pixel offset from the position to the callout tip; null means none
	private int zIndex = MapObject.DEFAULT_ZINDEX;
	
	public InfoWindowOptions(String title, LatLng position)
	{
		this.title = title;
		this.position = position;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public LatLng getPosition()
	{
		return position;
	}
	
	/**
	 * Text under the title. Lines break at "\n" or &lt;br&gt;, and &lt;a href="link"&gt;text&lt;/a&gt;
	 * shows text as a hyperlink (see InfoBoxLayer.OnHyperlinkListener).
	 */
	public InfoWindowOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}
	
	public String getSnippet()
	{
		return snippet;
	}
	
	/**
	 * Pixel offset from the position to the callout tip, e.g. (0,-60) puts the tip on the top of a
	 * 60 px high marker icon.
	 */
	public InfoWindowOptions anchor(Point anchor)
	{
		this.anchor = anchor;
		return this;
	}
	
	public Point getAnchor()
	{
		return anchor;
	}
	
	public InfoWindowOptions zIndex(int zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}
	
	public int getZIndex()
	{
		return zIndex;
	}
}
