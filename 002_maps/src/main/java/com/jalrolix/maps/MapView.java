package com.jalrolix.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.controls.GPSControl;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.controls.ScaleControl;
import com.jalrolix.maps.controls.ZoomControl;
import com.jalrolix.maps.eventdetector.TwoFingerTapDetector;
import com.jalrolix.maps.layers.InfoBoxLayer;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.layers.MarkerLayer;
import com.jalrolix.maps.layers.VectorLayer;
import com.jalrolix.maps.objects.Circle;
import com.jalrolix.maps.objects.CircleOptions;
import com.jalrolix.maps.objects.InfoWindow;
import com.jalrolix.maps.objects.InfoWindowOptions;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;
import com.jalrolix.maps.objects.Polygon;
import com.jalrolix.maps.objects.PolygonOptions;
import com.jalrolix.maps.objects.Polyline;
import com.jalrolix.maps.objects.PolylineOptions;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.util.MapConfig.MapMessage;
import com.jalrolix.maps.util.MapTile;
import com.jalrolix.maps.util.MapTileManager;
import com.jalrolix.maps.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * View for display map and handle map event
 * 
 * 
 */
public class MapView extends ViewGroup implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener,
		TwoFingerTapDetector.OnTwoFingerListener {
	
	//variable for filling a plain background when no background image is available
	private static Paint paintBackground = new Paint();

	// --- variables for process map
	MapOptions mapOptions = new MapOptions();
	private int viewWidth = 0;
	private int viewHeight = 0;
	private Rect rectView = new Rect();

	/**
	 * center coordinate of map need to move to
	 */
	private LatLng ptOldCenter;

	/**
	 * current center of map when display
	 */
	private LatLng ptCenter;

	// --- variables for process event
	Handler handlerMapEvent = new MapEventHandler();
	MapEventListener mapEventListener = null;

	// Movement states of the map.
	private static interface TouchMode {
		int TOUCH_MODE_REST = -1;
		int TOUCH_MODE_DOWN = 0;
		int TOUCH_MODE_SCROLL = 1;
		int TOUCH_MODE_FLING = 2;
	}

	private boolean hasJustDoubleTap = false;

	// --- variable for load map
	private MapTileManager mapTileManager;
	private List<MapTile> gridTiles; // lay toa do cac tile hien thi tren
										// man hinh khi ko scale
											
											
	private List<MapTile> cacheScreenGridTiles = new LinkedList<MapTile>();

	/**
	 * current zoom level
	 */
	private int mZoomLevel;

	// Variables for scaling.
	private AutoZoom autoZoom = null;
	private LatLng centerAutoZoom = null;

	private Point centerTouchWhenZoom = null;
	private float centerPointAfterZoomX;
	private float centerPointAfterZoomY;

	/**
	 * scale for zooming map
	 */
	private float scaleMap = 1;

	private int modeTouch = TouchMode.TOUCH_MODE_REST; // mode user touch on the map
	private int fingerTouchNumber = 0; // number of finger do user touch on
										// the map

	// --- Variables for hold some parameters configuration for map
	private GestureDetector gdGestureScan;
	private ScaleGestureDetector mScaleDetector;
	private TwoFingerTapDetector mTwoFingerTapDetector;

	private FlingRunnable mapFling;
	private AnimateMoveMapHandler handlerAnimateMoveMap = new AnimateMoveMapHandler();

	private int actionMode = ActionMode.NONE;

	private ArrayList<Float> historyMovementZoom = new ArrayList<Float>();

	// --- variables for process layer
	private SortedMap<Integer, MapLayer<? extends MapObject>> mLayers = null;
	private List<Integer> mReversedIndex = null;

	private MarkerLayer defaultMarkerLayer = null;
	private VectorLayer defaultVectorLayer = null;
	private InfoBoxLayer defaultInfoWindowLayer = null;

	// --- variables for process event
	private List<BaseControl> mControls = null;

	//--- Constructor create a new map
	// -------------------------------------------------------------------------------------------

	/**
	 * Constructor for display map later
	 * 
	 * @param context
	 */
	public MapView(Context context) {
		super(context);
		// get attribute of map
		updateMapOptions(context, null);
		// init componemt of map
		initMapView(context);
	}

	/**
	 * Constructor for display map later
	 * 
	 * @param context
	 * @param attrs
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// get attribute of map
		updateMapOptions(context, attrs);
		// init componemt of map
		initMapView(context);
	}

	/**
	 * Constructor for display map later
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// get attribute of map
		updateMapOptions(context, attrs);
		// init componemt of map
		initMapView(context);
	}

	//-- Destroy map
	// ------------------------------------------------------------------------------------------------------
	/**
	 * destroy map view
	 */
	public void destroy() {
		//destroy control
		removeAllControl();
		
		// Layers are destroyed before the detectors and caches are released. After this the view
		// must not be used, since most fields are null.
		if (mLayers != null) {
			//clear all layer
			for (Integer zIndex : mLayers.keySet()) {
				MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
				if (layer != null) {
					layer.destroy();
				}
			}
			//clear list layer
			mLayers.clear();
			mLayers = null;
		}
		gdGestureScan = null;
		mScaleDetector = null;
		mTwoFingerTapDetector = null;
		mapFling = null;
		handlerAnimateMoveMap = null;
		
		//clear cache background when zoom, move
		if (cacheScreenGridTiles != null) {
			cacheScreenGridTiles.clear();
			cacheScreenGridTiles = null;
		}

		//clear cache gridTiles current display
		if (gridTiles != null) {
			gridTiles.clear();
			gridTiles = null;
		}
		
		//clear cache tile map current
		if (mapTileManager != null) {
			mapTileManager.destroy();
			mapTileManager = null;
		}
		
		//clear log history of scale when zooming
		if (historyMovementZoom != null) {
			historyMovementZoom.clear();
			historyMovementZoom = null;
		}
	}

	//-- Getter for show current variable of MapView
	// --------------------------------------------------------------------------
	/**
	 * get current map option of map
	 * 
	 * @return current map option
	 */
	public final MapOptions getOptions() {
		return mapOptions;
	}

	/**
	 * get App Key
	 * 
	 * @return App key
	 */
	public final String getAppKey() {
		return AppInfo.appKey;
	}

	/**
	 * get App ID
	 * 
	 * @return App ID
	 */
	public final String getAppId() {
		return AppInfo.appId;
	}
	
	/**
	 * get handler of event control
	 * 
	 * @return handler of map
	 */
	public Handler getMapEventHandler() {
		return handlerMapEvent;
	}

	/**
	 * set listener for map event
	 * 
	 * @param listener
	 *            for handle map event
	 */
	public void setMapEventListener(MapEventListener listener) {
		mapEventListener = listener;
	}

	/**
	 * set marker click listener
	 * 
	 * @param listener
	 *            for click marker
	 */
	public void setMarkerClickListener(MapLayer.OnClickListener listener) {
		if (defaultMarkerLayer != null) {
			defaultMarkerLayer.setOnClickListener(listener);
		}
	}

	/**
	 * set marker long click Listener
	 * 
	 * @param listener
	 *            for listen marker long click
	 */
	public void setMarkerLongClickListener(MapLayer.OnLongClickListener listener) {
		if (defaultMarkerLayer != null) {
			defaultMarkerLayer.setOnLongClickListener(listener);
		}
	}

	/**
	 * set marker double click listener
	 * 
	 * @param listener
	 *            for listen marker double click
	 */
	public void setMarkerDoubleClickListener(MapLayer.OnDoubleClickListener listener) {
		if (defaultMarkerLayer != null) {
			defaultMarkerLayer.setOnDoubleClickListener(listener);
		}
	}

	/**
	 * set marker drag listener
	 * 
	 * @param listener
	 *            for listen marker drag
	 */
	public void setMarkerDragListener(MapLayer.OnDragListener listener) {
		if (defaultMarkerLayer != null) {
			defaultMarkerLayer.setOnDragListener(listener);
		}
	}

	/**
	 * set vector click listener
	 * 
	 * @param listener
	 *            for listen vector click
	 */
	public void setVectorClickListener(MapLayer.OnClickListener listener) {
		if (defaultVectorLayer != null) {
			defaultVectorLayer.setOnClickListener(listener);
		}
	}

	/**
	 * set vector long click listener
	 * 
	 * @param listener
	 *            for listen vector long click
	 */
	public void setVectorLongClickListener(MapLayer.OnLongClickListener listener) {
		if (defaultVectorLayer != null) {
			defaultVectorLayer.setOnLongClickListener(listener);
		}
	}

	/**
	 * set vector double click listener
	 * 
	 * @param listener
	 *            for listen vector double click
	 */
	public void setVectorDoubleClickListener(MapLayer.OnDoubleClickListener listener) {
		if (defaultVectorLayer != null) {
			defaultVectorLayer.setOnDoubleClickListener(listener);
		}
	}

	/**
	 * set vector drag listener
	 * 
	 * @param listener
	 *            for listen vector drag
	 */
	public void setVectorDragListener(MapLayer.OnDragListener listener) {
		if (defaultVectorLayer != null) {
			defaultVectorLayer.setOnDragListener(listener);
		}
	}

	/**
	 * set info window click listener
	 * 
	 * @param listener
	 *            for listen info window click
	 */
	public void setInfoWindowClickListener(MapLayer.OnClickListener listener) {
		if (defaultInfoWindowLayer != null) {
			defaultInfoWindowLayer.setOnClickListener(listener);
		}
	}

	/**
	 * set info window long click listener
	 * 
	 * @param listener
	 *            for listen info window long click
	 */
	public void setInfoWindowLongClickListener(MapLayer.OnLongClickListener listener) {
		if (defaultInfoWindowLayer != null) {
			defaultInfoWindowLayer.setOnLongClickListener(listener);
		}
	}

	/**
	 * set info window double click listener
	 * 
	 * @param listenner
	 *            for listen info window double click
	 */
	public void setInfoWindowDoubleClickListener(MapLayer.OnDoubleClickListener listenner) {
		if (defaultInfoWindowLayer != null) {
			defaultInfoWindowLayer.setOnDoubleClickListener(listenner);
		}
	}

	/**
	 * set info window hyper link listener
	 * 
	 * @param listener
	 *            for listen info window hyper link click
	 */
	public void setInfoWindowHyperlinkListener(InfoBoxLayer.OnHyperlinkListener listener) {
		if (defaultInfoWindowLayer != null) {
			defaultInfoWindowLayer.setOnHyperlinkListener(listener);
		}
	}

	//--- Setter for edit variable for map
	//-------------------------------------------------------------------------
	/**
	 * set map key
	 * 
	 * @param appKey
	 */
	public void setMapKey(String appKey) { 
		AppInfo.appKey = appKey;
	}

	/**
	 * get actual width of map 
	 * @return actual width of map
	 */
	public int getMapWidth() {
		return viewWidth;
	}

	/**
	 * get actual height of map 
	 * @return actual height of map
	 */
	public int getMapHeight() { 
		return viewHeight;
	}

	/**
	 * get max level of map
	 * @return get max level of zoom
	 */
	public int getZoomMax() {
		return MapConfig.MapConstants.RESOLUTIONS.length - 1;
	}
	
	/**
	 * get min level of map
	 * @return get min level of zoom
	 */
	public int getZoomMin() {
		return 0;
	}
	
	/**
	 * get current map mode (autozoom, fitbound, none...)
	 * @return current map mode
	 */
	public int getMapMode() {
		return actionMode;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * set the map to display new level of zoom
	 * 
	 * @param nNewZoomLevel
	 *            new level of zoom
	 * @param isRedraw
	 *            execute redraw map or not
	 */
	public void setZoom(int nNewZoomLevel, boolean isRedraw) {
		// No range check is made. The level indexes RESOLUTIONS, so callers must keep it between
		// getZoomMin() and getZoomMax().
		if (mZoomLevel == nNewZoomLevel) {
			return;
		}
		mZoomLevel = nNewZoomLevel;
		if (isRedraw) {
			refresh();
			// bound changed event
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
		}
	}

	/**
	 * set the map to display new level of zoom
	 * 
	 * @param nNewZoomLevel
	 *            new level of zoom
	 */
	public void setZoom(int nNewZoomLevel) {
		setZoom(nNewZoomLevel, true);
	}

	/**
	 * get current zoom level of the map
	 * 
	 * @return current zoom level
	 */
	public int getZoom() {
		return mZoomLevel;
	}

	/**
	 * set the map to focus on point (new center of the map)
	 * 
	 * @param ptNewCenter
	 *            coordinate of the center
	 * @param isRedraw
	 *            execute reload tile or not
	 */
	public void setCenter(LatLng ptNewCenter, boolean isRedraw) {
		// ptNewCenter must not be null.
		ptOldCenter = ptCenter;
		ptCenter = ptNewCenter.clone();
		if (isRedraw) {
			refresh();
			// Events are sent only on a redraw and only when the center really changed.
			// ptOldCenter then becomes the reference for the next comparison.
			if (ptCenter != null && !ptCenter.equals(ptOldCenter)) {
				// center changed and bound changed events
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
				ptOldCenter = ptCenter.clone();
			}
		}
	}
	
	/**
	 * set the map to focus on point (new center of the map)
	 * 
	 * @param ptNewCenter
	 *            coordinate of the center
	 */
	public void setCenter(LatLng ptNewCenter) {
		setCenter(ptNewCenter, true);
	}

	/**
	 * get coordinate of current center
	 * 
	 * @return current center
	 */
	public final LatLng getCenter() {
		return ptCenter;
	}

	/**
	 * set the map to new mode of map
	 * 
	 * @param mapType
	 *            new type for map
	 * @param isUpdate
	 *            execute redraw map or not
	 */
	public void setMapType(int mapType, boolean isUpdate) {
		mapOptions.mapType(mapType);
		if (isUpdate) {
			refresh();
			// map type control
			updateControl(2);
		}
	}

	/**
	 * set the map to new mode of map
	 * 
	 * @param mapType
	 *            new type for map
	 */
	public void setMapType(int mapType) {
		setMapType(mapType, true);
	}

	/**
	 * get the current mode of map
	 * 
	 * @return current type for map
	 */
	public int getMapType() {
		return mapOptions.getMapType();
	}

	/**
	 * set enable or disable for zoom gestures
	 * 
	 * @param enabled
	 *            status for setting
	 */
	public void setZoomGesturesEnabled(boolean enabled) {
		mapOptions.zoomGesturesEnabled(enabled);
	}

	/**
	 * check the map can zoom or not
	 * 
	 * @return enalbed zoom or disable
	 */
	public boolean isZoomGesturesEnabled() {
		return mapOptions.getZoomGesturesEnabled();
	}

	/**
	 * set enable or disable for move gestures
	 * 
	 * @param enabled
	 *            set enable or disable move gesture
	 */
	public void setPanGesturesEnabled(boolean enabled) {
		mapOptions.panGesturesEnabled(enabled);
	}

	/**
	 * get enabled or disable for move gestures
	 * 
	 * @return enable or disable move gestures
	 */
	public boolean isPanGesturesEnabled() {
		return mapOptions.getPanGesturesEnabled();
	}

	/**
	 * set enabled or disable for zoom control
	 * 
	 * @param enabled
	 *            zoom control
	 * @param isUpdate
	 *            status for update control
	 */
	public void setZoomControlEnabled(boolean enabled, boolean isUpdate) {
		mapOptions.zoomControlEnabled(enabled);
		if (enabled) {
			addControl(1);
		} else {
			removeControl(1, true);
		}
		checkZoomControl();
		if (isUpdate) {
			updateControl(1);
		}
	}

	/**
	 * set enable or disable for zoom control
	 * 
	 * @param enabled
	 *            set disable or enable zoom control
	 */
	public void setZoomControlEnabled(boolean enabled) {
		setZoomControlEnabled(enabled, true);
	}

	/**
	 * check enable or disable zoom control
	 * 
	 * @return true or false result for check enable or disable zoom control
	 */
	public boolean isZoomControlEnabled() {
		return mapOptions.getZoomControlEnabled();
	}

	/**
	 * set enable or disable for map type control
	 * 
	 * @param enabled
	 * @param isUpdate
	 */
	public void setMapTypeControlEnabled(boolean enabled, boolean isUpdate) {
		mapOptions.mapTypeControlEnabled(enabled);
		if (enabled) {
			addControl(2);
		} else {
			removeControl(2, true);
		}
		if (isUpdate) {
			updateControl(2);
		}
	}

	/**
	 * set enable or disable for map type control
	 * 
	 * @param enabled
	 *            enable or disable for map type control
	 */
	public void setMapTypeControlEnabled(boolean enabled) {
		setMapTypeControlEnabled(enabled, true);
	}

	/**
	 * check enable or disable for map type control
	 * 
	 * @return enable or disable for map type control
	 */
	public boolean isMapTypeControlEnabled() {
		return mapOptions.getMapTypeControlEnabled();
	}

	/**
	 * set enabled or disable for GPS control
	 * 
	 * @param enabled
	 *            enable or disable for GPS control
	 * @param isUpdate
	 *            execute update view or not
	 */
	public void setGPSControlEnabled(boolean enabled, boolean isUpdate) {
		mapOptions.gpsControlEnabled(enabled);
		if (enabled) {
			addControl(3);
		} else {
			removeControl(3, true);
		}
		if (isUpdate) {
			updateControl(3);
		}
	}

	/**
	 * set enable or disable for GPS control
	 * 
	 * @param enabled
	 *            enable or disable for GPS control
	 */
	public void setGPSControlEnabled(boolean enabled) {
		setGPSControlEnabled(enabled, true);
	}

	/**
	 * get enable or disable for GPS control
	 * 
	 * @return enable or disable for GPS control
	 */
	public boolean isGPSControlEnabled() {
		return mapOptions.getGPSControlEnabled();
	}

	/**
	 * set enable or disable for scale control
	 * 
	 * @param enabled
	 *            enable or disable for scale control
	 * @param isUpdate
	 *            execute update view or not
	 */
	public void setScaleControlEnabled(boolean enabled, boolean isUpdate) {
		mapOptions.scaleControlEnabled(enabled);
		if (enabled) {
			addControl(4);
		} else {
			removeControl(4, true);
		}
		if (isUpdate) {
			updateControl(4);
		}
	}

	/**
	 * set enable or disable for scale control
	 * 
	 * @param enabled
	 *            enable or disable for scale control
	 */
	public void setScaleControlEnabled(boolean enabled) {
		setScaleControlEnabled(enabled, true);
	}

	/**
	 * get enable or disable for scale control
	 * 
	 * @return enable or disable for scale control
	 */
	public boolean isScaleControlEnabled() {
		return mapOptions.getScaleControlEnabled();
	}

	/**
	 * return center and zoom level for an array of coordinate
	 * 
	 * @param boundary
	 *            area for calculate center and zoom level
	 * @param minZoomLevel
	 *            for search minimum of the zoom level
	 * @param maxZoomLevel
	 *            for search maximum of the zoom level
	 * @param theBestSuit
	 *            guess to find the best-suited level
	 * @return true if calculated successful
	 */
	public boolean fitBounds(LatLngBounds boundary, Integer minZoomLevel,
			Integer maxZoomLevel, boolean theBestSuit) {
		if (boundary == null || boundary.getCenter() == null) {
			return false;
		}
		if (minZoomLevel == null) {
			minZoomLevel = getZoomMin();
		}
		if (maxZoomLevel == null) {
			maxZoomLevel = getZoomMax();
		}
		if (minZoomLevel > maxZoomLevel) {
			return false;
		}
		int tmpZoom = MapUtils.getZoomFromBoundary(this, boundary);
		
		if (theBestSuit) {
			Projection proj = new Projection(boundary.getCenter(), rectView, tmpZoom, 1);
			LatLngBounds newBoundView = proj.getViewBoundary();
			// If the fitted view leaves less than a quarter of its width or height as margin, the
			// map zooms out one level. For example, a view 100 units wide around a boundary 80
			// wide leaves 20, which is below 25.
			if (newBoundView.width() - boundary.width() < newBoundView.width() / 4.0
					|| newBoundView.height() - boundary.height() < newBoundView.height() / 4.0) {
				tmpZoom--;
			}
		}
		// The clamp comes after the adjustment, so the final level always stays within the given
		// limits.
		if (tmpZoom > maxZoomLevel) {
			tmpZoom = maxZoomLevel;
		}
		if (tmpZoom < minZoomLevel) {
			tmpZoom = minZoomLevel;
		}
		// The zoom is set without redrawing, so setCenter draws once. If the center does not
		// change, no event is sent even when the zoom did.
		setZoom(tmpZoom, false);
		setCenter(boundary.getCenter(), true);
		return true;
	}

	/**
	 * return center and zoom level for an array of coordinate
	 * 
	 * @param boundary
	 *            area for calculate center and zoom level
	 * @param theBestSuit
	 *            guess to find the best-suited level
	 * @return true if calculated successful
	 */
	public boolean fitBounds(LatLngBounds boundary, boolean theBestSuit) {
		return fitBounds(boundary, null, null, theBestSuit);
	}

	/**
	 * return center and zoom level for an array of coordinate
	 * 
	 * @param boundary
	 *            area for calculate center and zoom level
	 * @return true if calculated successful
	 */
	public boolean fitBounds(LatLngBounds boundary) {
		return fitBounds(boundary, null, null, false);
	}

	/**
	 * move to desired coordinate
	 * 
	 * @param ptNewCenter
	 *            coordinate for move to
	 */
	public void moveTo(LatLng ptNewCenter) {
		handlerAnimateMoveMap.setNextCenter(ptNewCenter);
		handlerAnimateMoveMap.sendEmptyMessage(0);
	}

	/**
	 * zoom in map
	 * 
	 * @return true if zoom in success or false
	 */
	public boolean zoomIn() {
		return zoomIn(null);
	}

	/**
	 * zoom in the map to with focus is touch point
	 * 
	 * @param pt
	 *            screen coordinate focus mouse on screent
	 * @return true if zoom in success or false
	 */
	public boolean zoomIn(Point pt) {
		if (canZoomIn()) {
			// A request made while a zoom is animating is dropped, but it still returns true.
			if (autoZoom == null || autoZoom.isCompleted()) {
				// This runs before the level changes, so the buttons still reflect the old level
				// until AutoZoom finishes.
				checkZoomControl();
				if (pt == null) {
					centerTouchWhenZoom = new Point(viewWidth / 2, viewHeight / 2);
				} else {
					centerTouchWhenZoom = new Point(pt.x, pt.y);
				}
				// Until the first zoom frame locates the tiles, the view center is assumed to stay
				// put.
				centerPointAfterZoomX = viewWidth / 2;
				centerPointAfterZoomY = viewHeight / 2;
				actionMode = ActionMode.ZOOM;
				// This snapshot is the base that getCurrentCenterWhenZoom measures from on every
				// frame.
				centerAutoZoom = ptCenter.clone();
				autoZoom = new AutoZoom(mZoomLevel, mZoomLevel + 1);
				autoZoom.start();
			}
			return true;
		}
		return false;
	}

	/**
	 * zoom out the map with focus is center of the screen
	 * 
	 * @return true if zoom out success or false
	 */
	public boolean zoomOut() {
		return zoomOut(null);
	}

	/**
	 * zoom out the map with focus is touch point
	 * 
	 * @param pt
	 *            screen coordinate focus mouse on screent
	 * @return true if zoom out success or false
	 */
	public boolean zoomOut(Point pt) {
		if (canZoomOut()) {
			if (autoZoom == null || autoZoom.isCompleted()) {
				checkZoomControl();
				if (pt == null) {
					centerTouchWhenZoom = new Point(viewWidth / 2, viewHeight / 2);
				} else {
					centerTouchWhenZoom = new Point(pt.x, pt.y);
				}
				centerPointAfterZoomX = viewWidth / 2;
				centerPointAfterZoomY = viewHeight / 2;
				actionMode = ActionMode.ZOOM;
				centerAutoZoom = ptCenter.clone();
				autoZoom = new AutoZoom(mZoomLevel, mZoomLevel - 1);
				autoZoom.start();
			}
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------------------

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without parameters get no geo point and bottom-centre alignment.
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, 0, 0, LayoutParams.BOTTOM_CENTER);
	}

	/**
	 * Generate LayoutParams from attribute set
	 * 
	 * @param attrs
	 * @return LayoutParams initilized
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	// --- Process for layers
	// ----------------------------------------------------------------------------------------------------------------
	public boolean addLayer(MapLayer<? extends MapObject> layer) {
		boolean ret = false;
		if (layer != null) {
			// Layers are keyed by z-index, so a layer with an index already in use replaces the
			// old entry.
			mLayers.put(layer.getZIndex(), layer);
			updateReversedLayers();
			layer.setMapView(this);
			ret = true;
		}
		return ret;

	}

	public MapLayer<? extends MapObject> removeLayer(int zIndex) {
		MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
		// The three default layers cannot be removed. For those, as for an unknown index, null is
		// returned.
		if (layer == null || isDefaultLayer(layer)) {
			return null;
		}
		layer = mLayers.remove(zIndex);
		layer.setMapView(null);
		updateReversedLayers();
		return layer;
	}

	public boolean removeAndDestroyLayer(int zIndex) {
		boolean ret = false;
		MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
		if (layer != null && !isDefaultLayer(layer)) {
			layer.destroy();
			mLayers.remove(zIndex);
			updateReversedLayers();
			ret = true;
		}
		return ret;
	}


	public void reset() {
		for (Integer zIndex : mLayers.keySet()) {
			MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
			if (layer != null && !isDefaultLayer(layer)) {
				layer.destroy();
			}
		}
		defaultMarkerLayer.clear();
		defaultVectorLayer.clear();
		defaultInfoWindowLayer.clear();
		mLayers.clear();
		// restart the z-index counters of each layer kind
		MapLayer.zCustomLayerIndexCounter = 800;
		MarkerLayer.zMarkerLayerIndexCounter = 300;
		VectorLayer.zVectorLayerIndexCounter = 100;
		InfoBoxLayer.zInfoLayerIndexCounter = 600;

		// The default layers keep their own z-index and are put back after clearing, so the layer
		// map is never without them.
		mLayers.put(defaultMarkerLayer.getZIndex(), defaultMarkerLayer);
		mLayers.put(defaultVectorLayer.getZIndex(), defaultVectorLayer);
		mLayers.put(defaultInfoWindowLayer.getZIndex(), defaultInfoWindowLayer);
		updateReversedLayers();
	}

	public void clear() {
		for (Integer zIndex : mLayers.keySet()) {
			MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
			if (layer != null) {
				layer.clear();
			}
		}
	}

	public void clearDefault() {
		if (defaultMarkerLayer != null) {
			defaultMarkerLayer.clear();
		}

		if (defaultVectorLayer != null) {
			defaultVectorLayer.clear();
		}

		if (defaultInfoWindowLayer != null) {
			defaultInfoWindowLayer.clear();
		}
	}

	public int getLayerSize() {
		return mLayers.size();
	}

	public final MapLayer<? extends MapObject> getLayer(int zIndex) {
		return mLayers.get(zIndex);
	}

	public final BaseControl addControl(BaseControl control) {
		if (control == null) {
			return null;
		}
		
		// The control gets the map before updateControl, so it can read map state when it first
		// updates.
		control.setMapView(this);
		control.updateControl();
		control.setVisibility(View.VISIBLE);
		addView(control);
		mControls.add(control);
		return control;
	}

	public final BaseControl addControl(int controlType) {
		// An existing control of the same type is only made visible again. An unknown type creates
		// nothing, and null is returned.
		BaseControl control = getControl(controlType);
		if (control != null) {
			control.setVisibility(View.VISIBLE);
			return control;
		}
		// create new: 1 zoom, 2 map type, 3 GPS, 4 scale
		if (controlType == 1) {
			control = new ZoomControl(getContext());
		} else if (controlType == 2) {
			control = new MapTypeControl(getContext());
		} else if (controlType == 3) {
			control = new GPSControl(getContext());
		} else if (controlType == 4) {
			control = new ScaleControl(getContext());
		}
		
		return addControl(control);
	}
	
	public BaseControl getControl(int controlType) {
		int num = mControls.size();
		for (int i = 0; i < num; i++) {
			BaseControl ctrl = mControls.get(i);
			if (ctrl != null && ctrl.getControlType() == controlType) {
				return ctrl;
			}
		}
		
		return null;
	}

	public boolean removeControl(BaseControl control, boolean autoDestroy) {
		if (control == null) {
			return false;
		}
		
		boolean ret = false;
		
		int num = mControls.size();
		for (int i = 0; i < num; i++) {
			BaseControl ctrl = mControls.get(i);
			// Controls are matched by identity. The loop stops after the first match because the
			// list has just shrunk.
			if (ctrl == control) {
				mControls.remove(i);
				removeView(control);
				control.setMapView(null);
				if(autoDestroy){
				control.destroyControl();
				}
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public boolean removeControl(int controlType, boolean autoDestroy) {
		BaseControl control = getControl(controlType);
		return removeControl(control, autoDestroy);
	}
	
	public void removeAllControl() {
		int num = mControls.size();
		for (int i = 0; i < num; i++) {
			BaseControl ctrl = mControls.get(i);
			if (ctrl != null) {
				removeView(ctrl);
				// Controls are destroyed here without being detached from the map first.
				ctrl.destroyControl();
			}
		}
		
		mControls.clear();
	}
	
	public Projection getProjection(){
		return new Projection(ptCenter, rectView, mZoomLevel, scaleMap);
	}

	public LatLngBounds getViewBoundary(Projection proj){
		// South-west comes from the bottom-left pixel and north-east from the top-right pixel.
		LatLng sw = proj.fromViewPixel(new Point(0, viewHeight));
		LatLng ne = proj.fromViewPixel(new Point(viewWidth, 0));
		return new LatLngBounds(sw, ne);
	}
	
	public LatLngBounds getViewBoundary(){
		return getViewBoundary(getProjection());
	}
	
    // --- process for marker
	public Marker addMarker(MarkerOptions opts) {
		if (opts == null) {
			return null;
		}
		return defaultMarkerLayer.addMarker(opts);
	}

	public void removeMarker(Marker marker) {
		defaultMarkerLayer.remove(marker);
	}

	// --- Process for vector layer
	public Circle addCircle(CircleOptions opts) {
		if (opts == null) {
			return null;
		}
		return defaultVectorLayer.addCircle(opts);
	}
	
	public Polyline addPolyline(PolylineOptions opts) {
		if (opts == null) {
			return null;
		}
		return defaultVectorLayer.addPolyline(opts);
	}

	public Polygon addPolygon(PolygonOptions opts) {
		if (opts == null) {
			return null;
		}
		return defaultVectorLayer.addPolygon(opts);
	}

	public void removeVector(MapObject vector) {
		defaultVectorLayer.remove(vector);
	}

	// --- Some function get screen scale
	// ------------------------------------------------------------------------------------------------------

	/**
	 * get scale for zoom mode
	 * 
	 * @return scale for zooming map
	 */
	public float getScaleMap() {
		return scaleMap;
	}

	// --- Override functoin for draw, 
	// ------------------------------------------------------------------------------------------------------
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * draw current view
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * override draw current view
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Tiles are drawn first, then layers, then child controls, so controls always sit on top.
		canvas.save();
			processingAndDrawMap(canvas);
			drawLayers(canvas);
			super.dispatchDraw(canvas);	
		canvas.restore();
	}

	@Override
	public void onFocusChanged(boolean hasFocus, int direction, Rect unused) {
		super.onFocusChanged(hasFocus, direction, unused);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * override layer view
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			// rectView is updated only when the bounds change. Every child is laid out over the
			// map's own bounds, from 0,0, and positions itself.
			rectView.set(left, top, right, bottom);
			viewWidth = rectView.width();
			viewHeight = rectView.height();
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Children are measured with the same specs as the map itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	// --- Configure Gesture detector
	// ------------------------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int nAction = ev.getAction();
		if (nAction == MotionEvent.ACTION_DOWN) {
			// The double-tap flag is cleared on every new press, before the enabled check, so a
			// disabled view does not keep a stale flag.
			hasJustDoubleTap = false;
		}
		if (!isEnabled()) {
			return true;
		}

		// All touches are consumed while an automatic zoom is running, so gestures cannot change
		// the scale under the animation thread.
		if (autoZoom != null && autoZoom.isAutoZoomCompleted == false) {
			return true;
		}

		// --- check user select on map layer
		for (Integer zIndex : mReversedIndex) {
			MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
			if (layer != null && layer.onTouchEvent(ev, this)) {
				return true;
			}
		}

		fingerTouchNumber = ev.getPointerCount();
		gdGestureScan.onTouchEvent(ev);
		mTwoFingerTapDetector.onTouchEvent(ev);
		mScaleDetector.onTouchEvent(ev);
		// Center and bound events are sent on release only when the center has moved since the
		// last notification. A fling sends them from endFling when it stops instead.
		if (nAction == MotionEvent.ACTION_UP) {
			if (ptCenter != null && !ptCenter.equals(ptOldCenter)) {
				if (modeTouch != TouchMode.TOUCH_MODE_FLING) {
					handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
					handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
				}
				if (ptCenter != null) {
					ptOldCenter = ptCenter.clone();
				}
			}
		}
		return true;
	}

	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	// --- Some functions for process info window
	// -----------------------------------------------------------------------------------------
	public InfoWindow showInfoWindow(InfoWindow infoWindow,
			boolean animateToCenter) {
		if (infoWindow == null) {
			return null;
		}
		defaultInfoWindowLayer.clear();
		defaultInfoWindowLayer.add(infoWindow);
		if (animateToCenter) {
			moveTo(infoWindow.getPosition());
		} else {
			refresh();
		}

		return infoWindow;
	}

	public InfoWindow showInfoWindow(InfoWindow infoWindow) {
		return showInfoWindow(infoWindow, true);
	}

	public InfoWindow showInfoWindow(InfoWindowOptions opts,
			boolean animateToCenter) {
		if (opts == null) {
			return null;
		}
		InfoWindow infoWindow = new InfoWindow(opts);
		return showInfoWindow(infoWindow, animateToCenter);
	}

	public InfoWindow showInfoWindow(InfoWindowOptions opts) {
		return showInfoWindow(opts, true);
	}

	public void hideInfoWindow(boolean isRefresh) {
		defaultInfoWindowLayer.clear();
		if (isRefresh) {
			refresh();
		}
	}

	public void hideInfoWindow() {
		hideInfoWindow(true);
	}

	public void hideInfoWindow(int zIndex, boolean isRefresh) {
		getLayer(zIndex).clear();
		if (isRefresh) {
			refresh();
		}
	}

	public void hideInfoWindow(int zIndex) {
		hideInfoWindow(zIndex, true);
	}

	// *** Implement methods of OnGestureListener -- Begin
	// ****************************************
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls are ignored during a pinch or an automatic zoom.
		if (actionMode == ActionMode.ZOOM) {
			return false;
		}

		// Only one-finger scrolls pan the map. Layers get the scroll first, for example to drag an
		// object.
		if (fingerTouchNumber == 1) {
			for (Integer zIndex : mReversedIndex) {
				MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
				if (layer != null && layer.onScroll(e1, e2, distanceX, distanceY)) {
					return true;
				}
			}
			// drag map
			if (mapOptions.getPanGesturesEnabled()) {
				modeTouch = TouchMode.TOUCH_MODE_SCROLL;
				moveBy(-distanceX, -distanceY, false);
				refresh();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Move map by distance (>0)
	 * 
	 * @param dx
	 * @param dy
	 * @param isRedraw
	 */
	public void moveBy(float dx, float dy, boolean isRedraw) {
		if (dx == 0 && dy == 0) {
			return;
		}
		float screenScale = AppInfo.getMapScreenScale();
		if (ptCenter != null) {
			ptOldCenter = ptCenter.clone();
		}
		// shift the cached tiles together with the map
		for (int i = 0; i < cacheScreenGridTiles.size(); i++) { 
			RectF rf = cacheScreenGridTiles.get(i).getRect();
			rf.left += dx;
			rf.right += dx;
			rf.top += dy;
			rf.bottom += dy;
		}
		// Here dx and dy are screen pixels. For example, at resolution r and map screen scale 1,
		// dragging 10 px right lowers the longitude by 10r, and dragging 10 px down raises the
		// latitude by 10r. ptCenter must be set by this point.
		ptCenter.setLatitide(ptCenter.getLatitude() + dy
				* MapConfig.MapConstants.RESOLUTIONS[mZoomLevel] / screenScale);
		ptCenter.setLongitude(ptCenter.getLongitude() - dx
				* MapConfig.MapConstants.RESOLUTIONS[mZoomLevel] / screenScale);
		// Scroll and fling pass false and report the move themselves, when the finger lifts or
		// when the fling ends.
		if (isRedraw) {
			refresh();
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
			if (ptCenter != null) {
				ptOldCenter = ptCenter.clone();
			}
		}
	}

	/**
	 * Move map by distance (>0)
	 * 
	 * @param dx
	 * @param dy
	 */
	public void moveBy(float dx, float dy) {
		moveBy(dx, dy, true);
	}

	@Override
	protected void onAnimationEnd() {
		modeTouch = TouchMode.TOUCH_MODE_REST;
		super.onAnimationEnd();
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		modeTouch = TouchMode.TOUCH_MODE_DOWN;
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (mapOptions.getPanGesturesEnabled()) {
			modeTouch = TouchMode.TOUCH_MODE_FLING;
			// Both limits grow with the screen scale. A fling whose X and Y speeds are both at or
			// below 200 * scale counts as a plain release and returns the map to rest.
			float minVelocity = MapConfig.VELOCITY_MINIMUM * AppInfo.getScreenScale();
			float maxVelocity = MapConfig.VELOCITY_MAXIMUM * AppInfo.getScreenScale();
			if (Math.abs(velocityX) > minVelocity
					|| Math.abs(velocityY) > minVelocity) {
				if (mapFling == null) {
					mapFling = new FlingRunnable();
				}

				// limit velocity
				if (velocityX > maxVelocity) {
					velocityX = maxVelocity;
				} else if (velocityX < -maxVelocity) {
					velocityX = -maxVelocity;
				}
				if (velocityY > maxVelocity) {
					velocityY = maxVelocity;
				} else if (velocityY < -maxVelocity) {
					velocityY = -maxVelocity;
				}
				
				// The velocity is negated and halved after clamping. For example, with a screen
				// scale of 1, a 9000 px/s fling is clamped to 5000 and reaches the scroller as
				// -2500.
				mapFling.start(-((int) velocityX) / 2, -((int) velocityY) / 2);
			} else {
				modeTouch = TouchMode.TOUCH_MODE_REST;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// After a double tap the gesture detector can send an extra
		// long press event, so we ignore that if it happens
		if (hasJustDoubleTap) {
			hasJustDoubleTap = false;
			return;
		}
		if (fingerTouchNumber == 1) {
			onLongTap(e);
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// remember the double tap so the following long press is ignored
		hasJustDoubleTap = true;
		if (fingerTouchNumber == 1) {

			Projection pj = getProjection();

			Point pt = new Point((int) e.getX(), (int) e.getY());
			LatLng latLng = pj.fromViewPixel(pt);

			for (Integer zIndex : mReversedIndex) {
				MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
				if (layer != null && layer.onDoubleTap(pt, latLng, this)) {
					return true;
				}
			}

			if (mapEventListener != null
					&& mapEventListener.onDoubleTap(latLng, pt)) {
				return true;
			}
			// The tap point becomes the zoom focus, so that spot stays under the finger.
			if (mapOptions.getZoomGesturesEnabled() && zoomIn(pt)) {
				return true;
			}
			// A single-finger double tap is always consumed, even when neither a layer, the
			// listener, nor zooming handled it.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {

		return false;

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		Projection pj = getProjection();

		Point pt = new Point((int) e.getX(), (int) e.getY());
		LatLng latLng = pj.fromViewPixel(pt);

		for (Integer zIndex : mReversedIndex) {
			MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
			if (layer != null && layer.onSingleTap(pt, latLng, this)) {
				return true;
			}
		}

		if (mapEventListener != null
				&& mapEventListener.onSingleTap(latLng, pt)) {
			return true;
		}

		// False is returned when neither a layer nor the listener handled the tap.
		return false;

	}

	protected boolean onLongTap(MotionEvent e) {

		Projection pj = getProjection();

		Point pt = new Point((int) e.getX(), (int) e.getY());
		LatLng latLng = pj.fromViewPixel(pt);

		for (Integer zIndex : mReversedIndex) {
			MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
			if (layer != null && layer.onLongTap(pt, latLng, this)) {
				return true;
			}
		}

		if (mapEventListener != null
				&& mapEventListener.onLongTap(latLng, pt)) {
			return true;
		}

		return false;
	}


	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mTwoFingerTapDetector.onScale(detector);
		float scaleFactorDelta = Math.abs(1 - detector.getScaleFactor()); // kiem tra scale xem co thay doi du nhieu so voi 1 không
																			
		// A gesture switches to zoom mode only when a single event changes the scale by more than
		// 5%. For example, a factor of 1.03 is ignored and 0.94 starts the zoom. The focus point
		// and the starting center are captured once, at that moment.
		if (actionMode != ActionMode.ZOOM && scaleFactorDelta > MapConfig.SCALE_FACTOR_CHECK) {
			centerTouchWhenZoom = new Point((int) detector.getFocusX(),
					(int) detector.getFocusY());
			historyMovementZoom.clear();
			centerAutoZoom = ptCenter.clone();
			actionMode = ActionMode.ZOOM;
		}
		if (mapOptions.getZoomGesturesEnabled() && actionMode == ActionMode.ZOOM) {
			// The scale before each change is kept so checkScaleZoom can look back over the
			// gesture.
			historyMovementZoom.add(scaleMap);
			scaleMap *= detector.getScaleFactor();
			// redraw only while the scale stays positive
			if (scaleMap > 0) {
				refresh();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (actionMode == ActionMode.ZOOM) {
			checkScaleZoom();
			int oldZoomLevel = mZoomLevel;

			// The level is picked from the released scale, and AutoZoom then animates the scale to
			// that level's exact ratio.
			int newZoomLevel = MapUtils.getNextLevelZoom(scaleMap, mZoomLevel);
			checkZoomControl();
			autoZoom = new AutoZoom(oldZoomLevel, newZoomLevel);
			autoZoom.start();
		}
	}

	// *** Implement methods of OnTwoFingerGestureListener
	// -----------------------------------------------------------------
	@Override
	public boolean onTwoFingerTap(TwoFingerTapDetector detector) {
		// A two-finger tap zooms out around the view center, as the zoom gestures allow.
		return mapOptions.getZoomGesturesEnabled() && zoomOut();
	}

	@Override
	public boolean onTwoFingerLongTap(TwoFingerTapDetector detector) {

		return false;
	}

	// --------------------------------------------------------------------------------------------------------------
	private void initMapView(Context context) {
		// These AppInfo fields are static, so the most recently created MapView overwrites them
		// for all maps.
		AppInfo.appContext = context;

		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		AppInfo.screenWidth = metrics.widthPixels;
		AppInfo.screenHeight = metrics.heightPixels;
		AppInfo.screenDensity = metrics.density;

		requestFocus();
		// gọi phương thức để có thể chấp nhận sự kiện touch và nhận sự kiện
		setFocusableInTouchMode(true);

		// Before the first layout, the screen size stands in for the view size, so projections and
		// zoom math have non-zero sizes.
		if (viewWidth == 0 || viewHeight == 0) {
			viewWidth = AppInfo.screenWidth;
			viewHeight = AppInfo.screenHeight;
			rectView = new Rect(0, 0, viewWidth, viewHeight);
		}

		gdGestureScan = new GestureDetector(context, this);
		mScaleDetector = new ScaleGestureDetector(getContext(), this);
		mTwoFingerTapDetector = new TwoFingerTapDetector(getContext(), this);

		mapTileManager = new MapTileManager(this);

		// The layer map and reversed index must exist before addLayer is called.
		mLayers = new TreeMap<Integer, MapLayer<? extends MapObject>>();
		mReversedIndex = new ArrayList<Integer>();
		defaultMarkerLayer = new MarkerLayer();
		addLayer(defaultMarkerLayer);
		defaultVectorLayer = new VectorLayer();
		addLayer(defaultVectorLayer);
		defaultInfoWindowLayer = new InfoBoxLayer();
		addLayer(defaultInfoWindowLayer);

		mControls = new ArrayList<BaseControl>();

		ptCenter = MapConfig.MAP_CENTER_DEFAULT.clone();
		mZoomLevel = MapConfig.MAP_ZOOMLEVEL_DEFAULT;

		// Options were already read from the attributes by updateMapOptions, which the
		// constructors call first.
		if (mapOptions.getZoomControlEnabled()) {
			addControl(1);
		}
		if (mapOptions.getMapTypeControlEnabled()) {
			addControl(2);
		}
		if (mapOptions.getGPSControlEnabled()) {
			addControl(3);
		}
		if (mapOptions.getScaleControlEnabled()) {
			addControl(4);
		}
		
		// To avoid memory over head.
		autoCalculateMemoryTileMax();
	}
	
	/**
	 * This overwrites the static cache limits shared by every map. The limit is first scaled down
	 * by the screen scale and raised to at least one screen of tiles plus a border. The memory cap
	 * is then applied last, so it always wins.
	 */
	private void autoCalculateMemoryTileMax() {
		float screenScale = AppInfo.getMapScreenScale();
		MapConfig.Cache.MAX_CACHE_SIZE = (int) (MapConfig.Cache.MAX_CACHE_SIZE_DEFAULT / screenScale);
		
		int tileScreenSize = (int) (MapConfig.TileInfo.TILE_SIZE * screenScale);
		// For example, at a screen scale of 1 a 1080x1920 screen needs (2 + 4) * (2 + 7) = 54
		// tiles.
		int screenTileNum = (2 + AppInfo.screenWidth / tileScreenSize) * (2 + AppInfo.screenHeight / tileScreenSize);
		if (MapConfig.Cache.MAX_CACHE_SIZE < screenTileNum) {
			MapConfig.Cache.MAX_CACHE_SIZE = screenTileNum;
		}
		
		// Check for memory tile max (256 x 256 tile, 3 bytes per pixel)
		int memoryTileNum = 1 + (int) (MapUtils.getAvailableInternalMemorySize() * MapConfig.Cache.MAX_CACHE_PERCENT / (MapConfig.TileInfo.TILE_SIZE * MapConfig.TileInfo.TILE_SIZE * 3.0F));
		if (MapConfig.Cache.MAX_CACHE_SIZE > memoryTileNum) {
			MapConfig.Cache.MAX_CACHE_SIZE = memoryTileNum;
		}
		
		
	}

	private void drawLayers(Canvas canvas) {
		Projection proj = getProjection();
		LatLngBounds viewBoundary = getViewBoundary(proj);
		for (Integer zIndex : mLayers.keySet()) {
			MapLayer<? extends MapObject> layer = mLayers.get(zIndex);
			if (layer != null) {
				layer.draw(canvas, this, proj, viewBoundary);
			}
		}	
	}

	/**
	 * clearTiles runs before anything is drawn. When no background image is available, the whole
	 * view is filled with the plain color first.
	 */
	private synchronized void processingAndDrawMap(Canvas canvas) {
		mapTileManager.clearTiles();
		
		Bitmap bmp = null;
		Bitmap bmpBackground = null;
		
		if (MapConfig.USING_BACKGROUND_IMAGE) {
			bmpBackground = mapTileManager.getBackgroundBitmap();
		}
		//fill plain background when there is no background image
		if (bmpBackground == null) {
			paintBackground.setColor(MapConfig.MAP_BACKGROUND_COLOR);
			canvas.drawRect(0, 0, rectView.width(), rectView.height(), paintBackground);
		}
		
		if (actionMode == ActionMode.ZOOM && scaleMap > 0) { // vẽ khi Scale
			calculateGridTilesWhenZoom();
			
			// Zoom drawing reuses the grid from the last normal draw. If there was none yet,
			// nothing more is drawn.
			if (gridTiles == null) {
				return;
			}
			
			for (int i = 0; i < gridTiles.size(); i++) {
				bmp = mapTileManager.loadTile(gridTiles.get(i), true);
				if (bmp != null) {
					MapUtils.drawMap(canvas, bmp, gridTiles.get(i));
				}
			}
			
		} else { // Vẽ khi không scale
			gridTiles = MapUtils.calculateTileGrid(mapOptions.getMapType(), ptCenter, rectView, mZoomLevel); 
			if (gridTiles == null) {
				return;
			}
			
			// When tiles are cached from a zoom, they are drawn first. New tiles are loaded
			// without a background on top of them, so tiles not loaded yet show the cached
			// imagery.
			if (cacheScreenGridTiles != null && cacheScreenGridTiles.size() > 0) {
				// draw background
				if (bmpBackground != null) {
					for (int i = 0; i < gridTiles.size(); i++) {
						MapUtils.drawMap(canvas, bmpBackground, gridTiles.get(i));
					}
				}
				for (int i = 0; i < cacheScreenGridTiles.size(); i++) { // vẽ ảnh cache cũ
					bmp = mapTileManager.loadTile(cacheScreenGridTiles.get(i), true);
					if (bmp != null) {
						MapUtils.drawMap(canvas, bmp, cacheScreenGridTiles.get(i));
					}
				}
				for (int i = 0; i < gridTiles.size(); i++) { // vẽ gridTiles của khu vực mới lên trên cache
					// The second argument tells the loader whether a fling is running.
					bmp = mapTileManager.loadTileNoBackground(gridTiles.get(i), modeTouch == TouchMode.TOUCH_MODE_FLING);
					if (bmp != null) {
						MapUtils.drawMap(canvas, bmp, gridTiles.get(i));
					}
				}
			} else {
				for (int i = 0; i < gridTiles.size(); i++) {
					bmp = mapTileManager.loadTile(gridTiles.get(i), modeTouch == TouchMode.TOUCH_MODE_FLING);
					if (bmp != null) {
						MapUtils.drawMap(canvas, bmp, gridTiles.get(i));
					}
				}
			}	
		}
	}

	/**
	 * These are static, so every MapView shares them. A gridNum of -1 means the tile has not been
	 * located yet; AutoZoom resets them when a zoom finishes.
	 */
	private static class CalcCenterTouchZoomHelper {
		static int gridNum = -1;
		static int row = -1;
		static int col = -1;
		static float dx = -1;
		static float dy = -1;
		static float newDx = -1; // translate the difference from the centre point when Zoom)
		static float newDy = -1;
		static void reset() {
			gridNum = -1; col = -1; row = -1;
			dy = -1; dx = -1; newDy = -1; newDx = -1;
		}
	}

	private static class CalcCenterViewZoomHelper {
		static int gridNum = -1;
		static float dx = -1;
		static float dy = -1;
		static float newDx = -1; // translate the difference from the centre point when Zoom)
		static float newDy = -1;
		static void reset() {
			gridNum = -1;
			dy = -1; dx = -1; newDy = -1; newDx = -1;
		}
	}
	
	private void calculateGridTilesWhenZoom() {
		try {
			// The tile under the focus point and its offset inside that tile are found only once
			// per zoom. Later frames reuse the stored offsets, so scales never compound even
			// though the tile rects are overwritten every frame.
			if (CalcCenterTouchZoomHelper.gridNum == -1) {
				// tim grid chua diem cham
				for (int tmpCount = 0; tmpCount < gridTiles.size(); tmpCount++) {
					RectF tmpRect = gridTiles.get(tmpCount).getRect();
					if (tmpRect.left <= centerTouchWhenZoom.x
							&& centerTouchWhenZoom.x <= tmpRect.right
							&& tmpRect.top <= centerTouchWhenZoom.y
							&& centerTouchWhenZoom.y <= tmpRect.bottom) {
						CalcCenterTouchZoomHelper.row = gridTiles.get(tmpCount).getRow();
						CalcCenterTouchZoomHelper.col = gridTiles.get(tmpCount).getColumn();
						CalcCenterTouchZoomHelper.gridNum = tmpCount;
						// lech tu diem cham toi be trai cua grid
						CalcCenterTouchZoomHelper.dx = centerTouchWhenZoom.x - tmpRect.left;
						// lech tu diem cham toi be phia tren cua grid
						CalcCenterTouchZoomHelper.dy = centerTouchWhenZoom.y - tmpRect.top;
						break;
					}
				}
			}

			if (CalcCenterTouchZoomHelper.gridNum == -1) {
				return;
			}

			if (CalcCenterViewZoomHelper.gridNum == -1) {
				// tim grid chua diem tam
				for (int tmpCount = 0; tmpCount < gridTiles.size(); tmpCount++) {
					RectF tmpRect = gridTiles.get(tmpCount).getRect();
					if (tmpRect.left <= viewWidth / 2
							&& viewWidth / 2 <= tmpRect.right
							&& tmpRect.top <= viewHeight / 2
							&& viewHeight / 2 <= tmpRect.bottom) {
						CalcCenterViewZoomHelper.gridNum = tmpCount;
						CalcCenterViewZoomHelper.dx = viewWidth / 2 - tmpRect.left;
						CalcCenterViewZoomHelper.dy = viewHeight / 2 - tmpRect.top;
						break;
					}
				}
			}

			if (CalcCenterViewZoomHelper.gridNum == -1) {
				return;
			}
			
			// khoi tao bien luu toa do cac diem va rect
			float scaleScreen = AppInfo.getMapScreenScale();
			float sizeTile = MapConfig.TileInfo.TILE_SIZE * scaleMap * scaleScreen; // kich thuoc moi cua grid
			PointF newSizeTile = new PointF(sizeTile, sizeTile);
			// Scaling the stored offsets keeps the focus point over the same map spot. For
			// example, a touch at (300, 400) in a tile at (256, 256) gives offsets 44 and 144. At
			// scale 2 and screen scale 1, the tile is redrawn at (212, 112) with size 512.
			CalcCenterTouchZoomHelper.newDx = CalcCenterTouchZoomHelper.dx * scaleMap;
			CalcCenterTouchZoomHelper.newDy = CalcCenterTouchZoomHelper.dy * scaleMap;
			CalcCenterViewZoomHelper.newDx = CalcCenterViewZoomHelper.dx * scaleMap;
			CalcCenterViewZoomHelper.newDy = CalcCenterViewZoomHelper.dy * scaleMap;

			// ô chứa điểm chạm giữ nguyên vị trí điểm chạm
			gridTiles.get(CalcCenterTouchZoomHelper.gridNum).setRect(
					new RectF(centerTouchWhenZoom.x - CalcCenterTouchZoomHelper.newDx,
							centerTouchWhenZoom.y - CalcCenterTouchZoomHelper.newDy,
							centerTouchWhenZoom.x - CalcCenterTouchZoomHelper.newDx + newSizeTile.x,
							centerTouchWhenZoom.y - CalcCenterTouchZoomHelper.newDy + newSizeTile.y
					));

			// set rect từ các grid khác dựa vào toạ độ của hàng, cột so cùng ô
			// trung tâm
			for (int tmpCount = 0; tmpCount < gridTiles.size(); tmpCount++) {
				// Every other tile is placed from its row and column distance to the focus tile,
				// multiplied by the scaled tile size. This keeps the grid contiguous around the
				// fixed focus point.
				RectF rect = new RectF(
						gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().left
						- (CalcCenterTouchZoomHelper.col - gridTiles
						.get(tmpCount).getColumn()) * newSizeTile.x,
						gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().top
						- (CalcCenterTouchZoomHelper.row - gridTiles
						.get(tmpCount).getRow()) * newSizeTile.y,
						gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().left
						- (CalcCenterTouchZoomHelper.col - gridTiles
						.get(tmpCount).getColumn()) * newSizeTile.x
						+ newSizeTile.x,
						gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().top
						- (CalcCenterTouchZoomHelper.row - gridTiles
						.get(tmpCount).getRow()) * newSizeTile.y
						+ newSizeTile.y);
				// widen by one pixel so neighbouring tiles overlap while zooming
				rect.right += 1;
				rect.bottom += 1;

				gridTiles.get(tmpCount).setRect(rect);
			}

			// tinh toa do diem tam moi
			centerPointAfterZoomX = gridTiles.get(CalcCenterViewZoomHelper.gridNum).getRect().left + CalcCenterViewZoomHelper.newDx;
			centerPointAfterZoomY = gridTiles.get(CalcCenterViewZoomHelper.gridNum).getRect().top + CalcCenterViewZoomHelper.newDy;
			ptCenter = getCurrentCenterWhenZoom();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Control property of map
	private void updateMapOptions(Context context, AttributeSet attrs) {
		// Properties definition
		AppInfo.appId = getContext().getPackageName();
		if (attrs != null) {
			String attrStringNamespace = "http://schemas.android.com/apk/lib/com.jalrolix.maps";		
			AppInfo.appKey = attrs.getAttributeValue(attrStringNamespace, "appKey");
			String strMapType = attrs.getAttributeValue(attrStringNamespace, "mapType");
			// 1: admin map, 0: road map
			if ("Admin".equalsIgnoreCase(strMapType)) {
				mapOptions.mapType(MapConfig.MapType.ADMIN);
			} else {
				mapOptions
						.mapType(MapConfig.MapType.TRANSPORT);
			}
			// Each flag falls back to the current option when the attribute is absent.
			mapOptions
					.zoomControlEnabled(attrs.getAttributeBooleanValue(
							attrStringNamespace, "zoomControlEnabled",
							mapOptions.getZoomControlEnabled()));
			mapOptions
					.mapTypeControlEnabled(attrs.getAttributeBooleanValue(
							attrStringNamespace, "mapTypeControlEnabled",
							mapOptions.getMapTypeControlEnabled()));
			mapOptions.gpsControlEnabled(
					attrs.getAttributeBooleanValue(attrStringNamespace,
							"gpsControlEnabled",
							mapOptions.getGPSControlEnabled()));
			mapOptions.zoomGesturesEnabled(attrs.getAttributeBooleanValue(
					attrStringNamespace, "zoomGesturesEnabled",
					mapOptions.getZoomGesturesEnabled()));
			mapOptions.panGesturesEnabled(attrs.getAttributeBooleanValue(
					attrStringNamespace, "panGesturesEnabled",
					mapOptions.getPanGesturesEnabled()));
			mapOptions
					.scaleControlEnabled(attrs.getAttributeBooleanValue(
							attrStringNamespace, "scaleControlEnabled",
							mapOptions.getScaleControlEnabled()));
		}
		// Validate App Id, App Key
		if (AppInfo.appId == null) {
			AppInfo.appId = "";
		}
		if (AppInfo.appKey == null) {
			AppInfo.appKey = "";
		}
	}

	private void checkScaleZoom() {
		if (historyMovementZoom == null) {
			return;
		}
		int latestLarger = -1;
		int historySize = historyMovementZoom.size();
		// latestLarger ends at the last recorded scale that is larger than the final one. For example,
		// history [1.0, 1.2, 1.5, 1.4] with a final 1.3 sets the scale to 1.4. If the gesture only
		// grew, no entry is larger and the scale stays as it is.
		for (int h = 0; h < historySize; h++) {
			if (historyMovementZoom.get(h) > scaleMap) {
				latestLarger = h;
			}
		}
		
		if (latestLarger > -1) {
			scaleMap = historyMovementZoom.get(latestLarger);
		}
	}

	private boolean isDefaultLayer(MapLayer<? extends MapObject> layer) {
		if ((layer == defaultMarkerLayer) || (layer == defaultVectorLayer) 
				|| (layer == defaultInfoWindowLayer)) {
			return true;
		}
		return false;
	}

	/**
	 * The index list is sorted high to low for hit testing, while drawing walks the TreeMap low to
	 * high. The layer drawn on top is therefore asked first.
	 */
	private void updateReversedLayers() {
		mReversedIndex.clear();
		if (mLayers.size() > 0) {
			mReversedIndex.addAll(mLayers.keySet());
			Collections.sort(mReversedIndex, Collections.reverseOrder());
		}
	}

	private void updateControl(int controlType) {
		for(BaseControl ctrl : mControls){
			if (ctrl != null && ctrl.getControlType() == controlType) {
				ctrl.updateControl();
				break;
			}
		}
	}
	
	private void updateAllControls() {
		for(BaseControl ctrl : mControls){
			if (ctrl != null) {
				ctrl.updateControl();
			}
		}
	}

	private boolean canZoomIn() {
		int maxZoomLevel = getZoomMax();
		if (mZoomLevel >= maxZoomLevel) {
			return false;
		}

		return true;
	}

	private boolean canZoomOut() {
		int minZoomLevel = getZoomMin();
		if (mZoomLevel <= minZoomLevel) {
			return false;
		}

		return true;
	}

	private void checkZoomControl() {
		// The buttons are updated only when the zoom control option is on and a zoom control
		// exists.
		if (mapOptions.getZoomControlEnabled() == true) {
			ZoomControl zoomControl = (ZoomControl)getControl(1);
			if(zoomControl != null){
			zoomControl.setZoomInEnabled(canZoomIn());
			zoomControl.setZoomOutEnabled(canZoomOut());
			}
		}		
	}
	

	private LatLng getCurrentCenterWhenZoom() {
		float screenScale = AppInfo.getMapScreenScale();

		// Screen y grows downward, so a point drawn below the middle moves the center north, and
		// one drawn to the right moves it west. The pixel offset is divided by screen scale times
		// zoom scale, then multiplied by the level's resolution. This matches the conversion in
		// moveBy.
		double lat = centerAutoZoom.getLatitude() + (centerPointAfterZoomY - viewHeight / 2.0)
				/ (screenScale * scaleMap)
				* MapConfig.MapConstants.RESOLUTIONS[mZoomLevel];
		double lon = centerAutoZoom.getLongitude() - (centerPointAfterZoomX - viewWidth / 2.0)
				/ (screenScale * scaleMap)
				* MapConfig.MapConstants.RESOLUTIONS[mZoomLevel];
		return new LatLng(lat, lon);
	}

	// --- Interface for listener events of the map
	// ---------------------------------------------------------------------------------------------------------------
	public static interface ActionMode {
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
	}
	
	public static interface MapEventListener {
		boolean	 onSingleTap(LatLng latLng, Point point);
		
		boolean	 onLongTap(LatLng latLng, Point point);
		
		boolean	 onDoubleTap(LatLng latLng, Point point); 

		void onCenterChanged();
		
		void onBoundChanged();
	}

	// --- Delay thread for control map gesture 
	// ---------------------------------------------------------------------------------------------------------------
	class FlingRunnable implements Runnable {
		private Scroller scroller;

		private int lastFlingX;
		private int lastFlingY;

		public FlingRunnable() {
			scroller = new Scroller(getContext());
		}

		public void start(int nInitVelocityX, int nInitVelocityY) {
			// A negative velocity starts the scroller at Integer.MAX_VALUE, because fling() is
			// bounded to 0..Integer.MAX_VALUE and needs room to travel downward. A positive
			// velocity starts at 0. Either way run() only uses the change between frames, so the
			// start value never reaches the map.
			int nInitX = nInitVelocityX < 0 ? Integer.MAX_VALUE : 0;
			int nInitY = nInitVelocityY < 0 ? Integer.MAX_VALUE : 0;
			lastFlingX = nInitX;
			lastFlingY = nInitY;
			scroller.fling(nInitX, nInitY, nInitVelocityX, nInitVelocityY, 0, Integer.MAX_VALUE, 0,
							Integer.MAX_VALUE);
			modeTouch = TouchMode.TOUCH_MODE_FLING;
			MapView.this.post(this);
		}

		/**
		 * The fling reports center and bound changes itself, because the release in onTouchEvent
		 * skipped them.
		 */
		private void endFling() {
			modeTouch = TouchMode.TOUCH_MODE_REST;
			refresh();
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
			if (ptCenter != null) {
				ptOldCenter = ptCenter.clone();
			}
		}

		@Override
		public void run() {
			// The runnable stops when anything else has taken the touch mode, for example a new
			// press, which sets it to DOWN.
			if (modeTouch != TouchMode.TOUCH_MODE_FLING) {
				return;
			}

			boolean bMore = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// The previous position minus the current one turns the negated velocity from onFling
			// back into finger direction. For example, a finger moving right gives a negative
			// scroller velocity, x falls each frame, dx is positive, and moveBy shifts the map
			// right with the finger.
			int dx = lastFlingX - x;
			int dy = lastFlingY - y;

			// Do the fling
			if (bMore) {
				MapView.this.moveBy(dx, dy, false);
				refresh();
				lastFlingX = x;
				lastFlingY = y;
				MapView.this.post(this);
				
			} else {
				endFling();
			}

		}
	}

	class AnimateMoveMapRunnable implements Runnable {
		private Scroller mScroller;
		private int mX = 0;
		private int mY = 0;

		public AnimateMoveMapRunnable(Context context) {
			mScroller = new Scroller(context);
			mX = 0;
			mY = 0;
		}

		public void start(int dx, int dy) {
			//neu khoang cach gui di <= view thi dung 1 giay nua, neu khong thi de thoi gian =2s
			if (Math.abs(dx) <= viewWidth && Math.abs(dy) <= viewHeight) {
				mScroller.startScroll(0, 0, dx, dy, MapConfig.MapConstants.ANIMATION_DURATION_DEFAULT);
			} else {
				mScroller.startScroll(0, 0, dx, dy, 2000);
			}

			modeTouch = TouchMode.TOUCH_MODE_FLING;
			MapView.this.post(this);
		}

		@Override
		public void run() {
			
			boolean bMore = mScroller.computeScrollOffset();
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			// Each frame uses only the scroller's step since the last frame: the pixel that far
			// from the view middle becomes the new center.
			int x = mX - currX;
			int y = mY - currY;
			if (bMore) {
				x += viewWidth / 2;
				y += viewHeight / 2;
				LatLng loc = MapView.this.getProjection().fromViewPixel(x, y);
				MapView.this.setCenter(loc, false);
				mX = currX;
				mY = currY;
				MapView.this.post(this);
				refresh();
			} else {
				modeTouch = TouchMode.TOUCH_MODE_REST;
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
			}
		}
	}

	private class AutoZoom extends Thread {
		private int oldZoomLevel;
		private int newZoomLevel;
		private boolean isAutoZoomCompleted = true;

		public AutoZoom(int oldZoomLevel, int newZoomLevel) {
			this.oldZoomLevel = oldZoomLevel;
			this.newZoomLevel = newZoomLevel;
			// The completion flag starts false here, and onTouchEvent reads it directly to block
			// touches until the UI-thread step sets it.
			isAutoZoomCompleted = false;
		}

		public boolean isCompleted() {
			return isAutoZoomCompleted;
		}

		@Override
		public void run() {
			processAutoZoom();
		}

		private void processAutoZoom() {
			// This is the scale that makes tiles of the old level look like tiles of the new
			// level. For example, if the new level's resolution is half the old one, the target is
			// 2.
			float destScaleMap = (float) (MapConfig.MapConstants.RESOLUTIONS[oldZoomLevel] / MapConfig.MapConstants.RESOLUTIONS[newZoomLevel]);

			if (scaleMap <= destScaleMap) {
				// This loop runs on the AutoZoom thread, so it redraws with postInvalidate and
				// sleeps 20 ms per step. Each step scales by 5% and the last step snaps exactly to
				// the target. Going from 1 to 2 takes 15 steps, about 300 ms.
				while (scaleMap < destScaleMap) {
					postInvalidate();
					if (scaleMap * MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR < destScaleMap) {
						scaleMap *= MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR;
					} else {
						scaleMap = destScaleMap;
					}
					try {
						Thread.sleep(MapConfig.MapConstants.TIME_LOOP_WHEN_ZOOM);
					} catch (InterruptedException e) {
						if (MapConfig.ENABLE_MAP_LOG) {
							e.printStackTrace();
						}
					}
				}
			} else {
				while (scaleMap > destScaleMap) {
					postInvalidate();
					if (scaleMap / MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR > destScaleMap) {
						scaleMap /= MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR;
					} else {
						scaleMap = destScaleMap;
					}
					try {
						Thread.sleep(MapConfig.MapConstants.TIME_LOOP_WHEN_ZOOM);
					} catch (InterruptedException e) {
						if (MapConfig.ENABLE_MAP_LOG) {
							e.printStackTrace();
						}
					}
				}
			}

			((Activity) MapView.this.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invalidate();
					actionMode = ActionMode.NONE;
					scaleMap = 1;
					CalcCenterTouchZoomHelper.reset();
					CalcCenterViewZoomHelper.reset();

					cacheScreenGridTiles = gridTiles;
					mZoomLevel = newZoomLevel;
					// Here the new level is combined with a scale of 1. That gives the same center
					// as the old level combined with the final scale, because RESOLUTIONS[old] /
					// destScaleMap equals RESOLUTIONS[new].
					ptCenter = getCurrentCenterWhenZoom();
					checkZoomControl();
					isAutoZoomCompleted = true;

					// The events compare against the center taken when the zoom began, so a zoom
					// that leaves the center in place sends only the bound-changed event.
					if (!ptCenter.equals(centerAutoZoom)) {
						handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
					}
					if (oldZoomLevel != newZoomLevel) {
						handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
					}
					if (ptCenter != null) {
						ptOldCenter = ptCenter.clone();
					}
					invalidate();
				}
			});
			
			
		}
	}

	@SuppressLint("HandlerLeak")
	private class AnimateMoveMapHandler extends Handler {
		private LatLng ptNextCenter = null;

		void setNextCenter(LatLng ptNewCenter) {
			// ptNewCenter must not be null.
			ptNextCenter = ptNewCenter.clone();
		}

		@Override
		public void handleMessage(Message message) {
			if (ptNextCenter == null) {
				return;
			}

			// The cached tiles are dropped because the animation moves the center directly and
			// never shifts them.
			cacheScreenGridTiles.clear();

			double diffX = 0, diffY = 0;
			int w = viewWidth;
			int h = viewHeight;
			Point centerInView = new Point(w / 2, h / 2);
			Point nextCenterInView = new Point();
			getProjection().toViewPixel(ptNextCenter, nextCenterInView);
			// animate only short moves, jump directly otherwise
			if (MapUtils.getDistanceBetween(nextCenterInView, centerInView) <= 5000.0) {
				// The difference is positive when the target lies left of or above the view
				// center.
				diffX = w / 2 - nextCenterInView.x;
				diffY = h / 2 - nextCenterInView.y;
				AnimateMoveMapRunnable animateMapRunnable = new AnimateMoveMapRunnable(
						MapView.this.getContext());
				animateMapRunnable.start((int) diffX, (int) diffY);
			} else {
				setCenter(ptNextCenter, true);
			}

			// The target is cleared after use, so a repeated message without a new target does
			// nothing.
			ptNextCenter = null;
		}
	}
	
	// --- Hold handle evenet from MapControl
	// ---------------------------------------------------------------------------------------------------------------
	@SuppressLint("HandlerLeak")
	class MapEventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A loaded tile redraws, and center and bound changes are reported. Other codes are
			// ignored.
			switch (msg.what) {
			case MapMessage.MAP_TILE_INVIEW_LOADED: // redraw map
				invalidate();
				break;
			case MapMessage.MAP_CENTER_CHANGED: // center changed
				if (mapEventListener != null) {
					mapEventListener.onCenterChanged();
				}
				break;
			case MapMessage.MAP_BOUND_CHANGED: // bound changed
				if (mapEventListener != null) {
					mapEventListener.onBoundChanged();
				}
				// Every bound change also refreshes the scale control, if one is present.
				ScaleControl scaleControl = (ScaleControl) getControl(4);
				if (scaleControl != null) {
					scaleControl.updateControl();
				}
				break;
			}
		}
	}

	// --- Major class for content in map 
	// ------------------------------------------------------------------------------------------
	/**
	 * Per-child layout information associated with MapView.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * The location of the child within the map view.
		 */
		public LatLng geoPoint;
		public int alignment;
		public int offsetX;
		public int offsetY;

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int TOP = Gravity.TOP;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int CENTER = Gravity.CENTER;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;

		/** Display Mode */
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			// The integer x and y become the coordinates of the geo point.
			geoPoint = new LatLng(x, y);
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, LatLng point, int alignment) {
			super(width, height);
			if (point != null) {
				geoPoint = point;
			} else {
				// A null point becomes (0, 0).
				geoPoint = new LatLng(0, 0);
			}
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, LatLng point, int x, int y, int alignment) {
			super(width, height);
			if (point != null) {
				geoPoint = point;
			} else {
				geoPoint = new LatLng(0, 0);
			}
			this.alignment = alignment;
			offsetX = x;
			offsetY = y;
		}

		/**
		 * Constructs a new LayoutParams from a set of attributes.
		 * 
		 * @param c
		 *            application's environment.
		 * @param attrs
		 *            attributes.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			geoPoint = new LatLng(0, 0);
			alignment = BOTTOM_CENTER;
		}

		/**
		 * {@inheritDoc}
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			// This copy leaves geoPoint null and alignment 0.
			super(source);
		}
	}
}
