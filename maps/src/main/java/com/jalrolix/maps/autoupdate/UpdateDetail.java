/*
 * Holds one cache-deletion region: a layer name, a zoom range defaulting to 0–19, and four
 * boundary strings turned into LatLngBounds on demand.
 */
package com.jalrolix.maps.autoupdate;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;

public class UpdateDetail {
	
	private String layerName;
	private int maxZoom = 19;
	private int minZoom = 0;
	private String[] boundary;
	
	public UpdateDetail() {
	}
	
	public String getLayerName() {
		return layerName;
	}
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}
	public int getMaxZoom() {
		return maxZoom;
	}
	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
	public int getMinZoom() {
		return minZoom;
	}
	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}
	public String[] getBoundaryStr() {
		return boundary;
	}
	/**
	 * Southwest is built from parts 1 and 0, northeast from parts 3 and 2, the odd index passed
	 * first; fewer than four parts or a non-number throws.
	 */
	public LatLngBounds getBoundary() {
		LatLng southwest = new LatLng(Double.parseDouble(boundary[1]), Double.parseDouble(boundary[0]));
		LatLng northeast = new LatLng(Double.parseDouble(boundary[3]), Double.parseDouble(boundary[2]));
		return new LatLngBounds(southwest, northeast);
	}

	public void setBoundary(String[] boundary) {
		this.boundary = boundary;
	}
	
}
