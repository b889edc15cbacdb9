package com.jalrolix.maps.util;

import android.graphics.RectF;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;

/**
 * Mot o ban do trong luoi dang hien thi: bien cua o, URL anh WMS, muc zoom, vi tri ve tren man hinh
 * va chi so hang/cot trong luoi.
 */
public class MapTile {

	/** Bien cua o theo EPSG:4326 */
	private final LatLngBounds tileBoundary;
	private final String url;
	private final int zoomLevel;
	private RectF rect;
	private final int row;
	private final int column;
	private final int mapType;

	/**
	 * @param north, east, south, west bien cua o theo he toa do MAP_SRS_ID
	 * @param rect vi tri ve o tren man hinh
	 */
	public MapTile(double north, double east, double south, double west, String url, int zoomLevel,
			RectF rect, int row, int column, int mapType) {
		LatLng sw = new LatLng(south, west).transform(MapConfig.MAP_SRS_ID, MapConfig.SRSType.SRS_4326);
		LatLng ne = new LatLng(north, east).transform(MapConfig.MAP_SRS_ID, MapConfig.SRSType.SRS_4326);
		this.tileBoundary = new LatLngBounds(sw, ne);
		this.url = url;
		this.zoomLevel = zoomLevel;
		this.rect = rect;
		this.row = row;
		this.column = column;
		this.mapType = mapType;
	}

	public LatLngBounds getTileBoundary() {
		return tileBoundary;
	}

	public String getUrl() {
		return url;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMapType() {
		return mapType;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	/** Vi tri ve tren man hinh; tra ve chinh doi tuong dang dung de co the dich chuyen tai cho */
	public RectF getRect() {
		return rect;
	}

	public void setRect(RectF rect) {
		this.rect = rect;
	}
}
