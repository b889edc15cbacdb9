package com.jalrolix.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrolix.maps.util.MapConfig;

/**
 * Tuy chon cua MapView: kieu ban do, cac control, cac cu chi va tu dong cap nhat du lieu. Mac dinh
 * cac cu chi duoc bat, cac control va tu dong cap nhat bi tat.
 */
public class MapOptions {

	private int mapType = MapConfig.MAP_TYPE_DEFAULT;
	private boolean zoomControlEnabled = false;
	private boolean mapTypeControlEnabled = false;
	private boolean gpsControlEnabled = false;
	private boolean scaleControlEnabled = false;
	private boolean zoomGesturesEnabled = true;
	private boolean panGesturesEnabled = true;
	private boolean autoUpdateEnabled = false;
	private boolean showUpdateControl = false;

	/**
	 * Doc tuy chon tu cac thuoc tinh XML trong namespace MapConfig.NAME_SPACE. Thuoc tinh nao khong
	 * co thi giu gia tri mac dinh.
	 */
	public static MapOptions createFromAttributes(Context context, AttributeSet attrs) {
		MapOptions options = new MapOptions();
		String ns = MapConfig.NAME_SPACE;
		// 1: admin map, 0: road map
		options.mapType("Admin".equalsIgnoreCase(attrs.getAttributeValue(ns, "mapType"))
				? MapConfig.MapType.ADMIN : MapConfig.MapType.TRANSPORT);
		options.zoomControlEnabled(attrs.getAttributeBooleanValue(ns, "zoomControlEnabled", options.zoomControlEnabled));
		options.mapTypeControlEnabled(attrs.getAttributeBooleanValue(ns, "mapTypeControlEnabled", options.mapTypeControlEnabled));
		options.gpsControlEnabled(attrs.getAttributeBooleanValue(ns, "gpsControlEnabled", options.gpsControlEnabled));
		options.zoomGesturesEnabled(attrs.getAttributeBooleanValue(ns, "zoomGesturesEnabled", options.zoomGesturesEnabled));
		options.panGesturesEnabled(attrs.getAttributeBooleanValue(ns, "panGesturesEnabled", options.panGesturesEnabled));
		options.scaleControlEnabled(attrs.getAttributeBooleanValue(ns, "scaleControlEnabled", options.scaleControlEnabled));
		options.autoUpdateEnabled(attrs.getAttributeBooleanValue(ns, "autoUpdateEnabled", options.autoUpdateEnabled));
		options.showUpdateControl(attrs.getAttributeBooleanValue(ns, "showUpdateControl", options.showUpdateControl));
		return options;
	}

	public MapOptions mapType(int mapType) {
		this.mapType = mapType;
		return this;
	}

	public int getMapType() {
		return mapType;
	}

	public MapOptions zoomControlEnabled(boolean enabled) {
		zoomControlEnabled = enabled;
		return this;
	}

	public boolean getZoomControlEnabled() {
		return zoomControlEnabled;
	}

	public MapOptions mapTypeControlEnabled(boolean enabled) {
		mapTypeControlEnabled = enabled;
		return this;
	}

	public boolean getMapTypeControlEnabled() {
		return mapTypeControlEnabled;
	}

	public MapOptions gpsControlEnabled(boolean enabled) {
		gpsControlEnabled = enabled;
		return this;
	}

	public boolean getGPSControlEnabled() {
		return gpsControlEnabled;
	}

	public MapOptions scaleControlEnabled(boolean enabled) {
		scaleControlEnabled = enabled;
		return this;
	}

	public boolean getScaleControlEnabled() {
		return scaleControlEnabled;
	}

	public MapOptions zoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		return this;
	}

	public boolean getZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}

	public MapOptions panGesturesEnabled(boolean enabled) {
		panGesturesEnabled = enabled;
		return this;
	}

	public boolean getPanGesturesEnabled() {
		return panGesturesEnabled;
	}

	/** Bat/tat dong thoi cu chi zoom va cu chi di chuyen */
	public MapOptions allGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		panGesturesEnabled = enabled;
		return this;
	}

	/** Tu dong cap nhat du lieu ban do da luu (AutoUpdate) 5 giay sau khi tao MapView */
	public MapOptions autoUpdateEnabled(boolean enabled) {
		autoUpdateEnabled = enabled;
		return this;
	}

	public boolean getAutoUpdateEnabled() {
		return autoUpdateEnabled;
	}

	/** Hien control bao tien trinh tu dong cap nhat */
	public MapOptions showUpdateControl(boolean show) {
		showUpdateControl = show;
		return this;
	}

	public boolean getShowUpdateControl() {
		return showUpdateControl;
	}
}
