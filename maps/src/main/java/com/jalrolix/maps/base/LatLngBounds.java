package com.jalrolix.maps.base;

/**
 * Hinh chu nhat bao quanh tao boi goc Tay Nam va goc Dong Bac. Hop tao khong co diem la hop rong,
 * duoc mo rong dan bang extend va union.
 */
public class LatLngBounds {

	private LatLng southWest = null;
	private LatLng northEast = null;

	/** Hop rong */
	public LatLngBounds() {
	}

	/** Hop chua hai goc; hai goc duoc sap lai thanh nho nhat / lon nhat. */
	public LatLngBounds(LatLng southWest, LatLng northEast) {
		extend(southWest);
		extend(northEast);
	}

	public boolean isEmpty() {
		return southWest == null;
	}

	/** Ban sao goc Tay Nam, null khi hop rong */
	public LatLng getSouthWest() {
		return isEmpty() ? null : southWest.clone();
	}

	/** Ban sao goc Dong Bac, null khi hop rong */
	public LatLng getNorthEast() {
		return isEmpty() ? null : northEast.clone();
	}

	/** Diem giua moi, null khi hop rong */
	public LatLng getCenter() {
		if (isEmpty()) {
			return null;
		}
		return new LatLng((southWest.getLatitude() + northEast.getLatitude()) / 2,
				(southWest.getLongitude() + northEast.getLongitude()) / 2);
	}

	/** Mo rong hop de chua diem pt */
	public LatLngBounds extend(LatLng pt) {
		if (pt == null) {
			return this;
		}
		if (isEmpty()) {
			southWest = pt.clone();
			northEast = pt.clone();
		} else {
			southWest = new LatLng(Math.min(southWest.getLatitude(), pt.getLatitude()),
					Math.min(southWest.getLongitude(), pt.getLongitude()));
			northEast = new LatLng(Math.max(northEast.getLatitude(), pt.getLatitude()),
					Math.max(northEast.getLongitude(), pt.getLongitude()));
		}
		return this;
	}

	/** Mo rong hop de chua hop other (null hoac rong thi khong doi) */
	public LatLngBounds union(LatLngBounds other) {
		if (other != null && !other.isEmpty()) {
			extend(other.southWest);
			extend(other.northEast);
		}
		return this;
	}

	public boolean contains(LatLng pt) {
		return !isEmpty() && pt != null
				&& pt.getLatitude() >= southWest.getLatitude() && pt.getLatitude() <= northEast.getLatitude()
				&& pt.getLongitude() >= southWest.getLongitude() && pt.getLongitude() <= northEast.getLongitude();
	}

	public boolean intersects(LatLngBounds other) {
		return !isEmpty() && other != null && !other.isEmpty()
				&& other.southWest.getLatitude() <= northEast.getLatitude()
				&& other.northEast.getLatitude() >= southWest.getLatitude()
				&& other.southWest.getLongitude() <= northEast.getLongitude()
				&& other.northEast.getLongitude() >= southWest.getLongitude();
	}

	/** Chieu rong theo kinh do */
	public double width() {
		return isEmpty() ? 0 : northEast.getLongitude() - southWest.getLongitude();
	}

	/** Chieu cao theo vi do */
	public double height() {
		return isEmpty() ? 0 : northEast.getLatitude() - southWest.getLatitude();
	}

	/** Gia tri cua hop tren URL: hai goc Tay Nam;Dong Bac */
	public String toUrlValue() {
		return southWest.toUrlValue() + ";" + northEast.toUrlValue();
	}

	/** BBOX cua WMS 1.1.1 (minx,miny,maxx,maxy) cho hop da o he toa do srsId cua ban do */
	public String toWMSUrlValue(int srsId) {
		return toWMSUrlValue(southWest.getLatitude(), southWest.getLongitude(), height(), width(), srsId);
	}

	/** BBOX cua WMS 1.1.1 tu goc Tay Nam va kich thuoc, tinh theo he toa do srsId cua ban do */
	public static String toWMSUrlValue(double startLat, double startLng, double widthLat, double widthLng, int srsId) {
		return LatLng.format(startLng) + "," + LatLng.format(startLat) + ","
				+ LatLng.format(startLng + widthLng) + "," + LatLng.format(startLat + widthLat);
	}

	@Override
	public String toString() {
		return "LatLngBounds(" + southWest + ", " + northEast + ")";
	}
}
