package com.jalrolix.maps.services;

import android.location.Location;

/**
 * A source of location fixes for the my-location control of the map
 */
public interface LocationSource {
    /**
     * Start delivering location fixes to the listener
     *
     * @param listener the listener that receives each fix
     */
    void activate(OnLocationChangedListener listener);

    /**
     * Stop delivering location fixes
     */
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
