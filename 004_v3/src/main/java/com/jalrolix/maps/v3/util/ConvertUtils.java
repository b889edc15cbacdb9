package com.jalrolix.maps.v3.util;

import com.jalrolix.vtmsdk.geometry.LatLng;

public class ConvertUtils {
		
	/**
	 * Chuyển từ kinh tuyến vĩ tuyến sang mét.
	 * */
	public static LatLng degrees2meters(double latitude, double longitude)
	{
		// Spherical Mercator on radius 6378137 m. 111319.49079327358 is that radius times pi/180,
		// so 1 degree of longitude gives 111319.49 m.
		double x = 111319.49079327358 * longitude;
		// Latitude 0 gives log(tan(45 degrees)) = 0. At plus or minus 90 degrees the tangent
		// diverges and the result is not finite.
		double y = 6378137.0 * Math.log(Math.tan(Math.PI / 180 * (45 + latitude / 2)));
		// Northing goes in the latitude slot and easting in the longitude slot.
		return new LatLng(y, x);
	}

	/**
	 * Chuyển từ mét sang kinh tuyến, vĩ tuyến.
	 * */
	public static LatLng meters2degrees(double x, double y)
	{
	    double longitude = x / 111319.49079327358;
	    double latitude = (Math.atan(Math.pow(Math.E, y / 6378137.0)) / (Math.PI / 180) - 45) * 2;
	    return new LatLng(latitude, longitude);
	}
	
	/**
	 * Chuyển đổi latitude từ kinh tuyến vĩ tuyến sang mét.
	 * */
	public static double convertLatitude(double latitude)
	{
		double ret = latitude;
		/** convert latitude to meters */
		ret = 6378137.0 * Math.log(Math.tan(Math.PI / 360 * (90 + latitude)));
		return ret;
	}

	/**
	 * Chuyển đổi longitude từ kinh tuyến vĩ tuyến sang mét.
	 * */
	public static double convertLongitude(double longitude)
	{
		double ret = longitude;
		/** convert longitude to meters */
		ret = 111319.49079327358 * longitude;
		return ret;
	}

	/**Ngược lại với convertLatitude(), chuyển đổi latitude từ mét sang kinh tuyến vĩ tuyến.
	 * @see ConvertUtils#convertLatitude(double)
	 * */
	public static double revertLatitude(double latitude)
	{
		double ret = latitude;
		/** convert meters to latitude */
		ret = (Math.atan(Math.pow(Math.E, latitude / 6378137.0)) / (Math.PI / 180) - 45) * 2;
		return ret;
	}

	/**Ngược lại với convertLongitude(), chuyển đổi longitude từ mét sang kinh tuyến vĩ tuyến.
	 * @see ConvertUtils#convertLongitude(double)
	 * */
	public static double revertLongitude(double longitude)
	{
		double ret = longitude;
		/** convert meters to longitude */
		ret = longitude / 111319.49079327358;
		return ret;
	}
}
