package com.jalrolix.maps.v3.util;

import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;

public class MapUtils {

	/**
	 * Decodes points as com.jalrolix.maps.util.MapUtils.decodePoints does, in the vector SDK's
	 * LatLng, keeping their order; an empty string gives null there and here.
	 * */
	public static ArrayList<LatLng> decodePoints(String encodedString, int encryptedType)
	{
		ArrayList<com.jalrolix.maps.base.LatLng> points =
				com.jalrolix.maps.util.MapUtils.decodePoints(encodedString, encryptedType);
		if (points == null)
			return null;
		ArrayList<LatLng> ret = new ArrayList<LatLng>();
		for (com.jalrolix.maps.base.LatLng pt : points)
			ret.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
		return ret;
	}
}
