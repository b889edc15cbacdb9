package com.jalrolix.maps.v3.response;

import com.jalrolix.maps.v3.object.Location;

import java.util.List;

/**
 * Reply of forward geocoding and local search. Gson fills the fields from the JSON keys of the
 * same names; status is a ServiceStatus code.
 */
public class GetLocationsResponse {

    private int status;
    private List<Location> items;

    public int getStatus() {
        return status;
    }

    public List<Location> getItems() {
        return items;
    }
}
