package com.jalrolix.maps.services;

import com.jalrolix.maps.base.LatLng;

import java.util.ArrayList;

/**
 * The options of a routing request. By default the route goes by car through no waypoint, with
 * the directions and without alternative routes, and the server picks the algorithm and mode.
 */
public class RoutingOptions {
    private ArrayList<LatLng> waypoints = null;
    private RoutingAlgoType algoType = null;
    private String mode = null;
    private TravelModeType travelMode = TravelModeType.CAR;
    private boolean instruction = true;
    private boolean alternative = false;

    public RoutingOptions() {
    }

    /**
     * @param waypoints the points the route passes through, in order, between the start and the
     *                  end; null or empty for none
     */
    public void setWaypoints(ArrayList<LatLng> waypoints) {
        this.waypoints = waypoints;
    }

    public ArrayList<LatLng> getWaypoints() {
        return waypoints;
    }

    /**
     * @param algoType the algorithm, or null to let the server choose
     */
    public void setAlgoType(RoutingAlgoType algoType) {
        this.algoType = algoType;
    }

    public RoutingAlgoType getAlgoType() {
        return algoType;
    }

    /**
     * @param mode the routing mode sent as is, or null or empty to send none
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    /**
     * @param travelMode the means of travel; null is ignored, since the request always carries one
     */
    public void setTravelMode(TravelModeType travelMode) {
        if (travelMode == null) return;

        this.travelMode = travelMode;
    }

    public TravelModeType getTravelMode() {
        return travelMode;
    }

    /**
     * @param instruction true to ask for the directions of the route
     */
    public void setInstruction(boolean instruction) {
        this.instruction = instruction;
    }

    public boolean getInstruction() {
        return instruction;
    }

    /**
     * @param alternative true to ask for alternative routes
     */
    public void setAlternative(boolean alternative) {
        this.alternative = alternative;
    }

    public boolean getAlternative() {
        return alternative;
    }
}
