/*
 * Holds info windows in a z-indexed map layer and routes taps on them. Each tap handler walks z
 * levels in mReversedIndex order and, within a level, windows from the end of the list to the
 * start, stopping at the first window whose screen rectangle contains the point. A hit goes to the
 * double-click, long-click or click listener and the tap is consumed. A miss hides this layer's
 * info window through the map view and leaves the tap unconsumed. On a single tap, hyperlink areas
 * inside the window are checked first, and a hyperlink listener that returns true keeps the plain
 * click listener from firing.
 */
package com.jalrolix.maps.layers;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.objects.InfoWindow;
import com.jalrolix.maps.objects.InfoWindowOptions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InfoBoxLayer extends MapLayer<InfoWindow> {
    /**
     * Prefix of the layer id; the constructor appends a counter value to it.
     */
    protected static final String INFOBOX_LAYER_ID = "IL";

    /**
     * Set by setOnHyperlinkListener; while it is null, hyperlink areas are not checked and taps go
     * straight to the click listener.
     */
    protected OnHyperlinkListener mHyperlinkListener = null;

    /**
     * Returning true means the link was handled, which suppresses the general click callback.
     */
    public interface OnHyperlinkListener {
        boolean onClick(InfoWindow infoBox, String link);
    }

    public InfoBoxLayer() {
        super();
        mZIndex = LAYER_INFOBOX_ZINDEX;
        // The id uses the counter value one below its current value, and the increment restores
        // the counter, so this constructor leaves it unchanged.
        zCounter--;
        mId = INFOBOX_LAYER_ID + zCounter;
        zCounter++;
    }

    public void setOnHyperlinkListener(OnHyperlinkListener hyperlinkListener) {
        this.mHyperlinkListener = hyperlinkListener;
    }

    // ----------------------------------Event
    // -------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
        return super.onKeyDown(keyCode, event, mapView);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
        return super.onKeyUp(keyCode, event, mapView);
    }

    /*
     * Check if an infoWindow is double tap, the result will be return to
     * DoubleClickListener
     */
    @Override
    public boolean onDoubleTap(Point pt, LatLng latLng, MapView mapView) {
        // With no windows there is nothing to hit, and the info window is not hidden.
        if (mMapObj == null || mMapObj.isEmpty()) {
            return false;
        }

        boolean isFound = false;
        for (Integer zIndex : mReversedIndex) {
            List<InfoWindow> lstObj = mMapObj.get(zIndex);
            if (lstObj == null) {
                continue;
            }

            // Walks backwards, so within one z level the window at the end of the list is tested
            // first.
            for (int i = lstObj.size() - 1; i >= 0; i--) {
                InfoWindow infoBox = lstObj.get(i);
                Rect rect = infoBox.getRect();
                // Windows with no rectangle cannot be hit and are skipped.
                if (rect == null) {
                    continue;
                }

                if (rect.contains(pt.x, pt.y)) {
                    if (mDoubleClickListener != null) {
                        mDoubleClickListener.onDoubleClick(pt, latLng, infoBox);
                    }
                    // Counts as found even when no listener is set, so the tap is still consumed.
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                break;
            }
        }

        if (isFound) {
            return true;
        } else {
            // A tap outside every window closes the info window for this layer's id.
            mapView.hideInfoWindow(mId);
            return false;
        }
    }

    /*
     * Check if an infoWindow is long tap, the result will be return to
     * LongClickListener
     */
    @Override
    public boolean onLongTap(Point pt, LatLng latLng, MapView mapView) {
        // Same search as onDoubleTap, reporting to the long-click listener instead.
        if (mMapObj == null || mMapObj.isEmpty()) {
            return false;
        }

        boolean isFound = false;
        for (Integer zIndex : mReversedIndex) {
            List<InfoWindow> lstObj = mMapObj.get(zIndex);
            if (lstObj == null) {
                continue;
            }

            for (int i = lstObj.size() - 1; i >= 0; i--) {
                InfoWindow infoBox = lstObj.get(i);
                Rect rect = infoBox.getRect();
                if (rect == null) {
                    continue;
                }

                if (rect.contains(pt.x, pt.y)) {
                    if (mLongClickListener != null) {
                        mLongClickListener.onLongClick(pt, latLng, infoBox);
                    }
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                break;
            }
        }

        if (isFound) {
            return true;
        } else {
            mapView.hideInfoWindow(mId);
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Check if an infoWindow is clicked, the result will be return to
     * ClickListener
     */
    @Override
    public boolean onSingleTap(Point pt, LatLng latLng, final MapView mapView) {
        if (mMapObj == null || mMapObj.isEmpty()) {
            return false;
        }

        boolean isFound = false;
        for (Integer zIndex : mReversedIndex) {
            List<InfoWindow> lstObj = mMapObj.get(zIndex);
            if (lstObj == null) {
                continue;
            }

            for (int i = lstObj.size() - 1; i >= 0; i--) {
                InfoWindow infoBox = lstObj.get(i);
                Rect rect = infoBox.getRect();
                if (rect == null) {
                    continue;
                }

                if (rect.contains(pt.x, pt.y)) {
                    // Hyperlink rectangles are relative to the window's top-left corner, so the
                    // tap is translated. A tap at (120, 80) in a window whose rect starts at (100,
                    // 50) becomes (20, 30).
                    Point ptRelative = new Point(pt.x - rect.left, pt.y - rect.top);
                    boolean isProcessed = false;
                    if (mHyperlinkListener != null) {
                        Map<Rect, String> mapHyperlink = infoBox.getMapHyperlink();
                        if (mapHyperlink != null) {
                            Rect hyperlinkRect;
                            // Only the first hyperlink rectangle, in the map's key order, that
                            // contains the point is reported.
                            for (Iterator<Rect> iterator = mapHyperlink.keySet().iterator(); iterator
                                    .hasNext();) {
                                hyperlinkRect = iterator.next();
                                if (hyperlinkRect.contains(ptRelative.x, ptRelative.y)) {
                                    isProcessed = mHyperlinkListener.onClick(infoBox,
                                            mapHyperlink.get(hyperlinkRect));
                                    break;
                                }
                            }
                        }
                    }

                    // The click listener fires when no link was hit, when the hyperlink listener
                    // is null, or when it returned false.
                    if (!isProcessed && mClickListener != null) {
                        mClickListener.onClick(pt, latLng, infoBox);
                    }
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                break;
            }
        }

        if (isFound) {
            return true;
        } else {
            mapView.hideInfoWindow(mId);
            return false;
        }
    }

    // ----------------------------------Public
    // -------------------------------------------------------------------------

    public InfoWindow addInfoWindow(InfoWindowOptions infoBoxOpts) {
        // Null options create nothing and return null.
        if (infoBoxOpts == null) {
            return null;
        }
        // The new window is added to this layer and returned to the caller.
        InfoWindow infoBox = new InfoWindow(infoBoxOpts);
        add(infoBox);
        return infoBox;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return super.onTouchEvent(e, mapView);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
        return super.onTrackballEvent(event, mapView);
    }

}
