// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): a box between two corners. The place
// API sends it as {"southwest":{"latitude":..,"longitude":..},"northeast":{..}}.
package com.jalrolix.vtmsdk.geometry;

public class LatLngBounds {
    private LatLng southwest;
    private LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getSouthWest() {
        return southwest;
    }

    public LatLng getNorthEast() {
        return northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds [southwest=" + southwest + ", northeast=" + northeast + "]";
    }
}
