package com.jalrolix.maps.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalrolix.maps.MapView;

/**
 * The base of the controls drawn over the map. MapView lays each control over the whole map, so a
 * control places its own buttons with its gravity. The control itself is not clickable, so
 * touches outside its buttons reach the map.
 *
 * The constructors do not build the children: each subclass calls its own createControl after
 * super, once its own fields are set.
 */
public abstract class BaseControl extends RelativeLayout {
    /**
     * The map the control works on, null while the control is not attached to a map.
     */
    protected MapView mMapView;

    public BaseControl(Context context) {
        super(context);
    }

    public BaseControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMapView(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * @return the control type: 1 zoom, 2 map type, 3 GPS, 4 scale, 5 update
     */
    public abstract int getControlType();

    /**
     * Refresh the control from the state of its map
     */
    public abstract void updateControl();

    /**
     * Release the children of the control
     */
    public abstract void destroyControl();
}
