/*
 * A mutable bean for one found place: the no-argument constructor leaves name, address and
 * location null, and each setter replaces one field, with the point held as the vector SDK's
 * LatLng.
 */
package com.jalrolix.maps.v3.services;

import com.jalrolix.vtmsdk.geometry.LatLng;

/**
 * One place in a GeoServiceResult.
 */
public class GeoObjItem {

    private String name;
    private String address;
    private LatLng location;

    public GeoObjItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
