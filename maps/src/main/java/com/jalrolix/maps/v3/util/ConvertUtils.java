package com.jalrolix.maps.v3.util;

import com.jalrolix.maps.util.MapConfig;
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
		double y = MapConfig.MapConstants.EARTH_RADIUS * Math.log(Math.tan(Math.PI / 180 * (45 + latitude / 2)));
		// Northing goes in the latitude slot and easting in the longitude slot.
		return new LatLng(y, x);
	}

	/**
	 * Chuyển từ mét sang kinh tuyến, vĩ tuyến.
	 * */
	public static LatLng meters2degrees(double x, double y)
	{
	    double longitude = x / 111319.49079327358;
	    double latitude = (Math.atan(Math.pow(Math.E, y / MapConfig.MapConstants.EARTH_RADIUS)) / (Math.PI / 180) - 45) * 2;
	    return new LatLng(latitude, longitude);
	}
	
	/**
	 * Chuyển đổi latitude từ kinh tuyến vĩ tuyến sang mét.
	 * */
	public static double convertLatitude(double latitude)
	{
		/** convert latitude to meters */
		return MapConfig.MapConstants.EARTH_RADIUS * Math.log(Math.tan(Math.PI / 360 * (90 + latitude)));
	}

	/**
	 * Chuyển đổi longitude từ kinh tuyến vĩ tuyến sang mét.
	 * */
	public static double convertLongitude(double longitude)
	{
		/** convert longitude to meters */
		return 111319.49079327358 * longitude;
	}

	/**Ngược lại với convertLatitude(), chuyển đổi latitude từ mét sang kinh tuyến vĩ tuyến.
	 * @see ConvertUtils#convertLatitude(double)
	 * */
	public static double revertLatitude(double latitude)
	{
		/** convert meters to latitude */
		return (Math.atan(Math.pow(Math.E, latitude / MapConfig.MapConstants.EARTH_RADIUS)) / (Math.PI / 180) - 45) * 2;
	}

	/**Ngược lại với convertLongitude(), chuyển đổi longitude từ mét sang kinh tuyến vĩ tuyến.
	 * @see ConvertUtils#convertLongitude(double)
	 * */
	public static double revertLongitude(double longitude)
	{
		/** convert meters to longitude */
		return longitude / 111319.49079327358;
	}
}
