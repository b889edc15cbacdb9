package com.jalrolix.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.MapConfig;

/**
 * Chuyen doi giua diem anh tren MapView va toa do (EPSG:4326) tai mot thoi diem co dinh: tam, khung
 * nhin, muc zoom va ti le zoom cua ban do duoc chep lai khi tao.
 * Cac ham "Original" bo qua ti le zoom (scaleMap = 1), tuc la o muc zoom nguyen.
 */
public class Projection {

	/** Tam ban do, theo he toa do MAP_SRS_ID */
	private final LatLng center;
	private final Rect rectView;
	private final int zoomLevel;
	private final float scaleMap;

	public Projection(LatLng center, Rect rectView, int zoomLevel, float scaleMap) {
		this.center = center.clone().transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);
		this.rectView = new Rect(rectView);
		this.zoomLevel = zoomLevel;
		this.scaleMap = scaleMap;
	}

	/** So diem anh tren mot don vi ban do voi ti le scale */
	private double pixelsPerUnit(float scale) {
		return AppInfo.getMapScreenScale() * scale / MapConfig.RESOLUTIONS[zoomLevel];
	}

	public Point toViewPixel(LatLng pt) {
		return toViewPixel(pt, new Point());
	}

	public Point toViewPixel(LatLng pt, Point out) {
		LatLng p = pt.clone().transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);
		double ppu = pixelsPerUnit(scaleMap);
		out.x = (int) Math.round(rectView.width() / 2d + (p.getLongitude() - center.getLongitude()) * ppu);
		out.y = (int) Math.round(rectView.height() / 2d - (p.getLatitude() - center.getLatitude()) * ppu);
		return out;
	}

	private LatLng fromViewPixel(double x, double y, float scale) {
		double ppu = pixelsPerUnit(scale);
		return new LatLng(center.getLatitude() - (y - rectView.height() / 2d) / ppu,
				center.getLongitude() + (x - rectView.width() / 2d) / ppu)
				.transform(MapConfig.MAP_SRS_ID, MapConfig.SRSType.SRS_4326);
	}

	public LatLng fromViewPixel(Point pt) {
		return fromViewPixel(pt.x, pt.y, scaleMap);
	}

	public LatLng fromViewPixel(int x, int y) {
		return fromViewPixel(x, y, scaleMap);
	}

	public LatLng fromOriginalViewPixel(Point pt) {
		return fromViewPixel(pt.x, pt.y, 1.0f);
	}

	public LatLng fromOriginalViewPixel(int x, int y) {
		return fromViewPixel(x, y, 1.0f);
	}

	/** Vung nhin thay: tu goc duoi trai den goc tren phai cua khung nhin */
	public LatLngBounds getViewBoundary() {
		return new LatLngBounds(fromViewPixel(0, rectView.height()), fromViewPixel(rectView.width(), 0));
	}

	public LatLngBounds getOriginalViewBoundary() {
		return new LatLngBounds(fromOriginalViewPixel(0, rectView.height()),
				fromOriginalViewPixel(rectView.width(), 0));
	}
}
