/*
 * Builds the map-type control from R.layout.maptype_control and lets MapTypeControl change its
 * icon and title. The layout is inflated into the widget itself, so view is the widget. The card
 * from the layout sets the widget's size: initialize copies the card's width, height and margins
 * onto the widget, pins the widget to the top end, and then makes the card fill it.
 */
package com.jalrolix.maps.v3.control.maptype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.maps.v3.R;

/**
 * Widget showing the current map type icon and title, placed on top of the MapView.
 */
public final class MapTypeWidget extends FrameLayout {

  private ImageView mapTypeView;
  private TextView tvTitle;
  private CardView parentLayout;

  View view;

  public MapTypeWidget(Context context) {
    super(context);
    initialize(context);
  }

  public MapTypeWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public MapTypeWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  private void initialize(Context context) {
    setEnabled(true);
    view = LayoutInflater.from(context).inflate(R.layout.maptype_control, this);
    // Map type view
    mapTypeView = view.findViewById(R.id.mapTypeView);
    parentLayout = view.findViewById(R.id.parentLayout);
    tvTitle = view.findViewById(R.id.tvTitle);

    // This widget takes a copy of the card's size and margins from the layout; the card fills it.
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((MarginLayoutParams) parentLayout.getLayoutParams());
    frameLayoutParams.gravity = Gravity.TOP | Gravity.END;
    view.setLayoutParams(frameLayoutParams);
    parentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setMargins(int left, int top, int right, int bottom) {
    FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
    // Margins are in pixels. On API 17+ start and end take the left and right values too, which in
    // a right-to-left layout puts the left value on the right edge.
    params.setMargins(left, top, right, bottom);

    // API 17+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
      // Alpha 0 with INVISIBLE hides the card but keeps its space in the layout.
      setAlpha(0f);
      setVisibility(INVISIBLE);
    }
  }

  public void setMapTypeViewImage(int resourceID) {
    // The icon is set as the view's background, not its image source, which is why
    // getMapTypeViewImage reads the background.
    mapTypeView.setBackgroundResource(resourceID);
  }

  public void setMapTypeTitle(String title) {
    tvTitle.setText(title);
  }

  public Drawable getMapTypeViewImage() {
      return mapTypeView.getBackground();
  }
}
