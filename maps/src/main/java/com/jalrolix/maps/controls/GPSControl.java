package com.jalrolix.maps.controls;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.AppInfo;

/**
 * The control with the my-location button, which moves the map to the last location fix
 *
 */
public class GPSControl extends BaseControl {
    /**
     * Until the first fix the button is drawn with this alpha. It stays clickable, so a my-location
     * button listener is still called.
     */
    private static final float NO_FIX_ALPHA = 0.4f;

    private ImageButton btnMyLocation;

    public GPSControl(Context context) {
        super(context);
        createControl(context);
    }

    public GPSControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        createControl(context);
    }

    public GPSControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createControl(context);
    }

    /**
     * Called with each fix of the map's location source
     *
     * @param location the new location of the device
     */
    public void onMyLocationChanged(Location location) {
        // The map keeps the fix (getCurrentLocation); the button only shows whether there is one.
        updateControl();
    }

    // ---------------------Implement for BaseControl
    // ---------------------------------------------------------------
    protected void createControl(Context context) {
        setGravity(51);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(5, 5, 5, 5);
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        btnMyLocation = new ImageButton(context);
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnMyLocation.setLayoutParams(btnLayoutParams);
        btnMyLocation.setPadding(10, 5, 10, 5);
        btnMyLocation.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnMyLocation.setImageResource(AppInfo.getDrawableResourceID("vtmap_ic_my_location"));
        btnMyLocation.setAlpha(NO_FIX_ALPHA);

        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a map view is attached.
                if (mMapView != null) {
                    moveToMyLocation();
                }
            }
        });

        addView(btnMyLocation, btnLayoutParams);
    }

    @Override
    public void destroyControl() {
        mMapView = null;
        removeAllViews();
        btnMyLocation = null;
    }

    @Override
    public int getControlType() {
        return 3;
    }

    @Override
    public void updateControl() {
        // A fix can still arrive after destroyControl; then there is no button to update.
        if (btnMyLocation != null && mMapView != null) {
            btnMyLocation.setAlpha(mMapView.getCurrentLocation() != null ? 1f : NO_FIX_ALPHA);
        }
    }

    // ----------------------------------Function
    // -------------------------------------------------------------------------

    /**
     * A listener that returns true has handled the click. Otherwise the map moves to the last fix,
     * if there is one.
     */
    private void moveToMyLocation() {
        MapView.OnMyLocationButtonClickListener listener = mMapView.getMyLocationButtonClickListener();
        if (listener != null && listener.onMyLocationButtonClick()) {
            return;
        }
        Location location = mMapView.getCurrentLocation();
        if (location != null) {
            mMapView.moveTo(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }
}
