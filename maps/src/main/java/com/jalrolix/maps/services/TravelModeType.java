package com.jalrolix.maps.services;

import com.jalrolix.maps.util.MapConfig;

/**
 * The means of travel of a route (the "tt" parameter)
 */
public enum TravelModeType {
    WALKING(MapConfig.TravelMode.WALKING),
    MOTOR(MapConfig.TravelMode.MOTOR),
    CAR(MapConfig.TravelMode.CAR),
    LORRY(MapConfig.TravelMode.LORRY);

    private int travelMode = 0;

    TravelModeType(int travelMode) {
        this.travelMode = travelMode;
    }

    public int toInt() {
        return travelMode;
    }
}
