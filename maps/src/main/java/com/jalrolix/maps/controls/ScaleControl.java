/*
 * Shows a scale bar made of a text label with a round distance and a stretched ruler image whose
 * width matches that distance on screen. updateControl measures how many meters the maximum ruler
 * width covers at the map center and rounds that down to 1, 2 or 5 times a power of ten. It writes
 * the result in m or km and scales the ruler width by the ratio of the rounded distance to the
 * measured one. It needs an attached map with a valid center and otherwise leaves the display as
 * it was.
 */
package com.jalrolix.maps.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.GeometryUtils;
import com.jalrolix.maps.util.MapConfig;

/**
 * The control display a scale ruler for knowing distance
 *
 */
public class ScaleControl extends BaseControl {
    /**
     * Largest ruler width in unscaled pixels, before it is multiplied by the map screen scale.
     */
    private static int MAX_PIXEL_WIDTH = 100;

    /**
     * Maximum ruler width in pixels; for example, a map screen scale of 1.5 gives 150.
     */
    private int maxWidth;

    private ImageView scaleRuler;
    private TextView textLabel;

    public ScaleControl(Context context) {
        super(context);
        // Computed before createControl because the label's layout width is built from it.
        maxWidth = (int) (MAX_PIXEL_WIDTH * AppInfo.getMapScreenScale());
        createControl(context);
    }

    public ScaleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth = (int) (MAX_PIXEL_WIDTH * AppInfo.getMapScreenScale());
        createControl(context);
    }

    public ScaleControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxWidth = (int) (MAX_PIXEL_WIDTH * AppInfo.getMapScreenScale());
        createControl(context);
    }

    // ---------------------Implement for BaseControl
    // ---------------------------------------------------------------
    protected void createControl(Context context) {
        setGravity(83);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(5, 5, 5, 5);
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // add label
        textLabel = new TextView(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                maxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLabel.setText("");
        textLabel.setTextColor(Color.BLACK);
        textLabel.setLayoutParams(textLayoutParams);
        textLabel.setTextSize(10);
        addView(textLabel, textLayoutParams);

        // add ruler
        scaleRuler = new ImageView(context);
        // The width starts at 0, so the ruler takes no space until updateControl sets a measured
        // width.
        RelativeLayout.LayoutParams scaleLayoutParams = new RelativeLayout.LayoutParams(
                0,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        scaleLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        scaleLayoutParams.addRule(RelativeLayout.BELOW, textLabel.getId());

        scaleRuler.setScaleType(ImageView.ScaleType.FIT_XY);
        scaleRuler.setLayoutParams(scaleLayoutParams);
        // Top padding is scaled by the screen scale and separates the ruler image from the label
        // above it.
        scaleRuler.setPadding(0, (int) (15 * AppInfo.getScreenScale()), 0, 0);
        scaleRuler
                .setImageResource(AppInfo.getDrawableResourceID("vtmap_ic_ruler"));
        addView(scaleRuler, scaleLayoutParams);
    }

    @Override
    public void destroyControl() {
        mMapView = null;
        removeAllViews();
        scaleRuler = null;
        textLabel = null;
    }

    @Override
    public int getControlType() {
        return 4;
    }

    @Override
    public void updateControl() {
        if (mMapView == null) {
            return;
        }
        // An invalid center gives no usable ground distance, so the old label and width are kept.
        if (!MapConfig.isValidLatLng(mMapView.getCenter())) {
            return;
        }

        double maxDistance = getMaxDistance();
        double temp = getRulerWidth(maxDistance);
        // Values above 1000 are shown as whole kilometres, truncated; a value of exactly 1000
        // reads "1000 m".
        if (temp > 1000) {
            textLabel.setText((int) (temp / 1000) + " km");
        } else {
            textLabel.setText((int) (temp) + " m");
        }
        // Converts the rounded length to pixels. With maxWidth 150, a measured 3700 m and a ruler
        // of 2000 m, the width is 150 * 2000 / 3700, about 81.
        temp = (maxWidth) * (temp / maxDistance);

        // The new layout params replace the ones from createControl and carry only the computed
        // width.
        RelativeLayout.LayoutParams scaleLayoutParams = new RelativeLayout.LayoutParams(
                (int) (temp), RelativeLayout.LayoutParams.WRAP_CONTENT);
        scaleRuler.setLayoutParams(scaleLayoutParams);
        scaleRuler.requestLayout();
    }

    // ----------------------------------Function
    // -------------------------------------------------------------------------

    /**
     * Get the max meter distance value
     *
     * @return the distance covered by the maximum ruler width
     */
    private double getMaxDistance() {
        // The ground length from the center to a point maxWidth pixels to its left, measured
        // through the map's projection, so it holds at the center's latitude in any SRS.
        Point center = new Point(mMapView.getMapWidth() / 2, mMapView.getMapHeight() / 2);
        Point newPoint = new Point(center.x - maxWidth, center.y);
        return GeometryUtils.getLength(mMapView.getCenter(), mMapView
                .getProjection().fromViewPixel(newPoint));
    }

    // Picks a round ruler length (1, 2 or 5 times a power of ten) for the distance
    private double getRulerWidth(double d) {
        // Walks length through 10, 100, 1000 and so on until d / length drops below 10, then takes
        // 1, 2 or 5 times that length depending on where the ratio falls. For d = 3700 the ratio
        // is 3.7 at length 1000, so the result is 2000.
        double temp = 0;
        double length = 10;
        double rulerWidth = length;
        // The limit of 100 steps bounds the loop; if no step breaks out, the result stays 10.
        for (int i = 0; i < 100; i++) {
            temp = d / length;
            if (temp < 10) {
                if (temp >= 1 && temp < 2) {
                    rulerWidth = length;
                } else if (temp >= 2 && temp < 5) {
                    rulerWidth = length * 2;
                } else {
                    rulerWidth = length * 5;
                }
                break;
            } else {
                length *= 10;
            }

        }
        return rulerWidth;
    }
}
