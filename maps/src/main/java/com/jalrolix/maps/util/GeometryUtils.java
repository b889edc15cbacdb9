package com.jalrolix.maps.util;

import java.util.ArrayList;

import com.jalrolix.maps.base.LatLng;

/**
 * Cac phep tinh hinh hoc tren toa do EPSG:4326: do dai, dien tich tren mat cau ban kinh 6378137 m,
 * rut gon duong theo muc zoom va kiem tra diem trong da giac.
 */
public final class GeometryUtils {

	private static final double EARTH_RADIUS = MapConfig.MapConstants.EARTH_RADIUS;

	/** Khoang cach theo cung tron lon giua hai diem, tinh bang met */
	public static double getLength(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.getLatitude());
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Do dai duong gap khuc (met); closed = true cong them doan tu diem cuoi ve diem dau */
	public static double getLength(ArrayList<LatLng> path, boolean closed) {
		if (path == null || path.size() < 2) {
			return 0;
		}
		double length = 0;
		for (int i = 1; i < path.size(); i++) {
			length += getLength(path.get(i - 1), path.get(i));
		}
		if (closed) {
			length += getLength(path.get(path.size() - 1), path.get(0));
		}
		return length;
	}

	/** Dien tich da giac tren mat cau (met vuong) */
	public static double computeArea(ArrayList<LatLng> path) {
		if (path == null || path.size() < 3) {
			return 0;
		}
		double sum = 0;
		LatLng prev = path.get(path.size() - 1);
		for (LatLng pt : path) {
			sum += Math.toRadians(pt.getLongitude() - prev.getLongitude())
					* (2 + Math.sin(Math.toRadians(prev.getLatitude())) + Math.sin(Math.toRadians(pt.getLatitude())));
			prev = pt;
		}
		return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
	}

	/**
	 * Rut gon duong (Douglas-Peucker) voi sai so mot diem anh o muc zoom da cho. Luon tra ve danh
	 * sach moi.
	 */
	public static ArrayList<LatLng> reducePath(ArrayList<LatLng> points, int zoomLevel) {
		ArrayList<LatLng> result = new ArrayList<LatLng>();
		if (points == null || points.isEmpty()) {
			return result;
		}
		double tolerance = MapConfig.RESOLUTIONS[zoomLevel];
		if (MapConfig.MAP_SRS_ID != MapConfig.SRSType.SRS_4326) {
			// met tren mot diem anh -> do
			tolerance = tolerance * 180 / (Math.PI * EARTH_RADIUS);
		}
		boolean[] keep = new boolean[points.size()];
		keep[0] = true;
		keep[points.size() - 1] = true;
		reduce(points, 0, points.size() - 1, tolerance, keep);
		for (int i = 0; i < points.size(); i++) {
			if (keep[i]) {
				result.add(points.get(i));
			}
		}
		return result;
	}

	private static void reduce(ArrayList<LatLng> points, int first, int last, double tolerance, boolean[] keep) {
		if (last <= first + 1) {
			return;
		}
		double maxDistance = 0;
		int index = first;
		for (int i = first + 1; i < last; i++) {
			double d = distanceToSegment(points.get(i), points.get(first), points.get(last));
			if (d > maxDistance) {
				maxDistance = d;
				index = i;
			}
		}
		if (maxDistance > tolerance) {
			keep[index] = true;
			reduce(points, first, index, tolerance, keep);
			reduce(points, index, last, tolerance, keep);
		}
	}

	/** Khoang cach (do) tu p den doan ab tren mat phang kinh do / vi do */
	private static double distanceToSegment(LatLng p, LatLng a, LatLng b) {
		double dx = b.getLongitude() - a.getLongitude();
		double dy = b.getLatitude() - a.getLatitude();
		double t = 0;
		if (dx != 0 || dy != 0) {
			t = ((p.getLongitude() - a.getLongitude()) * dx + (p.getLatitude() - a.getLatitude()) * dy) / (dx * dx + dy * dy);
			t = Math.max(0, Math.min(1, t));
		}
		return Math.hypot(p.getLongitude() - a.getLongitude() - t * dx, p.getLatitude() - a.getLatitude() - t * dy);
	}

	/** Kiem tra diem p nam trong da giac (thuat toan tia) */
	public static boolean pointInPolygon(LatLng p, ArrayList<LatLng> polygon) {
		if (p == null || polygon == null || polygon.size() < 3) {
			return false;
		}
		boolean inside = false;
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
			LatLng a = polygon.get(i);
			LatLng b = polygon.get(j);
			if ((a.getLatitude() > p.getLatitude()) != (b.getLatitude() > p.getLatitude())
					&& p.getLongitude() < (b.getLongitude() - a.getLongitude()) * (p.getLatitude() - a.getLatitude())
							/ (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
				inside = !inside;
			}
		}
		return inside;
	}
}
