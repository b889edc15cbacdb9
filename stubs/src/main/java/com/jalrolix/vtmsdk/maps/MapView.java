// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk): the map's view. No renderer is
// rebuilt; it is a FrameLayout that holds the controls and hands out its one VTMap.
package com.jalrolix.vtmsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final VTMap map = new VTMap();

    public interface OnMapReadyCallback {
        void onMapReady(VTMap map);
    }

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
