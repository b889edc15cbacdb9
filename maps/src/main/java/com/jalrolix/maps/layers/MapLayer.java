package com.jalrolix.maps.layers;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.objects.MapObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Base layer that keeps its map objects grouped by z-index in a sorted map. Drawing walks the keys
 * in ascending order, so higher z-indexes are painted on top. Taps walk mReversedIndex and each
 * list from last to first, so the topmost object is tested first.
 */
public abstract class MapLayer<T extends MapObject> {
	private static final String CUSTOME_LAYER_ID = "CL";
	public static final int ACTION_SINGLE_TAP = 0;
	public static final int ACTION_LONG_TAP = 1;
	/**
	 * One counter shared by every layer class. Each MapLayer constructor takes its current value
	 * and then increments it, so the first layer created gets "CL0", the next "CL1", and so on.
	 */
	protected static int zCounter = 0;

	public static final int LAYER_VECTOR_ZINDEX = 100;
	public static final int LAYER_MARKER_ZINDEX = 300;
	public static final int LAYER_INFOBOX_ZINDEX = 600;
	public static final int LAYER_CUSTOM_ZINDEX = 800;

	protected String mId = null;
	protected int mZIndex = LAYER_CUSTOM_ZINDEX;
	private LatLngBounds mBoundary = null;

	/**
	 * Objects are filed under obj.getZIndex() at the time they are added. remove(T) and indexOf
	 * look an object up by its current getZIndex(), so an object should keep the same z-index
	 * while it is in the layer.
	 */
	protected SortedMap<Integer, List<T>> mMapObj = null;
	/**
	 * Holds the keys of mMapObj in descending order. It must be rebuilt whenever a key is added to
	 * or removed from mMapObj, because the tap handlers iterate it instead of the map.
	 */
	protected List<Integer> mReversedIndex = null;

	protected int minZoomLevel = -1;
	protected int maxZoomLevel = -1;

	protected MapView mMapView = null;
	protected boolean isDefaultLayer = false;

	protected OnClickListener mClickListener = null;
	protected OnLongClickListener mLongClickListener = null;
	protected OnDoubleClickListener mDoubleClickListener = null;
	protected OnDragListener mDragListener = null;

	public interface OnClickListener {
		public boolean onClick(Point pt, LatLng latLng, MapObject mapObject);
	}

	public interface OnLongClickListener {
		public boolean onLongClick(Point pt, LatLng latLng, MapObject mapObject);
	}

	public interface OnDoubleClickListener {
		public boolean onDoubleClick(Point pt, LatLng latLng, MapObject mapObject);
	}

	public interface OnDragListener {
		public boolean onDragStart(Point pt, LatLng latLng, MapObject mapObject);

		public boolean onDragEnd(Point pt, LatLng latLng, MapObject mapObject);

		public boolean onDrag(Point pt, LatLng latLng, MapObject mapObject);
	}

	public MapLayer() {
		mMapObj = new TreeMap<Integer, List<T>>();
		mReversedIndex = new ArrayList<Integer>();
		mBoundary = null;
		mMapView = null;
		mZIndex = LAYER_CUSTOM_ZINDEX;
		mId = CUSTOME_LAYER_ID + (zCounter++);
		isDefaultLayer = false;
	}

	/**
	 * @return Unique Identifier of MapLayer
	 */
	public String getId() {
		return mId;
	}

	/**
	 * MapLayer.LAYER_VECTOR_ZINDEX
	 * MapLayer.LAYER_MARKER_ZINDEX
	 * MapLayer.LAYER_INFOBOX_ZINDEX
	 * MapLayer.LAYER_CUSTOM_ZINDEX
	 * 
	 * @param zIndex
	 */
	public void setZIndex(int zIndex) {
		// MapView is told before mZIndex changes, so during updateLayerIndex getZIndex() still
		// returns the old value.
		if (mMapView != null)
			mMapView.updateLayerIndex(this, zIndex);
		mZIndex = zIndex;
	}

	/**
	 * MapLayer.LAYER_VECTOR_ZINDEX
	 * MapLayer.LAYER_MARKER_ZINDEX
	 * MapLayer.LAYER_INFOBOX_ZINDEX
	 * MapLayer.LAYER_CUSTOM_ZINDEX
	 * 
	 * @return
	 */
	public int getZIndex() {
		return mZIndex;
	}

	/**
	 * Sort Index
	 */
	private void updateReversedLayers() {
		if (mReversedIndex == null) {
			mReversedIndex = new ArrayList<Integer>();
		} else
			mReversedIndex.clear();

		if (!mMapObj.isEmpty()) {
			mReversedIndex.addAll(mMapObj.keySet());
			// For example, keys {100, 150, 120} give [150, 120, 100].
			java.util.Collections.sort(mReversedIndex, Collections.reverseOrder());
		}
	}

	/**
	 * @return bound of all MapObject
	 */
	public final LatLngBounds getBoundary() {
		// Objects can move while in the layer, so the box is taken from where they are now.
		updateBoundary();
		return mBoundary;
	}

	/**
	 * Add To Sorted Map Layer
	 * 
	 * @param obj
	 * @return
	 */
	public boolean add(T obj) {
		if (obj == null)
			return false;
		List<T> lstObj = mMapObj.get(obj.getZIndex());
		if (lstObj == null) {
			lstObj = new ArrayList<T>();
			mMapObj.put(obj.getZIndex(), lstObj);
			// The reversed index is rebuilt only when a new z-index key appears, not on every add.
			updateReversedLayers();
		}
		lstObj.add(obj);
		obj.setLayer(this);
		return true;
	}

	/**
	 * Remove a mapobject with id
	 * id is unique identifier
	 * 
	 * @param objectId
	 * @return
	 */
	public boolean remove(String objectId) {
		return remove(objectId, true);
	}

	/**
	 * Remove a mapobject with id
	 * id is unique identifier
	 * 
	 * {@link #clear()}
	 * 
	 * @param objectId
	 * @return
	 */
	public boolean remove(String objectId, boolean isDestroy) {
		if (objectId == null)
			return false;
		// This is a linear scan of every list, and it returns at the first id match. Returning
		// right after the list is modified means iteration never resumes, which avoids a
		// ConcurrentModificationException. With duplicate ids, only the first match is removed.
		for (List<T> lstObj : mMapObj.values()) {
			for (T obj : lstObj) {
				if (objectId.equals(obj.getId())) {
					// An emptied list keeps its key in mMapObj and in mReversedIndex.
					lstObj.remove(obj);
					if (isDestroy)
						obj.destroy();
					obj.setLayer(null);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Remove a mapobject
	 * 
	 * @param obj
	 * @return
	 */
	public boolean remove(T obj) {
		return remove(obj, true);
	}

	/**
	 * Remove a mapobject
	 * 
	 * {@link #clear()}
	 * 
	 * @param obj
	 * @param isDestroy : is call destroy() method
	 * @return
	 */
	public boolean remove(T obj, boolean isDestroy) {
		if (obj == null)
			return false;

		List<T> lstObj = mMapObj.get(obj.getZIndex());
		// Matching uses equals(). Only the first equal entry in that z-index list is removed.
		if (lstObj != null && lstObj.contains(obj)) {
			lstObj.remove(obj);
			if (isDestroy)
				obj.destroy();
			obj.setLayer(null);
			return true;
		}
		return false;
	}

	/**
	 * Remove a list mapobject with zIndex
	 * zIndex is <LAYER_ZINDEX>
	 * 
	 * @param zIndex
	 * @return
	 */
	public boolean remove(int zIndex) {
		return remove(zIndex, true);
	}

	/**
	 * Remove a list mapobject with zIndex
	 * zIndex is <LAYER_ZINDEX>
	 * 
	 * {@link #clear()}
	 * 
	 * @param zIndex
	 * @param isDestroy
	 * @return
	 */
	public boolean remove(int zIndex, boolean isDestroy) {
		List<T> lstObj = mMapObj.get(zIndex);
		if (lstObj == null)
			return false;
		// The key is dropped and the reversed index is rebuilt before the objects are released.
		mMapObj.remove(zIndex);
		updateReversedLayers();
		for (T obj : lstObj) {
			if (obj == null)
				continue;
			if (isDestroy)
				obj.destroy();
			obj.setLayer(null);
		}
		return true;
	}

	/**
	 * Remove a mapobject with zIndex and index
	 * 
	 * @param zIndex
	 * @param index
	 * @return
	 */
	public boolean remove(int zIndex, int index) {
		return remove(zIndex, index, true);
	}

	/**
	 * Remove a mapobject with zIndex and index
	 * 
	 * {@link #clear()}
	 * 
	 * @param zIndex
	 * @param index
	 * @param isDestroy
	 * @return
	 */
	public boolean remove(int zIndex, int index, boolean isDestroy) {
		List<T> lstObj = mMapObj.get(zIndex);
		if (lstObj == null)
			return false;
		// An out-of-range index returns false instead of throwing.
		if (index < 0 || index >= lstObj.size())
			return false;
		// This removes by position. The key stays even if the list becomes empty.
		T obj = lstObj.remove(index);
		if (obj != null) {
			if (isDestroy)
				obj.destroy();
			obj.setLayer(null);
		}
		return true;
	}

	/**
	 * get MapObject with zIndex and index
	 * 
	 * @param zIndex
	 * @param index
	 * @return
	 */
	public T getMapObject(int zIndex, int index) {
		List<T> lstObj = mMapObj.get(zIndex);
		if (lstObj == null)
			return null;
		if (index < 0 || index >= lstObj.size())
			return null;
		return lstObj.get(index);
	}

	/**
	 * get MapObject with objectId
	 * objectId is unique identifier
	 * 
	 * @param objectId
	 * @return
	 */
	public T getMapObject(String objectId) {
		if (objectId == null)
			return null;
		for (List<T> lstObj : mMapObj.values()) {
			for (T obj : lstObj) {
				if (objectId.equals(obj.getId())) {
					return obj;
				}
			}
		}
		return null;
	}

	/**
	 * Get total MapObject
	 * 
	 * @return
	 */
	public int getMapObjectTotal() {
		int result = 0;
		for (List<T> lstObj : mMapObj.values()) {
			if (lstObj != null)
				result += lstObj.size();
		}
		return result;
	}

	/**
	 * get List MapObject with zIndex
	 * ZIndex is <LAYER_ZINDEX>
	 * 
	 * @param zIndex
	 * @return
	 */
	public final List<T> getLstMapObject(int zIndex) {
		// Returns the layer's own list, or null if there is no such key. Adding to it directly
		// skips setLayer.
		return mMapObj.get(zIndex);
	}

	/**
	 * Get index of mapobject
	 * 
	 * @param mapObject
	 * @return
	 */
	public int indexOf(T mapObject) {
		if (mapObject == null)
			return -1;
		List<T> lstObj = mMapObj.get(mapObject.getZIndex());
		if (lstObj != null)
			return lstObj.indexOf(mapObject);
		return -1;
	}

	/**
	 * Check layer has mapobject
	 * 
	 * @param mapObject
	 * @return
	 */
	public boolean contains(T mapObject) {
		if (mapObject == null)
			return false;
		// mMapObj is null after destroy().
		if (mMapObj == null || mMapObj.isEmpty())
			return false;
		for (List<T> lstObj : mMapObj.values()) {
			if (lstObj != null && lstObj.contains(mapObject))
				return true;
		}
		return false;
	}

	/**
	 * Clear all map Object on layer
	 */
	public void clear() {
		for (List<T> lstObj : mMapObj.values()) {
			if (lstObj == null)
				continue;
			// Objects are destroyed from last to first, then each list and the map are emptied.
			for (int i = lstObj.size() - 1; i >= 0; i--) {
				T obj = lstObj.get(i);
				if (obj != null)
					obj.destroy();
			}
			lstObj.clear();
		}
		mMapObj.clear();
	}

	/**
	 * Set zoom range
	 * 
	 * @param minZoom
	 * @param maxZoom
	 */
	public void setZoomRange(int minZoom, int maxZoom) {
		// -1 means no limit on that side. Both bounds are inclusive.
		minZoomLevel = minZoom;
		maxZoomLevel = maxZoom;
	}

	/**
	 * Set mapview
	 * 
	 * @param mapView
	 */
	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Get map view
	 * 
	 * @return
	 */
	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * Set default layer
	 * 
	 * @param isDefaultLayer
	 */
	public void setDefaultLayer(boolean isDefaultLayer) {
		this.isDefaultLayer = isDefaultLayer;
	}

	/**
	 * Check layer is default layer
	 * 
	 * @return
	 */
	public boolean isDefaultLayer() {
		return isDefaultLayer;
	}

	/**
	 * draw layer
	 * 
	 * @param canvas
	 * @param mapView
	 * @param pj
	 * @param bound
	 */
	public void draw(Canvas canvas, MapView mapView, Projection pj, LatLngBounds bound) {
		// For example, a range of (5, -1) draws at zoom 5 and above, and (-1, 12) draws up to zoom
		// 12.
		if (minZoomLevel != -1 || maxZoomLevel != -1) {
			int zoom = mapView.getZoom();
			if (minZoomLevel != -1 && zoom < minZoomLevel)
				return;
			if (maxZoomLevel != -1 && zoom > maxZoomLevel)
				return;
		}
		if (mMapObj == null) {
			return;
		}

		// Lower keys are drawn first. Within a key, objects are drawn in insertion order, so later
		// objects cover earlier ones.
		for (Integer zIndex : mMapObj.keySet()) {
			List<T> lstObj = mMapObj.get(zIndex);
			if (lstObj == null)
				continue;
			for (T obj : lstObj) {
				if (obj != null)
					obj.draw(canvas, mapView, pj, bound);
			}
		}
	}

	/**
	 * Destroy all map objects and release references held by the layer
	 */
	public void destroy() {
		// Afterwards mMapObj is null. draw, contains, the tap handlers and updateBoundary return
		// early in that state.
		if (mMapObj != null) {
			for (List<T> lstObj : mMapObj.values()) {
				if (lstObj == null)
					continue;
				for (int i = 0; i < lstObj.size(); i++) {
					T obj = lstObj.get(i);
					if (obj != null) {
						obj.destroy();
					}
				}
				lstObj.clear();
				lstObj = null;
			}
			mMapObj = null;
		}
		mBoundary = null;
		mMapView = null;
	}

	/**
	 * Shifts the drawable's bounds by (x, y), draws it and puts the bounds back. For example,
	 * bounds (0,0,20,30) with x=100, y=50 draw at (100,50,120,80) on every call. The method is
	 * synchronized on the class, so callers do not interleave bound changes.
	 */
	protected static synchronized void drawAt(Canvas canvas, Drawable drawable, int x, int y) {
		Rect bounds;

		bounds = new Rect();
		drawable.copyBounds(bounds);
		drawable.setBounds(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
	}

	/**
	 * Handle key down event
	 * 
	 * @param keyCode
	 * @param event
	 * @param mapView
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Handle key up event
	 * 
	 * @param keyCode
	 * @param event
	 * @param mapView
	 * @return
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Handle MotionEvent event
	 * 
	 * @param event
	 * @param mapView
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Handle trackball event event
	 * 
	 * @param event
	 * @param mapView
	 * @return
	 */
	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Handle single tap event
	 * 
	 * @param pt
	 * @param latLng
	 * @param mapView
	 * @return
	 */
	public boolean onSingleTap(Point pt, LatLng latLng, MapView mapView) {
		if (mClickListener == null)
			return false;
		if (mMapObj == null || mMapObj.isEmpty())
			return false;
		// Hits are offered to the listener from the topmost object down. The first listener call
		// that returns true stops the search; returning false lets lower objects be tried.
		for (Integer zIndex : mReversedIndex) {
			List<T> lstObj = mMapObj.get(zIndex);
			if (lstObj == null)
				continue;
			for (int i = lstObj.size() - 1; i >= 0; i--) {
				MapObject object = lstObj.get(i);
				if (object.pointInObject(pt, latLng)) {
					if (mClickListener.onClick(pt, latLng, object))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handle double event
	 * 
	 * @param pt
	 * @param latLng
	 * @param mapView
	 * @return
	 */
	public boolean onDoubleTap(Point pt, LatLng latLng, MapView mapView) {
		if (mDoubleClickListener == null)
			return false;
		if (mMapObj == null || mMapObj.isEmpty())
			return false;
		for (Integer zIndex : mReversedIndex) {
			List<T> lstObj = mMapObj.get(zIndex);
			if (lstObj == null)
				continue;
			for (int i = lstObj.size() - 1; i >= 0; i--) {
				MapObject object = lstObj.get(i);
				if (object.pointInObject(pt, latLng)) {
					if (mDoubleClickListener.onDoubleClick(pt, latLng, object))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handle long tap event
	 * 
	 * @param pt
	 * @param latLng
	 * @param mapView
	 * @return
	 */
	public boolean onLongTap(Point pt, LatLng latLng, MapView mapView) {
		if (mLongClickListener == null)
			return false;
		if (mMapObj == null || mMapObj.isEmpty())
			return false;
		for (Integer zIndex : mReversedIndex) {
			List<T> lstObj = mMapObj.get(zIndex);
			if (lstObj == null)
				continue;
			for (int i = lstObj.size() - 1; i >= 0; i--) {
				MapObject object = lstObj.get(i);
				if (object.pointInObject(pt, latLng)) {
					if (mLongClickListener.onLongClick(pt, latLng, object))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handle scroll event
	 * 
	 * @param e1
	 * @param e2
	 * @param distanceX
	 * @param distanceY
	 * @return
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * Recompute the boundary of all map objects on the layer
	 */
	protected void updateBoundary() {
		mBoundary = null;
		if (mMapObj == null)
			return;
		mBoundary = new LatLngBounds();
		for (List<T> lstObj : mMapObj.values()) {
			if (lstObj == null)
				continue;
			for (T obj : lstObj) {
				if (obj != null) {
					mBoundary.union(obj.getBoundary());
				}
			}
		}
	}

	/**
	 * set listener
	 * 
	 * @param listenser
	 */
	public void setOnClickListener(OnClickListener listenser) {
		mClickListener = listenser;
	}

	/**
	 * set listener
	 * 
	 * @param listenser
	 */
	public void setOnLongClickListener(OnLongClickListener listenser) {
		mLongClickListener = listenser;
	}

	/**
	 * set listener
	 * 
	 * @param listenser
	 */
	public void setOnDoubleClickListener(OnDoubleClickListener listenser) {
		mDoubleClickListener = listenser;
	}

	/**
	 * set listener
	 * 
	 * @param listenser
	 */
	public void setOnDragListener(OnDragListener listenser) {
		mDragListener = listenser;
	}

	/**
	 * The z-index bands are: vector 100–299, marker 300–599, info box 600–799, custom 800 up to
	 * Integer.MAX_VALUE.
	 */
	public static int getVectorZIndexMax() {
		return LAYER_MARKER_ZINDEX - 1;
	}

	public static int getVectorZIndexMin() {
		return LAYER_VECTOR_ZINDEX;
	}

	public static int getMarkerZIndexMax() {
		return LAYER_INFOBOX_ZINDEX - 1;
	}

	public static int getMarkerZIndexMin() {
		return LAYER_MARKER_ZINDEX;
	}

	public static int getInfoBoxZIndexMax() {
		return LAYER_CUSTOM_ZINDEX - 1;
	}

	public static int getInfoBoxZIndexMin() {
		return LAYER_INFOBOX_ZINDEX;
	}

	public static int getCustomZIndexMax() {
		return Integer.MAX_VALUE;
	}

	public static int getCustomZIndexMin() {
		return LAYER_CUSTOM_ZINDEX;
	}
}
