// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): a loaded map style.
package com.jalrolix.vtmsdk.maps;

import android.support.annotation.NonNull;

import com.jalrolix.vtmsdk.MapVT;

public class Style {
    private final String uri;

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    /** A name on the style server is asked for with the SDK's access token; a full URL as given. */
    Style(String uri) {
        this.uri = uri.contains("://") ? uri : uri + "?access_token=" + MapVT.getAccessToken();
    }

    public String getUri() {
        return uri;
    }
}
