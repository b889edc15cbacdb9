package com.jalrolix.maps.v3.object;

/**
 * The address of one point sent for reverse geocoding; location holds that point encoded as
 * MapUtils.decodePoints reads it.
 */
public class Address {

    private String address;
    private String location;

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }
}
