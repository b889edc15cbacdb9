// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): how the user location is drawn.
// Nothing is drawn here, so the builder takes the looks and keeps none of them.
package com.jalrolix.vtmsdk.location;

import android.content.Context;

public class LocationComponentOptions {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder elevation(float elevation) {
            return this;
        }

        public Builder accuracyAlpha(float alpha) {
            return this;
        }

        public Builder accuracyColor(int color) {
            return this;
        }

        public Builder accuracyAnimationEnabled(boolean enabled) {
            return this;
        }

        public Builder compassAnimationEnabled(boolean enabled) {
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions();
        }
    }
}
