// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): the map's user-location layer,
// which keeps the last location forced on it; nothing is drawn.
package com.jalrolix.vtmsdk.location;

import android.location.Location;

public class LocationComponent {
    private LocationComponentActivationOptions activationOptions;
    private Location lastKnownLocation;
    private int cameraMode;
    private int renderMode;
    private boolean enabled;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activationOptions = options;
    }

    public boolean isLocationComponentActivated() {
        return activationOptions != null;
    }

    public void forceLocationUpdate(Location location) {
        lastKnownLocation = location;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }
}
