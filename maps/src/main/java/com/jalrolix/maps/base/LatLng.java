package com.jalrolix.maps.base;

import java.math.BigDecimal;

import com.jalrolix.maps.util.MapConfig;

/**
 * Toa do mot diem (vi do, kinh do). Mac dinh la do (EPSG:4326); sau transform sang 900913 thi
 * longitude giu toa do x (easting) va latitude giu toa do y (northing), tinh bang met.
 */
public class LatLng implements Cloneable {

	/** Ban kinh Trai Dat cua phep chieu 900913 */
	private static final double EARTH_RADIUS = MapConfig.MapConstants.EARTH_RADIUS;
	/** Hai diem cach nhau it hon nguong nay (do) duoc coi la trung nhau */
	private static final double EQUAL_TOLERANCE = 1e-9;

	private double latitude;
	private double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Chuyen toa do tu he fromSrs sang he toSrs (4326 hoac 900913), thay doi chinh diem nay va tra
	 * ve no.
	 */
	public LatLng transform(int fromSrs, int toSrs) {
		if (fromSrs == toSrs) {
			return this;
		}
		if (fromSrs == MapConfig.SRSType.SRS_4326) {
			longitude = Math.toRadians(longitude) * EARTH_RADIUS;
			latitude = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
		} else {
			longitude = Math.toDegrees(longitude / EARTH_RADIUS);
			latitude = Math.toDegrees(2 * Math.atan(Math.exp(latitude / EARTH_RADIUS)) - Math.PI / 2);
		}
		return this;
	}

	/** Gia tri cua diem tren URL: "vido,kinhdo", hoac "kinhdo,vido" khi IS_LATLNG_CORD la false */
	public String toUrlValue() {
		if (MapConfig.IS_LATLNG_CORD) {
			return format(latitude) + "," + format(longitude);
		}
		return format(longitude) + "," + format(latitude);
	}

	/** So thap phan dang thuong, dau cham, khong co luy thua */
	static String format(double value) {
		return BigDecimal.valueOf(value).toPlainString();
	}

	@Override
	public LatLng clone() {
		return new LatLng(latitude, longitude);
	}

	/** Toa do di qua phep chieu va quay lai lech vai phan ty, nen so sanh co nguong. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) obj;
		return Math.abs(latitude - other.latitude) < EQUAL_TOLERANCE
				&& Math.abs(longitude - other.longitude) < EQUAL_TOLERANCE;
	}

	@Override
	public String toString() {
		return "LatLng(" + latitude + ", " + longitude + ")";
	}
}
