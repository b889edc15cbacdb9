package com.jalrolix.maps.v3.response;

import com.jalrolix.maps.v3.object.Address;

import java.util.List;

/**
 * Reply of reverse geocoding several points: one address per point found.
 */
public class GetAddressesResponse {

    private int status;
    private List<Address> addresses;

    public int getStatus() {
        return status;
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
