/*
 * Builds a single image button that cycles the attached map through an ordered list of map types
 * on each tap. The list is either set by updateListLayerTypes or built lazily by getListLayerTypes
 * from the configured spatial reference, and changeMapType steps to the entry after the map's
 * current type, wrapping at the end. The button icon is looked up by a resource name ending in the
 * numeric map type, and is refreshed on each switch and by updateControl. The click handler and
 * updateControl act only while mMapView is set, so destroyControl clears it before dropping the
 * views.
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
import com.jalrolix.maps.util.MapConfig;

/**
 * The control for change type of map
 *
 */
public class MapTypeControl extends BaseControl {
    /**
     * Created in createControl and set to null by destroyControl; setEnabled checks for null so it
     * can still be called after destroy.
     */
    private ImageButton btnMapType;

    /**
     * Ordered map types to cycle through; null until updateListLayerTypes or getListLayerTypes
     * fills it.
     */
    private int[] mListLayerTypes = null;

    public MapTypeControl(Context context) {
        super(context);
        createControl(context);
    }

    public MapTypeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        createControl(context);
    }

    public MapTypeControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createControl(context);
    }

    /**
     * Update the list of layers to be visible in the map control. The map is
     * switched to the first type of the list.
     *
     * @param layerTypes An array of list layers to be display in the control
     */
    public void updateListLayerTypes(int[] layerTypes) {
        // Null or empty input is ignored and the previous list is kept, so this path never leaves
        // a cycle with zero entries.
        if (layerTypes == null || layerTypes.length == 0) {
            return;
        }
        // Copies the caller's array so that later changes to it do not alter the cycle.
        mListLayerTypes = new int[layerTypes.length];
        for (int i = 0; i < layerTypes.length; i++) {
            mListLayerTypes[i] = layerTypes[i];
        }
        // With no map attached, the list is only stored and no map type is set.
        if (mMapView != null) {
            mMapView.setMapType(mListLayerTypes[0]);
        }
    }

    /**
     * Enable, disable the control
     *
     * @param enabled true to enable the button of the control
     */
    public void setEnabled(boolean enabled) {
        // Only the button's enabled state changes; the container's own enabled flag is left as it
        // was.
        if (btnMapType != null) {
            btnMapType.setEnabled(enabled);
        }
    }

    // ---------------------Implement for BaseControl
    // ---------------------------------------------------------------
    protected void createControl(Context context) {
        setGravity(53);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(5, 5, 5, 0);
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        btnMapType = new ImageButton(context);
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnMapType.setLayoutParams(btnLayoutParams);
        btnMapType.setPadding(10, 5, 10, 12);
        btnMapType.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon starts at the configured default type because no map is attached yet to ask for
        // its current type.
        updateImageIcon(MapConfig.MAP_TYPE_DEFAULT);

        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a map is attached, or after destroyControl, do nothing.
                if (mMapView != null) {
                    changeMapType();
                }
            }
        });

        addView(btnMapType, btnLayoutParams);

    }

    @Override
    public void destroyControl() {
        // Clearing the map first turns later taps and updateControl calls into no-ops.
        mMapView = null;
        removeAllViews();
        btnMapType = null;
    }

    @Override
    public int getControlType() {
        return 2;
    }

    @Override
    public void updateControl() {
        // Brings the icon in line with a type that was changed outside this control, for example
        // by updateListLayerTypes.
        if (mMapView != null) {
            updateImageIcon(mMapView.getMapType());
        }
    }

    // ----------------------------------Function
    // -------------------------------------------------------------------------

    /**
     * Get a list layers should be display in this control
     *
     * @return the map types cycled through by the control
     */
    public final int[] getListLayerTypes() {
        // Built once on first use, and a list already set by updateListLayerTypes is kept. The
        // five-entry list is used only for SRS_900913; any other SRS gets just the first two
        // types.
        if (mListLayerTypes == null) {
            if (MapConfig.MAP_SRS_ID == MapConfig.SRSType.SRS_900913) {
                mListLayerTypes = new int[5];
                mListLayerTypes[0] = MapConfig.MapType.TRANSPORT;
                mListLayerTypes[1] = MapConfig.MapType.ADMIN;
                mListLayerTypes[2] = MapConfig.MapType.GTRANSPORT;
                mListLayerTypes[3] = MapConfig.MapType.GSATELLITE;
                mListLayerTypes[4] = MapConfig.MapType.GHYBRID;
            } else {
                mListLayerTypes = new int[2];
                mListLayerTypes[0] = MapConfig.MapType.TRANSPORT;
                mListLayerTypes[1] = MapConfig.MapType.ADMIN;
            }
        }
        return mListLayerTypes;
    }

    private void changeMapType() {
        int type = mMapView.getMapType();
        // Stays 0 when the current type is not in the list, so the next type chosen is the second
        // entry.
        int idx = 0;
        int[] layerTypes = getListLayerTypes();
        for (int i = 0; i < layerTypes.length; i++) {
            if (type == layerTypes[i]) {
                idx = i;
                break;
            }
        }

        // Wraps to the start. With five entries and the current type at index 4, (4 + 1) % 5 = 0
        // selects the first entry. A one-entry list always yields index 0.
        idx = (idx + 1) % layerTypes.length;
        type = layerTypes[idx];

        // The icon and the map are both given the same newly chosen type.
        updateImageIcon(type);
        mMapView.setMapType(type);
    }

    private void updateImageIcon(int mapType) {
        // The resource name is the prefix plus the decimal map type, so each type in the list
        // needs a matching drawable.
        int drawableID = AppInfo.getDrawableResourceID("vtmap_ic_btn_layer_" + mapType);
        btnMapType.setImageResource(drawableID);
    }
}
