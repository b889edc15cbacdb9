package com.jalrolix.maps.v3.control.maptype;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrolix.maps.v3.R;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.Style;
import com.jalrolix.vtmsdk.maps.VTMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Cycles the map through listStyle on each click. selectedIndex tracks the entry last
 * chosen.
 */
public class MapTypeControl {
    /**
     * Icons are matched to these names by exact string. addToMap compares them with the tail of
     * the loaded style URI.
     */
    private static final String TRANS_STYLE = "v4-style.json";
    private static final String ADMIN_STYLE = "v4-style-admin.json";
    private static final String GSAT_STYLE = "v4-gsat_style.json";
    private static final String GTRANS_STYLE = "v4-gtrans_style.json";

    private final VTMap vtMap;
    private final MapView mapView;

    private boolean enabled = true;
    private MapTypeWidget mapTypeWidget;

    /**
     * List order is the click order. The defaults are TRANS_STYLE, then ADMIN_STYLE.
     */
    private List<String> listStyle = new ArrayList<>();
    private int selectedIndex = 0;

    private Context context;

    public interface OnMapTypeChangedListener {
        void onMapTypeChanged(Style mapTypeSelected);
    }

    private OnMapTypeChangedListener onMapTypeChangedListener;

    /**
     * Instantiates a new Maptype control.
     *
     * @param mapView the map view
     * @param map     the map
     */
    public MapTypeControl(MapView mapView, VTMap map) {
        this.mapView = mapView;
        this.vtMap = map;

        // Add default map type
        listStyle.add(TRANS_STYLE);
        listStyle.add(ADMIN_STYLE);
    }

    /**
     * To add Maps Control to mapview.
     */
    public MapTypeWidget addToMap(Context context) {
        this.context = context;

        // Calling addToMap again replaces the earlier widget instead of stacking another.
        if (mapTypeWidget != null) {
            mapView.removeView(mapTypeWidget);
        }

        mapTypeWidget = new MapTypeWidget(context);

        // Add to map view
        mapView.addView(mapTypeWidget);

        // Hide the map's compass
        vtMap.getUiSettings().setCompassEnabled(false);

        mapTypeWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mapTypeWidget.setOnClickListener(createMapTypeViewClickListener());

        // Check current map type style
        String styleUri = vtMap.getStyle().getUri().split("\\?access_token=")[0];
        String currentMapTypeStyle = styleUri.substring(styleUri.lastIndexOf("/") + 1);

        // Passes the part of the style URI after the last '/', up to "?access_token=" where the URI
        // has one. For example, ".../v4-style.json?access_token=x" and ".../v4-style.json" give
        // "v4-style.json".
        updateCurrentMapTypeSelected(currentMapTypeStyle);

        return mapTypeWidget;
    }

    /**
     * Set map type control gravity.
     */
    public void setMapTypeControlGravity(int gravity) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapTypeWidget.getLayoutParams();
        layoutParams.gravity = gravity;
        mapTypeWidget.setLayoutParams(layoutParams);
    }

    /**
     * Set map type control margins.
     */
    public void setMapTypeControlMargins(int left, int top, int right, int bottom) {
        mapTypeWidget.setMargins(left, top, right, bottom);
    }

    /**
     * Set map type control width.
     */
    public void setMapTypeControlWidth(int width) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapTypeWidget.getLayoutParams();
        layoutParams.width = width;
        mapTypeWidget.setLayoutParams(layoutParams);
    }

    /**
     * Set map type control height.
     */
    public void setMapTypeControlHeight(int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapTypeWidget.getLayoutParams();
        layoutParams.height = height;
        mapTypeWidget.setLayoutParams(layoutParams);
    }

    /**
     * Add a map type to be selected.
     * @param mapStyle
     */
    public void addMapType(String mapStyle) {
        // Duplicates are ignored. New names go last in the cycle.
        if (!listStyle.contains(mapStyle)) {
            listStyle.add(mapStyle);
        }
    }

    /**
     * Update MapType list.
     * @param listStyle
     */
    public void updateMapType(List<String> listStyle) {
        // Copies the entries, resets to the first one and loads it at once. An empty list loads
        // nothing.
        this.listStyle.clear();
        this.listStyle.addAll(listStyle);
        selectedIndex = 0;
        setMapTypeView();
    }

    /**
     * To show the current style on MapType Control.
     * @param mapStyle
     */
    public void updateCurrentMapTypeSelected(String mapStyle) {
        // With an empty list nothing changes. An unknown name is inserted at index 0 and selected,
        // so the next click moves to index 1. Only the icon changes here; no style is loaded.
        if (listStyle == null || listStyle.isEmpty()) return;

        if (!listStyle.contains(mapStyle)) {
            listStyle.add(0, mapStyle);
        }

        selectedIndex = 0;

        int index = 0;
        for (String style : listStyle) {
            if (mapStyle.equals(style)) {
                selectedIndex = index;
                updateMapTypeIcon(style);
                break;
            }
            index ++;
        }
    }

    /**
     * Set the selected map type and apply its style after a short delay.
     */
    public void setMapTypeSelected(String mapStyle) {
        // An unknown name leaves the index at 0 and loads nothing. new Handler() needs a thread
        // with a Looper, normally the main thread.
        if (listStyle == null || listStyle.isEmpty()) return;
        selectedIndex = 0;
        int index = 0;
        for (String style : listStyle) {
            if (mapStyle.equals(style)) {
                selectedIndex = index;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMapTypeView();
                    }
                }, 300);
                break;
            }
            index ++;
        }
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
        if (mapTypeWidget == null) {
            this.enabled = enabled;
            return;
        }

        // so we don't re-enable multiple times when calling setEnabled(true)
        // we also don't disable multiple times when calling setEnabled(false)
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;

        mapTypeWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets on map type changed listener.
     *
     * @param onMapTypeChangedListener the on map type changed listener
     */
    public void setOnMapTypeChangedListener(OnMapTypeChangedListener onMapTypeChangedListener) {
        this.onMapTypeChangedListener = onMapTypeChangedListener;
    }

    private View.OnClickListener createMapTypeViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps past the last entry. With two styles the index goes 0 → 1 → 0.
                selectedIndex++;
                if (selectedIndex >= listStyle.size())
                    selectedIndex = 0;

                setMapTypeView();
            }
        };
    }

    private void setMapTypeView() {
        // Guards against an index left out of range after the list shrinks.
        if (listStyle.size() == 0 || listStyle.size() <= selectedIndex) return;

        String styleUrl = listStyle.get(selectedIndex);
        // The listener and the icon update only once the new style has loaded.
        vtMap.setStyle(styleUrl, new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                if (onMapTypeChangedListener != null) onMapTypeChangedListener.onMapTypeChanged(style);
                updateMapTypeIcon(styleUrl);
            }
        });
    }

    /**
     * Names not listed below get the TRANS icon and title. This needs addToMap to have set context
     * and mapTypeWidget.
     */
    private void updateMapTypeIcon(String styleUrl) {
        if (styleUrl.equals(TRANS_STYLE)) {
            // Set back current map type view.
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_vtrans);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_trans));
        } else if (styleUrl.equals(ADMIN_STYLE)) {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_vadmin);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_admin));
        } else if (styleUrl.equals(GSAT_STYLE)) {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_gsat);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_gsat));
        } else if (styleUrl.equals(GTRANS_STYLE)) {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_gtrans);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_gtrans));
        } else {
            // Set default map type view.
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_vtrans);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_trans));
        }
    }
}
