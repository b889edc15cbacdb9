// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): what a location component is
// activated with: the style it shows on and its looks.
package com.jalrolix.vtmsdk.location;

import android.content.Context;

import com.jalrolix.vtmsdk.maps.Style;

public class LocationComponentActivationOptions {
    final Style style;
    LocationComponentOptions locationComponentOptions;

    private LocationComponentActivationOptions(Style style) {
        this.style = style;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(style);
    }

    public static class Builder {
        private final LocationComponentActivationOptions options;

        Builder(Style style) {
            options = new LocationComponentActivationOptions(style);
        }

        public Builder locationComponentOptions(LocationComponentOptions locationComponentOptions) {
            options.locationComponentOptions = locationComponentOptions;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return options;
        }
    }
}
