package com.jalrolix.maps.services;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.v3.services.ServiceStatus;

import java.util.ArrayList;

/**
 * The result of a routing request: its status and, when the status is OK, the route
 */
public class RoutingServiceResult {
    private ServiceStatus status = ServiceStatus.UNKNOWN_ERROR;
    private Integer algo = null;
    private double length = 0;
    private ArrayList<LatLng> path = null;
    private ArrayList<RoutingDirection> directions = null;
    private ArrayList<LatLng> waypoints = null;

    public RoutingServiceResult() {
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }

    /**
     * @param status the status code of the server; an unknown code gives UNKNOWN_ERROR
     */
    public void setStatus(int status) {
        this.status = ServiceStatus.toStatus(status);
    }

    public ServiceStatus getStatus() {
        return status;
    }

    public void setAlgo(Integer algo) {
        this.algo = algo;
    }

    /**
     * @return the algorithm the server used (2 is OSRM), or null if it did not tell
     */
    public Integer getAlgo() {
        return algo;
    }

    public void setLength(double length) {
        this.length = length;
    }

    /**
     * @return the length of the route, as given by the server
     */
    public double getLength() {
        return length;
    }

    public void setPath(ArrayList<LatLng> path) {
        this.path = path;
    }

    /**
     * @return the points of the route, from the start to the end
     */
    public ArrayList<LatLng> getPath() {
        return path;
    }

    public void setDirections(ArrayList<RoutingDirection> directions) {
        this.directions = directions;
    }

    public ArrayList<RoutingDirection> getDirections() {
        return directions;
    }

    public void setWaypoints(ArrayList<LatLng> waypoints) {
        this.waypoints = waypoints;
    }

    /**
     * @return the points the route passes through between the start and the end
     */
    public ArrayList<LatLng> getWaypoints() {
        return waypoints;
    }

    /**
     * Make the result ready for the caller: a result whose status is not OK carries no route, and
     * the lists are never null.
     */
    public void _standardizeResult() {
        if (status != ServiceStatus.OK) {
            length = 0;
            path = null;
            directions = null;
            waypoints = null;
        }
        if (path == null) path = new ArrayList<LatLng>();
        if (directions == null) directions = new ArrayList<RoutingDirection>();
        if (waypoints == null) waypoints = new ArrayList<LatLng>();
    }
}
