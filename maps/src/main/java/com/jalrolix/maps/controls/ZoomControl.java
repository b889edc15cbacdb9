/*
 * Draws the two zoom buttons over the map, zoom in above zoom out, and sends their clicks to the
 * attached map's zoomIn and zoomOut. updateControl compares the map's current zoom with its
 * minimum and maximum and turns off and dims the button that would pass a limit. Each constructor
 * builds the buttons through createControl after super. Clicks and updates do nothing while no map
 * is attached, and destroyControl detaches the map and drops both buttons.
 */
package com.jalrolix.maps.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrolix.maps.util.AppInfo;

/**
 * The control with the zoom in (+) and zoom out (-) buttons
 *
 */
public class ZoomControl extends BaseControl {
    /**
     * A disabled button is drawn with this alpha, an enabled one fully opaque.
     */
    private static final float DISABLED_ALPHA = 0.4f;
    /**
     * Ids of the buttons inside this control, so the zoom out button can be placed below.
     */
    private static final int ID_ZOOM_IN = 1;
    /**
     * These ids only need to be distinct among this layout's children, because the BELOW rule
     * looks them up there.
     */
    private static final int ID_ZOOM_OUT = 2;

    private ImageButton btnZoomIn;
    private ImageButton btnZoomOut;

    public ZoomControl(Context context) {
        super(context);
        createControl(context);
    }

    public ZoomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        createControl(context);
    }

    public ZoomControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createControl(context);
    }

    /**
     * Enable, disable the zoom in button
     *
     * @param enabled true to enable the button
     */
    public void setZoomInEnabled(boolean enabled) {
        setButtonEnabled(btnZoomIn, enabled);
    }

    /**
     * Enable, disable the zoom out button
     *
     * @param enabled true to enable the button
     */
    public void setZoomOutEnabled(boolean enabled) {
        setButtonEnabled(btnZoomOut, enabled);
    }

    // ---------------------Implement for BaseControl
    // ---------------------------------------------------------------
    protected void createControl(Context context) {
        // 85 is Gravity.BOTTOM | Gravity.RIGHT (80 | 5), so the buttons gather in the bottom right
        // corner of the map.
        setGravity(85);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(5, 5, 5, 5);
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        btnZoomIn = createButton(context, ID_ZOOM_IN, "vtmap_ic_zoom_in");
        RelativeLayout.LayoutParams zoomInLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnZoomIn.setLayoutParams(zoomInLayoutParams);
        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setMapView, or after destroyControl, there is no map and the click is
                // dropped.
                if (mMapView != null) {
                    mMapView.zoomIn();
                }
            }
        });
        addView(btnZoomIn, zoomInLayoutParams);

        btnZoomOut = createButton(context, ID_ZOOM_OUT, "vtmap_ic_zoom_out");
        RelativeLayout.LayoutParams zoomOutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The rule finds the zoom in button by the id that createButton gave it, so changing
        // either id alone breaks the stacking.
        zoomOutLayoutParams.addRule(RelativeLayout.BELOW, ID_ZOOM_IN);
        btnZoomOut.setLayoutParams(zoomOutLayoutParams);
        btnZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapView != null) {
                    mMapView.zoomOut();
                }
            }
        });
        addView(btnZoomOut, zoomOutLayoutParams);
    }

    @Override
    public void destroyControl() {
        // Clearing the map first makes later clicks and updateControl calls do nothing.
        mMapView = null;
        removeAllViews();
        btnZoomIn = null;
        btnZoomOut = null;
    }

    @Override
    public int getControlType() {
        return 1;
    }

    @Override
    public void updateControl() {
        if (mMapView != null) {
            // The comparisons are strict, so a button is off exactly at its limit. For example,
            // with a minimum of 3 and a maximum of 18, at zoom 3 zoom out is turned off and drawn
            // at 0.4 alpha, while zoom in stays on.
            setZoomInEnabled(mMapView.getZoom() < mMapView.getZoomMax());
            setZoomOutEnabled(mMapView.getZoom() > mMapView.getZoomMin());
        }
    }

    // ----------------------------------Function
    // -------------------------------------------------------------------------

    private ImageButton createButton(Context context, int id, String iconName) {
        ImageButton button = new ImageButton(context);
        // The BELOW rule for zoom out depends on this id.
        button.setId(id);
        button.setPadding(10, 5, 10, 5);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(AppInfo.getDrawableResourceID(iconName));
        return button;
    }

    // After destroyControl the buttons are gone, and the call is ignored.
    private void setButtonEnabled(ImageButton button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
            // setEnabled stops the clicks, and the alpha only shows that state.
            button.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }
}
