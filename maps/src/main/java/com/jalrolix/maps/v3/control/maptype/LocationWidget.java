/*
 * Builds the my-location control from R.layout.location_control and hands its button and icon to
 * LocationControl through the getters. The layout is inflated into the widget itself, so view is
 * the widget and the layout params set on it are the widget's own, placing it at the bottom right.
 * setMargins and LocationControl's gravity setter later change those same params.
 */
package com.jalrolix.maps.v3.control.maptype;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalrolix.maps.v3.R;

/**
 * Widget holding the "my location" button and its icon, placed on top of the MapView.
 */
public final class LocationWidget extends FrameLayout {

  private View view;
  private ImageButton btnMyLocation;
  private ImageView imvLocation;

  public LocationWidget(Context context) {
    super(context);
    initialize(context);
  }

  public LocationWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public LocationWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  private void initialize(Context context) {
    // Starts shown and fully opaque. setEnabled(false) leaves the widget INVISIBLE, so it keeps
    // its space, unlike the GONE that LocationControl uses.
    setEnabled(true);
    this.view = LayoutInflater.from(context).inflate(R.layout.location_control, this);

    btnMyLocation = view.findViewById(R.id.btnMyLocation);
    imvLocation = view.findViewById(R.id.imvLocation);

    FrameLayout.LayoutParams frameLayoutParams  = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

    // These margins are raw pixels, not scaled by screen density.
    frameLayoutParams.rightMargin = 60;
    frameLayoutParams.bottomMargin = 150;

    this.view.setLayoutParams(frameLayoutParams);
  }

  public void setMargins(int left, int top, int right, int bottom) {
    FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
    params.setMargins(left, top, right, bottom);

    // API 17+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // On API 17+ the start and end margins take the left and right values, so in a right-to-left
      // layout the left value falls on the right edge.
      params.setMarginStart(left);
      params.setMarginEnd(right);
    }

    view.setLayoutParams(params);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      setAlpha(1f);
      setVisibility(VISIBLE);
    } else {
      setAlpha(0f);
      setVisibility(INVISIBLE);
    }
  }

  public ImageButton getBtnMyLocation() {
    return btnMyLocation;
  }

  public ImageView getLocationImage() {
    return imvLocation;
  }

  public void setImageColorTint(@ColorInt int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // mutate keeps the tint off other users of the same drawable. Below API 21 nothing is
      // tinted, and the icon must already have a background.
      imvLocation.getBackground().mutate().setTint(color);
    }
  }
}
