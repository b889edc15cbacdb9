package com.jalrolix.maps.v3.control.maptype;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.jalrolix.maps.v3.R;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.location.LocationComponent;
import com.jalrolix.vtmsdk.location.LocationComponentActivationOptions;
import com.jalrolix.vtmsdk.location.LocationComponentOptions;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.Style;
import com.jalrolix.vtmsdk.maps.VTMap;

/**
 * Shows a my-location button over the map, activates the map's location component and passes
 * location engine fixes to it through onSuccess.
 */
public class LocationControl implements LocationEngineCallback<LocationEngineResult> {
    private final VTMap vtMap;
    private final MapView mapView;

    private LocationEngine locationEngine;
    private LocationComponent locationComponent;
    private Context context;

    private ImageButton btnMyLocation;
    private ImageView imvLocation;
    private boolean enabled = true;

    private LocationWidget locationWidget;

    /**
     * The interval in millis that the app prefers
     * to receive location updates. Note that updates
     * might come more or less frequently than this value.
     */
    private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;

    /**
     * The maximum wait time in millis for location
     * updates to be received.
     */
    private static final long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5;

    /**
     * The zoom goToMyLocation moves to. setZoom replaces it, and the next call
     * uses the new value.
     */
    private int zoom = 15;

    /**
     * onLocationClick fires after the camera starts moving to a known fix. onLocationNotFound
     * fires when there is no fix, including when location permission was never granted.
     */
    public interface OnLocationClickListener {
        void onLocationClick();

        void onLocationNotFound();
    }

    private OnLocationClickListener onLocationClickListener;

    /**
     * Instantiates a new Location control.
     *
     * @param mapView the map view
     * @param map     the map
     */
    public LocationControl(MapView mapView, VTMap map) {
        this.mapView = mapView;
        this.vtMap = map;
    }

    /**
     * To add My Location Control to mapview.
     */
    public LocationWidget addToMap(Context context) {
        // loadLocationComponent and isPermissionGranted read this context, so they depend on
        // addToMap having run first.
        this.context = context;

        // Calling addToMap again replaces the earlier widget and the earlier engine's updates
        // instead of adding a second button and a second stream of fixes.
        if (locationWidget != null) {
            mapView.removeView(locationWidget);
            locationEngine.removeLocationUpdates(this);
        }

        locationWidget = new LocationWidget(context);
        btnMyLocation = locationWidget.getBtnMyLocation();
        imvLocation = locationWidget.getLocationImage();

        // Add to map view
        mapView.addView(locationWidget);

        // Hide the map's compass
        vtMap.getUiSettings().setCompassEnabled(false);

        // Applies the stored flag, so a re-added widget keeps its state and the first widget takes
        // a setEnabled made before it.
        locationWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
        btnMyLocation.setOnClickListener(createOnLocationClickListener());
        // The end of the map screen detaches the widget from its window, and the updates end there.
        locationWidget.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                locationEngine.removeLocationUpdates(LocationControl.this);
            }
        });

        // Load location component
        loadLocationComponent(vtMap.getStyle());
        // Both steps do nothing without location permission. The button click retries the
        // component load later, but location updates are requested only here.
        initializeLocationEngine();

        return locationWidget;
    }

    /**
     * Set location control gravity.
     */
    public void setLocationControlGravity(int gravity) {
        // locationWidget is null before addToMap, so this throws if called earlier.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) locationWidget.getLayoutParams();
        layoutParams.gravity = gravity;
        locationWidget.setLayoutParams(layoutParams);
    }

    /**
     * Set location control margins.
     */
    public void setLocationControlMargins(int left, int top, int right, int bottom) {
        locationWidget.setMargins(left, top, right, bottom);
    }

    /**
     * Gets is enabled control.
     *
     * @return True if control is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enable/disable control.
     *
     * @param enabled True to enable control.
     */
    public void setEnabled(boolean enabled) {
        // Before addToMap the flag is only stored; addToMap applies it.
        if (locationWidget == null) {
            this.enabled = enabled;
            return;
        }

        // so we don't re-enable multiple times when calling setEnabled(true)
        // we also don't disable multiple times when calling setEnabled(false)
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;

        // GONE removes the widget from layout. LocationWidget's own setEnabled uses INVISIBLE and
        // keeps the space.
        locationWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Gets current My Location.
     *
     * @return current My Location
     */
    public LatLng getMyLocation() {
        // Null when no fix exists yet, or when permission was missing and the component was never
        // loaded.
        if (locationComponent != null) {
            if (locationComponent.getLastKnownLocation() != null) {
                return new LatLng(locationComponent.getLastKnownLocation().getLatitude(),
                        locationComponent.getLastKnownLocation().getLongitude());
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Sets ripple color of the paint used to draw the ripple component.
     */
    public void setRippleColor(int rippleColor) {
        // RippleDrawable exists from API 21. The button's ripple takes the colour; another
        // background is wrapped in a ripple of that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable background = btnMyLocation.getBackground();
            if (background instanceof RippleDrawable) {
                ((RippleDrawable) background.mutate()).setColor(ColorStateList.valueOf(rippleColor));
            } else {
                btnMyLocation.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), background, null));
            }
        }
    }

    /**
     * Sets my location custom size.
     */
    public void setCustomSize(int customSizeInDp) {
        int size = Math.round(customSizeInDp * context.getResources().getDisplayMetrics().density);
        btnMyLocation.setLayoutParams(new FrameLayout.LayoutParams(size, size));
    }

    /**
     * Sets location image(icon).
     *
     * @param image the image
     */
    public void setImage(Drawable image) {
        // setBackground exists only from API 16 (JELLY_BEAN). Older versions need
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imvLocation.setBackgroundDrawable(image);
        } else {
            imvLocation.setBackground(image);
        }
    }

    /**
     * Sets image color tint of location icon.
     *
     * @param color the color.
     */
    public void setImageColorTint(@ColorInt int color) {
        // setTint exists from API 21, so below that this does nothing. mutate keeps the tint off
        // other users of the same drawable. A background must already be set, for example by
        // setImage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imvLocation.getBackground().mutate().setTint(color);
        }
    }

    /**
     * Sets my location zoom level.
     *
     * @param zoom the zoom level.
     */
    public void setZoom(int zoom) {
        // Does not move the camera. It only affects the next goToMyLocation.
        this.zoom = zoom;
    }

    /**
     * @param onLocationClickListener set location click listener
     */
    public void setOnLocationClickListener(OnLocationClickListener onLocationClickListener) {
        this.onLocationClickListener = onLocationClickListener;
    }

    private View.OnClickListener createOnLocationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load location component
                loadLocationComponent(vtMap.getStyle());
                if(locationComponent!=null && locationComponent.getLastKnownLocation() != null) {
                    goToMyLocation();
                    if (onLocationClickListener!=null)
                        onLocationClickListener.onLocationClick();
                } else {
                    if (onLocationClickListener!=null)
                        onLocationClickListener.onLocationNotFound();
                }
            }
        };
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        if (vtMap != null) {
            // Pass the new location to the Maps SDK's LocationComponent
            if (result.getLastLocation() != null) {
                // Reads the map's component instead of the field, which stays null until
                // permission is granted.
                vtMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
            }
        }
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
    }

    /**
     * Go to my location.
     */
    public void goToMyLocation() {

        // Does nothing when there is no fix, and gives the caller no signal.
        if(locationComponent!=null && locationComponent.getLastKnownLocation()!=null) {

            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(locationComponent.getLastKnownLocation().getLatitude(),
                            locationComponent.getLastKnownLocation().getLongitude())) // Sets the new camera position
                    .zoom(zoom) // Sets the zoom
                    .build(); // Creates a CameraPosition from the builder

            // The camera animation lasts 2000 ms.
            vtMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
        }
    }

    /**
     * Load location component.
     */
    public void loadLocationComponent(@NonNull Style style) {
        // Without permission nothing is activated, and locationComponent keeps its previous value
        // (null on the first call).
        if (PermissionsManager.areLocationPermissionsGranted(context)) {
            // Custom appearance of the location component
            LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(context)
                    .elevation(12)
                    .accuracyAlpha(.4f)
                    .accuracyColor(context.getResources().getColor(R.color.my_location_color))
                    .accuracyAnimationEnabled(true)
                    .compassAnimationEnabled(true)
                    .build();

            locationComponent = vtMap.getLocationComponent();

            LocationComponentActivationOptions locationComponentActivationOptions =
                    LocationComponentActivationOptions.builder(context, style)
                            .locationComponentOptions(customLocationComponentOptions)
                            .build();

            // Activation binds the component to the given style, so it is repeated with the
            // current style on each button click.
            locationComponent.activateLocationComponent(locationComponentActivationOptions);
            // Set the component's camera mode
            locationComponent.setCameraMode(24);
            // Set the component's render mode
            locationComponent.setRenderMode(18);
            // Enable to make LocationComponent visible
            locationComponent.setLocationComponentEnabled(true);
        }
    }
    @SuppressWarnings( {"MissingPermission"})
    private void initializeLocationEngine() {
        // Uses the application context from MapVT, not the context passed to addToMap.
        locationEngine = LocationEngineProvider.getBestLocationEngine(MapVT.getApplicationContext());

        // Updates every 1000 ms. The max wait is 1000 * 5 = 5000 ms, so batched fixes may arrive
        // up to 5 s late.
        LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

        // Checks ACCESS_FINE_LOCATION only. Without it no updates are requested, and onSuccess is
        // never reached from this engine.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationEngine.requestLocationUpdates(request, this, null);
            // Delivers the last known fix to onSuccess, so the component can have a position
            // before the first periodic update.
            locationEngine.getLastLocation(this);
        }
    }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(
                context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
