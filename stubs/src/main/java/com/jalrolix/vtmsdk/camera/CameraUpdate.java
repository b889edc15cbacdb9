// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): a move of the camera.
package com.jalrolix.vtmsdk.camera;

public class CameraUpdate {
    private final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
