package com.jalrolix.maps.v3.object;

/**
 * A place found by the place API. location holds its point encoded as MapUtils.decodePoints reads
 * it.
 */
public class Location {

    private String name;
    private String address;
    private String location;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }
}
