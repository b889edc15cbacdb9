package com.jalrolix.maps.v3.response;

/**
 * Reply of reverse geocoding one point: the address text in data.
 */
public class GetAddressResponse {

    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
