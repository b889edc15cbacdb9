package com.jalrolix.maps.example;

import android.app.Activity;
import android.os.Bundle;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;

/** A map from the layout, centred on Hoan Kiem Lake, with a marker there. */
public class MainActivity extends Activity {
	MapView map;
	Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		map = findViewById(R.id.map);
		LatLng lake = new LatLng(21.0287, 105.8524);
		map.setCenter(lake);
		marker = map.addMarker(new MarkerOptions().position(lake).title("Hoan Kiem Lake"));
	}
}
