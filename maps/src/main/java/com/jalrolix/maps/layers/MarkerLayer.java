/*
 * Keeps markers in z-index buckets and answers taps by testing each marker's screen rect, highest
 * z-index first and, within a bucket, the last added first. A long tap on a draggable marker
 * starts a drag: it stores the marker in draggingMarker and the finger's offset from the marker's
 * anchor pixel. onTouchEvent then moves that marker on each ACTION_MOVE and ends the drag on
 * ACTION_UP. A drag is started by onLongTap or setDraggingMarker before onTouchEvent can move
 * anything.
 */
package com.jalrolix.maps.layers;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;
import com.jalrolix.maps.util.AppInfo;

import java.util.List;

/**
 * Layer contain Marker
 */
public class MarkerLayer extends MapLayer<Marker> {
	protected static final String MARKER_LAYER_ID = "ML";

	protected int offsetX = 0;
	protected int offsetY = 0;
	protected Marker draggingMarker;

	/**
	 * The base constructor has already used zCounter and bumped it, so this reuses that number.
	 * For example, zCounter 4 becomes 5 in the base, then goes back to 4 for "ML4", then returns
	 * to 5.
	 */
	public MarkerLayer() {
		mZIndex = LAYER_MARKER_ZINDEX;
		zCounter--;
		mId = MARKER_LAYER_ID + zCounter;
		zCounter++;
	}

	/**
	 * Add new marker to layer
	 * 
	 * @param opts
	 * @return
	 */
	public Marker addMarker(MarkerOptions opts) {
		if (opts == null)
			return null;
		Marker marker = new Marker(opts);
		add(marker);
		return marker;
	}

	/**
	 * Only the first marker whose rect holds the point is considered. If that marker is not
	 * draggable, the method returns false without trying markers beneath it. Projection comes from
	 * mMapView, so setMapView must have been called.
	 */
	@Override
	public boolean onLongTap(Point pt, LatLng latLng, MapView mapView) {
		if (mMapObj == null || mMapObj.isEmpty())
			return false;
		for (Integer index : mReversedIndex) {
			List<Marker> lstObj = mMapObj.get(index);
			if (lstObj == null)
				continue;
			for (int i = lstObj.size() - 1; i >= 0; i--) {
				Marker marker = lstObj.get(i);
				Rect rect = marker.getRect();
				if (rect != null && rect.contains(pt.x, pt.y)) {
					boolean isProcessed = false;
					if (mLongClickListener != null)
						isProcessed = mLongClickListener.onLongClick(pt, latLng, marker);
					if (isProcessed)
						return true;
					else {
						if (marker.isDraggable()) {
							draggingMarker = marker;

							LatLng markerPos = marker.getPosition();
							Point markerPoint = mMapView.getProjection().toViewPixel(markerPos);

							AppInfo.logE("Marker Position: " + markerPos);
							AppInfo.logE("Marker Point: " + markerPoint);
							// The offset keeps the grab point under the finger. A touch at
							// (110,205) on a marker drawn at (100,200) gives (10,5), so a move to
							// (150,250) puts the marker at (140,245).
							offsetX = pt.x - markerPoint.x;
							offsetY = pt.y - markerPoint.y;
							if (mDragListener != null) {
								mDragListener.onDragStart(pt, latLng, marker);
							}

							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onSingleTap(Point pt, LatLng latLng, MapView mapView) {
		if (mMapObj == null || mMapObj.isEmpty())
			return false;
		for (Integer index : mReversedIndex) {
			List<Marker> lstObj = mMapObj.get(index);
			if (lstObj == null)
				continue;
			for (int i = lstObj.size() - 1; i >= 0; i--) {
				Marker marker = lstObj.get(i);
				Rect rect = marker.getRect();
				if (rect != null && rect.contains(pt.x, pt.y)) {
					boolean isProcessed = false;
					if (mClickListener != null)
						isProcessed = mClickListener.onClick(pt, latLng, marker);
					// An unconsumed tap on the first hit marker opens its info window, and the
					// search stops there.
					if (isProcessed)
						return isProcessed;
					else
						return marker.showInfoWindow(mapView);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(Point pt, LatLng latLng, MapView mapView) {
		if (mDoubleClickListener == null)
			return false;
		if (mMapObj == null || mMapObj.isEmpty())
			return false;
		for (Integer index : mReversedIndex) {
			List<Marker> lstObj = mMapObj.get(index);
			if (lstObj == null)
				continue;
			for (int i = lstObj.size() - 1; i >= 0; i--) {
				Marker marker = lstObj.get(i);
				Rect rect = marker.getRect();
				if (rect != null && rect.contains(pt.x, pt.y)) {
					return mDoubleClickListener.onDoubleClick(pt, latLng, marker);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {

		if (draggingMarker != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				AppInfo.logE("MotionEvent: x=" + event.getX() + " - y=" + event.getY());

				AppInfo.logE("Original Postion: " + draggingMarker.getPosition());
				// Subtracting the grab offset turns the finger position back into the marker's
				// anchor pixel.
				LatLng posMove = mMapView.getProjection().fromViewPixel((int) event.getX() - offsetX, (int) event.getY() - offsetY);
				AppInfo.logE("New Postion: " + posMove);

				// The layer's boundary needs no update: getBoundary reads the marker's position.
				draggingMarker.setPosition(posMove);

				if (mDragListener != null) {
					Point pt = mMapView.getProjection().toViewPixel(posMove);
					mDragListener.onDrag(pt, posMove, draggingMarker);
				}
				mMapView.invalidate();
				return true;
			// Clearing draggingMarker after the listener call ends the drag, so later touches
			// return false until a new drag starts.
			case MotionEvent.ACTION_UP:
				mMapView.invalidate();
				if (mDragListener != null) {
					Point pt = mMapView.getProjection().toViewPixel(draggingMarker.getPosition());
					mDragListener.onDragEnd(pt, draggingMarker.getPosition(), draggingMarker);
				}
				draggingMarker = null;
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Set dragging marker, adding it to the layer if it is not there yet
	 */
	public void setDraggingMarker(Marker marker) {
		this.draggingMarker = marker;

		// The contains check stops a marker from being added twice. A null marker just clears the
		// drag, because add ignores null.
		if (!contains(marker))
			this.add(marker);
	}

}
