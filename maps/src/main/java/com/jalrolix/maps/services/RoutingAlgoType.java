package com.jalrolix.maps.services;

import com.jalrolix.maps.util.MapConfig;

/**
 * The routing algorithm asked of the routing server (the "at" parameter)
 */
public enum RoutingAlgoType {
    /**
     * OSRM; its path comes back as an OSRM polyline
     */
    OSRM(MapConfig.OSRM_ALGO);

    private int algoType = 0;

    RoutingAlgoType(int algoType) {
        this.algoType = algoType;
    }

    public int toInt() {
        return algoType;
    }
}
