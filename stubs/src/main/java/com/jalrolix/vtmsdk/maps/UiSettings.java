// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): the map's UI switches.
package com.jalrolix.vtmsdk.maps;

public class UiSettings {
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
