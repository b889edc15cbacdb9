// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): makes camera moves.
package com.jalrolix.vtmsdk.camera;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
