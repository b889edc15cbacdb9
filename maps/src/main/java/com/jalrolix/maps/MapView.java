/*
 * Implements an Android map view group that draws a grid of map tiles for a centre, zoom level and
 * scale, paints z-ordered layers over it, and puts overlay controls on top. dispatchDraw runs
 * processingAndDrawMap for the tiles, then drawLayers from lowest to highest z-index, then the
 * child controls. A touch goes first to the layers from highest z-index down. Only a touch that no
 * layer consumes reaches the gesture, scale and two-finger detectors, whose callbacks pan, fling,
 * zoom or report taps. ptCenter, mZoomLevel, scaleMap, modeTouch and actionMode are shared by the
 * UI thread, the AutoZoom thread and the timer tasks. Changes are reported by sending
 * MapConfig.MapMessage codes to handlerMapEvent, which calls the listeners.
 */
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
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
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

import com.jalrolix.maps.autoupdate.AutoUpdate;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.controls.GPSControl;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.controls.ScaleControl;
import com.jalrolix.maps.controls.UpdateControl;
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
import com.jalrolix.maps.services.GPSLocationSource;
import com.jalrolix.maps.services.LocationSource;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Manage view and received event for an instance map
 * - MapView implement interface OnScaleGestureListener
 * 
 */
public class MapView extends ViewGroup implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener,
		TwoFingerTapDetector.OnTwoFingerListener {

	/**
	 * Static, so every MapView shares this one Paint; processingAndDrawMap sets its colour before
	 * each background fill.
	 */
	private static Paint paintBackground = new Paint();

	/**
	 * Holds the defaults until updateMapOptions replaces it from XML attributes; initMapView reads
	 * its control flags, so it must be settled before initMapView runs.
	 */
	MapOptions mapOptions = new MapOptions();

	// dung khi khoi tao BitmapTiles
	private int viewWidth = 0;
	/**
	 * Zero until initMapView falls back to the screen size; onLayout and onSizeChanged keep it in
	 * step with the real view after that.
	 */
	private int viewHeight = 0;
	/**
	 * The rectangle handed to every Projection and to MapUtils.calculateTileGrid, so tile
	 * placement and pixel-to-LatLng conversion both depend on it.
	 */
	private Rect rectView = new Rect();

	/**
	 * The last centre that was reported or moved from; a centre is reported as changed only when
	 * ptCenter no longer equals it.
	 */
	private LatLng ptOldCenter;
	/**
	 * The current map centre in latitude and longitude; moveBy and getCurrentCenterWhenZoom
	 * convert it to MapConfig.MAP_SRS_ID to do pixel arithmetic, then convert it back.
	 */
	private LatLng ptCenter;

	/**
	 * Messages sent here are handled by MapEventHandler, one per MapConfig.MapMessage value;
	 * MAP_STOP_ANIMATE restarts the idle check.
	 */
	Handler handlerMapEvent = new MapEventHandler();

	/**
	 * Receives taps, centre, bound, idle and update notifications; while null those events are
	 * dropped after their internal handling.
	 */
	MapEventListener mapEventListener = null;
	MapEventListenerEx mapEventListnerEx = null;

	/**
	 * actionMode is ZOOM from the start of a pinch or animated zoom until the AutoZoom end
	 * runnable sets it back to NONE; DRAG is not assigned anywhere in this class.
	 */
	public interface ActionMode {
		public static final int NONE = 0;
		public static final int DRAG = 1;
		public static final int ZOOM = 2;
	};

	/**
	 * Set by onDoubleTap and checked by onLongPress, so that holding the finger down after a
	 * double tap does not also fire a long tap.
	 */
	private boolean hasJustDoubleTap = false;

	private MapTileManager mapTileManager;
	/**
	 * The tile grid of the last frame. While zooming it is not recomputed;
	 * calculateGridTilesWhenZoom rescales its rectangles in place instead.
	 */
	private List<MapTile> gridTiles;// luu danh sach cac tile hinh
	/**
	 * Tiles of the previous zoom level, drawn under the new level's tiles until those load. moveBy
	 * shifts them; setCenter, moveTo and setMapType drop them.
	 */
	private List<MapTile> cacheScreenGridTiles = new LinkedList<MapTile>();
	private int mZoomLevel;

	/**
	 * The running or last zoom animation; zoom refuses to start another while it is not completed.
	 */
	private AutoZoom autoZoom = null;
	/**
	 * The centre at the moment the zoom began; the centre during and after the zoom is derived
	 * from it.
	 */
	private LatLng centerAutoZoom = null;
	/**
	 * The view pixel that stays fixed while zooming: the pinch focus, the double-tap point, or the
	 * view centre.
	 */
	private Point centerTouchWhenZoom = null;

	/**
	 * View pixel where the point that was at the view centre before the zoom lies at the current
	 * scale.
	 */
	private float centerPointAfterZoomX;
	private float centerPointAfterZoomY;

	/**
	 * Volatile because the AutoZoom thread writes it while the UI thread reads it to draw; 1.0
	 * means tiles are drawn at their natural size.
	 */
	private volatile float scaleMap = 1.0f;

	/**
	 * Holds one of the TouchMode values; FlingRunnable runs only while it is TOUCH_MODE_FLING, and
	 * CheckIdleTask reports idle only when it is TOUCH_MODE_REST.
	 */
	private int modeTouch = TouchMode.TOUCH_MODE_REST; // bien phan biet
														// trang thai touch
														// chuot

	private int fingerTouchNumber = 0; // so luong ngon tay cham vao man hinh

	/**
	 * Fed every touch that no layer consumes; calls back onDown, onScroll, onFling, onLongPress
	 * and the double-tap methods.
	 */
	private GestureDetector gdGestureScan;
	/**
	 * Drives pinch zoom through onScaleBegin, onScale and onScaleEnd.
	 */
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Drives onTwoFingerTap; onScale also forwards each scale step to it.
	 */
	private TwoFingerTapDetector mTwoFingerTapDetector;

	/**
	 * Created on the first fling fast enough to start, then reused.
	 */
	private FlingRunnable mapFling;

	/**
	 * Receives the message sent by moveTo and starts the animated move on this handler's looper.
	 */
	private AnimateMoveMapHandler handlerAnimateMoveMap = new AnimateMoveMapHandler();

	/**
	 * ActionMode.ZOOM makes onScroll ignore scrolls and makes processingAndDrawMap take the zoom
	 * drawing path.
	 */
	private int actionMode = ActionMode.NONE;

	/**
	 * The scaleMap value before each pinch step, oldest first; checkScaleZoom picks from it when
	 * the pinch ends.
	 */
	private ArrayList<Float> historyMovementZoom = new ArrayList<Float>(); // luu lich su nhung buoc zoom

	/**
	 * Maps each z-index to the layers at that index; being a TreeMap, iterating it yields
	 * ascending z-index, which is the drawing order.
	 */
	private SortedMap<Integer, ArrayList<MapLayer<? extends MapObject>>> mLayers = null;
	/**
	 * The keys of mLayers in descending order, used for touch dispatch so the topmost layer sees a
	 * touch first; updateReversedLayers must rebuild it whenever a key is added or removed.
	 */
	private List<Integer> mReversedIndex = null;

	/**
	 * Created in initMapView; removeLayer, removeLayers and reset only clear these three layers
	 * and never detach them.
	 */
	private MarkerLayer defaultMarkerLayer = null;
	private VectorLayer defaultVectorLayer = null;
	private InfoBoxLayer defaultInfoWindowLayer = null;

	/**
	 * Every control in this list was also added as a child view by addControl.
	 */
	private List<BaseControl> mControls = null;

	/**
	 * Replaced on each MAP_STOP_ANIMATE, so at most one idle check is pending.
	 */
	private Timer idleTimer = null;

	/**
	 * Created as a GPSLocationSource by setGPSControlEnabled when none was set.
	 */
	LocationSource mLocationSource = null;

	/**
	 * Stored here for other code to read through getMyLocationButtonClickListener.
	 */
	OnMyLocationButtonClickListener locationButtonClickListener = null;

	InfoWindowAdapter infoWindowAdapter = null;

	/**
	 * The last fix delivered to the listener registered in setGPSControlEnabled; null until one
	 * arrives.
	 */
	private Location currentLocation;

	// ---------------- Constructors, Initialize functions ----------------

	public MapView(Context context) {
		super(context);
		disableHardwareAcceleration();
		// initAppInfo must run before initMapView, which reads the screen size stored in AppInfo.
		// updateMapOptions must also run first, because initMapView creates controls from
		// mapOptions.
		initAppInfo(null);
		updateMapOptions(null);
		initMapView(context);

		// The update check runs 5 s after construction on a Timer thread, and does nothing unless
		// auto update is enabled in the options. The Timer then ends its thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				updateApp();
				timer.cancel();
			}
		}, 5000);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		disableHardwareAcceleration();
		// With attributes, the app key is read from them and mapOptions is rebuilt from them
		// before any control is created.
		initAppInfo(attrs);
		updateMapOptions(attrs);
		initMapView(context);

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				updateApp();
				timer.cancel();
			}
		}, 5000);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		disableHardwareAcceleration();
		initAppInfo(attrs);
		updateMapOptions(attrs);
		initMapView(context);

		// The same delayed, one-shot update check as in the other constructors.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				updateApp();
				timer.cancel();
			}
		}, 5000);
	}

	private void updateApp() {
		// Runs on the constructor's Timer thread, not on the UI thread.
		if (mapOptions.getAutoUpdateEnabled()) {
			AutoUpdate.startUpdate(this);
		}
	}
	
	public void destroy() {
		
		// Controls go first: each one is removed as a child view and destroyed, then mControls is
		// emptied.
		removeAllControl();
		// The GPS control's location source stops sending fixes to this view.
		if (mLocationSource != null)
			mLocationSource.deactivate();
		
		// Each layer is destroyed, including the default ones, and then every z-index bucket is
		// emptied.
		if (mLayers != null) {
			for (ArrayList<MapLayer<? extends MapObject>> layers: mLayers.values()) {
				for (MapLayer<? extends MapObject> layer: layers) {
					if (layer != null)
						layer.destroy();
				}
				layers.clear();
			}
			mLayers.clear();
			mLayers = null;
		}
		// Drawing and touch handling dereference the fields nulled from here on, so no draw or
		// touch should reach the view after destroy.
		gdGestureScan = null;
		mScaleDetector = null;
		mTwoFingerTapDetector = null;
		mapFling = null;
		handlerAnimateMoveMap = null;
		if (cacheScreenGridTiles != null) {
			cacheScreenGridTiles.clear();
			cacheScreenGridTiles = null;
		}
		if (gridTiles != null) {
			gridTiles.clear();
			gridTiles = null;
		}
		if (mapTileManager != null) {
			mapTileManager.destroy();
			mapTileManager = null;
		}
		if (historyMovementZoom != null) {
			historyMovementZoom.clear();
			historyMovementZoom = null;
		}
	}
	
	// ---------------- MapView functions ----------------
	public final MapOptions getOptions() {
		// Returns the live options object. A flag changed through it affects gesture checks at
		// once, but it does not add or remove controls the way the setters below do.
		return mapOptions;
	}

	public final String getAppKey() {
		return AppInfo.getAppKey();
	}

	public final String getAppId() {
		return AppInfo.getAppId();
	}

	public final MapOptions getMapOptions() {
		return mapOptions;
	}

	/**
	 * 
	 * @return Handler for event MapView
	 */
	public Handler getMapEventHandler() {
		return handlerMapEvent;
	}

	public void setMapEventListener(MapEventListener listener) {
		mapEventListener = listener;
	}

	public void setMapEventListenerEx(MapEventListenerEx listener) {
		mapEventListnerEx = listener;
	}

	/* Default MarkerLayer event */
	public void setMarkerClickListener(MapLayer.OnClickListener listener) {
		if (defaultMarkerLayer != null)
			defaultMarkerLayer.setOnClickListener(listener);
	}

	public void setMarkerLongClickListener(MapLayer.OnLongClickListener listener) {
		if (defaultMarkerLayer != null)
			defaultMarkerLayer.setOnLongClickListener(listener);
	}

	public void setMarkerDoubleClickListener(MapLayer.OnDoubleClickListener listener) {
		if (defaultMarkerLayer != null)
			defaultMarkerLayer.setOnDoubleClickListener(listener);
	}

	public void setMarkerDragListener(MapLayer.OnDragListener listener) {
		if (defaultMarkerLayer != null)
			defaultMarkerLayer.setOnDragListener(listener);
	}

	/* Default VectorLayer event */
	public void setVectorClickListener(MapLayer.OnClickListener listener) {
		if (defaultVectorLayer != null)
			defaultVectorLayer.setOnClickListener(listener);
	}

	public void setVectorLongClickListener(MapLayer.OnLongClickListener listener) {
		if (defaultVectorLayer != null)
			defaultVectorLayer.setOnLongClickListener(listener);
	}

	public void setVectorDoubleClickListener(MapLayer.OnDoubleClickListener listener) {
		if (defaultVectorLayer != null)
			defaultVectorLayer.setOnDoubleClickListener(listener);
	}

	public void setVectorDragListener(MapLayer.OnDragListener listener) {
		if (defaultVectorLayer != null)
			defaultVectorLayer.setOnDragListener(listener);
	}

	/* Default InfoWindowLayer event */
	public void setInfoWindowClickListener(MapLayer.OnClickListener listener) {
		if (defaultInfoWindowLayer != null)
			defaultInfoWindowLayer.setOnClickListener(listener);
	}

	public void setInfoWindowLongClickListener(MapLayer.OnLongClickListener listener) {
		if (defaultInfoWindowLayer != null)
			defaultInfoWindowLayer.setOnLongClickListener(listener);
	}

	public void setInfoWindowDoubleClickListener(MapLayer.OnDoubleClickListener listenner) {
		if (defaultInfoWindowLayer != null)
			defaultInfoWindowLayer.setOnDoubleClickListener(listenner);
	}

	public void setInfoWindowHyperlinkListener(InfoBoxLayer.OnHyperlinkListener listener) {
		if (defaultInfoWindowLayer != null)
			defaultInfoWindowLayer.setOnHyperlinkListener(listener);
	}

	public void setOnMyLocationButtonClickListener(
			OnMyLocationButtonClickListener listener) {
		locationButtonClickListener = listener;
	}

	public OnMyLocationButtonClickListener getMyLocationButtonClickListener() {
		return locationButtonClickListener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public void setMapKey(String appKey) {
		AppInfo.setAppKey(appKey);
	}

	/**
	 * 
	 * @return the width of the map (in pixels).
	 */
	public int getMapWidth() {
		return viewWidth;
	}

	/**
	 * 
	 * @return the height of the map (in pixels).
	 */
	public int getMapHeight() {
		return viewHeight;
	}

	/**
	 * One level per RESOLUTIONS entry; for example, 20 entries allow levels 0 to 19.
	 */
	public int getZoomMax() {
		return MapConfig.RESOLUTIONS.length - 1;
	}

	public int getZoomMin() {
		return 0;
	}

	/**
	 * Gives access to the tile manager that loads and caches the tile bitmaps drawn by
	 * processingAndDrawMap.
	 */
	public MapTileManager _getMapTileManager() {
		return mapTileManager;
	}

	/**
	 * Returns the ActionMode value, not the map type.
	 */
	public int getMapMode() {
		return actionMode;
	}

	public void refresh() {
		invalidate();
	}

	public void setZoom(int zoomLevel, boolean isRedraw) {
		// Setting the same level is a no-op. Otherwise only MAP_BOUND_CHANGED is sent, since the
		// centre is unchanged.
		if (mZoomLevel == zoomLevel) {
			return;
		}
		// The level is not range-checked here. moveBy and getCurrentCenterWhenZoom index
		// RESOLUTIONS with it, so callers must keep it within getZoomMin and getZoomMax.
		mZoomLevel = zoomLevel;
		checkZoomControl();
		if (isRedraw) {
			refresh();
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
		}
	}

	public void setZoom(int zoomLevel) {
		setZoom(zoomLevel, true);
	}

	/**
	 * 
	 * @return the current zoom level of the map.
	 */
	public int getZoom() {
		return mZoomLevel;
	}

	public void setCenter(LatLng ptNewCenter, boolean isRedraw) {
		// Cached screen tiles are positioned for the old centre, so they are dropped instead of
		// being shifted as in moveBy.
		cacheScreenGridTiles.clear();
		ptOldCenter = ptCenter;
		// The centre is cloned, so later changes to the caller's object do not move the map.
		// Without a redraw, ptOldCenter keeps the previous centre, and a later ACTION_UP or move
		// can still report the change.
		ptCenter = ptNewCenter.clone();

		if (isRedraw) {
			refresh();
			// The centre and bound messages go only when redrawing and the centre actually
			// changed. ptOldCenter then tracks the last reported centre.
			if (ptCenter != null && ptCenter.equals(ptOldCenter) == false) {
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
				ptOldCenter = ptCenter.clone();
			}
		}
	}

	public void setCenter(LatLng ptNewCenter) {
		setCenter(ptNewCenter, true);
	}

	public final LatLng getCenter() {
		return ptCenter;
	}

	/**
	 * Change map type (Satellite, Map, Traffic...)
	 * @param mapType - Type of map.
	 * @param isUpdate - Is refresh after change map type, default equal true.
	 */
	public void setMapType(int mapType, boolean isUpdate) {
		// The tile grid, the screen cache and the tiles held by the manager all belong to the
		// previous map type, so all three are cleared before the next draw.
		mapOptions.mapType(mapType);

		if (gridTiles != null)
			gridTiles.clear();
		if (cacheScreenGridTiles != null)
			cacheScreenGridTiles.clear();
		if (mapTileManager != null)
			mapTileManager.clearTiles();

		if (isUpdate) {
			refresh();
			updateControl(2);
		}
	}

	public void setMapType(int mapType) {
		setMapType(mapType, true);
	}

	public int getMapType() {
		return mapOptions.getMapType();
	}

	public void setZoomGesturesEnabled(boolean enabled) {

		// Only the flag changes; onScale, onDoubleTap and onTwoFingerTap read it on each event.
		mapOptions.zoomGesturesEnabled(enabled);
	}

	public boolean isZoomGesturesEnabled() {
		return mapOptions.getZoomGesturesEnabled();
	}

	public void setPanGesturesEnabled(boolean enabled) {

		// Only the flag changes; onScroll and onFling read it on each event.
		mapOptions.panGesturesEnabled(enabled);
	}

	public boolean isPanGesturesEnabled() {
		return mapOptions.getPanGesturesEnabled();
	}

	public void setAllGestureEnabled(boolean enabled) {
		mapOptions.allGesturesEnabled(enabled);
	}

	/**
	 * Set Zoom buttons show or hide.
	 * @param enabled - true: show zoom buttons, false: hide zoom buttons.
	 * @param isUpdate - automatically update UI after setting variable, default equal true.
	 */
	public void setZoomControlEnabled(boolean enabled, boolean isUpdate) {
		this.mapOptions.zoomControlEnabled(enabled);

		// Enabling reuses an existing zoom control and makes it visible. Disabling removes and
		// destroys the control, so the next enable builds a new one.
		if (enabled)
			addControl(1);
		else
			this.removeControl(1, true);

		// Runs after the add, so a new control starts with its buttons matching the current level.
		checkZoomControl();

		if (isUpdate)
			updateControl(1);
	}

	public void setZoomControlEnabled(boolean enabled) {
		setZoomControlEnabled(enabled, true);
	}

	public boolean isZoomControlEnabled() {
		return mapOptions.getZoomControlEnabled();
	}

	/**
	 * Set Map type buttons show or hide.
	 * @param enabled - true: show map type buttons, false: hide map type buttons.
	 * @param isUpdate - automatically update UI after setting variable, default equal true.
	 */
	public void setMapTypeControlEnabled(boolean enabled, boolean isUpdate) {
		this.mapOptions.mapTypeControlEnabled(enabled);

		// Control type 2 is the map type control, as listed at addControl(int).
		if (enabled)
			addControl(2);
		else
			removeControl(2, true);

		if (isUpdate) {
			updateControl(2);
		}
	}

	public void setMapTypeControlEnabled(boolean enabled) {
		setMapTypeControlEnabled(enabled, true);
	}

	public boolean isMapTypeControlEnabled() {
		return mapOptions.getMapTypeControlEnabled();
	}

	public void setLocationSource(LocationSource source) {
		mLocationSource = source;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Set GPS buttons show or hide.
	 * @param enabled - true: show GPS buttons, false: hide GPS buttons.
	 * @param isUpdate - automatically update UI after setting variable, default equal true.
	 */
	public void setGPSControlEnabled(boolean enabled, boolean isUpdate) {
		this.mapOptions.gpsControlEnabled(enabled);

		if (enabled) {
			// A source set through setLocationSource is kept; one is created only when none
			// exists, and it survives a disable for the next enable.
			if (mLocationSource == null)
				mLocationSource = new GPSLocationSource();

			addControl(3);
			// Captured by the listener below, so fixes go to the control that exists at the time
			// of this call.
			final GPSControl gpsControl = (GPSControl) getControl(3);

			// Each enable activates the source again with a new listener.
			mLocationSource
					.activate(new LocationSource.OnLocationChangedListener() {

						@Override
						public void onLocationChanged(Location location) {
							currentLocation = location;
							gpsControl.onMyLocationChanged(location);
						}
					});
		} else {
			// Disabling removes and destroys the control and deactivates the source, but leaves
			// currentLocation at its last value.
			removeControl(3, true);
			if (mLocationSource != null)
				mLocationSource.deactivate();
		}

		if (isUpdate)
			updateControl(3);
	}

	public void setGPSControlEnabled(boolean enabled) {
		setGPSControlEnabled(enabled, true);
	}

	public boolean isGPSControlEnabled() {
		return mapOptions.getGPSControlEnabled();
	}

	/**
	 * Set Scale buttons show or hide.
	 * @param enabled - true: show Scale buttons, false: hide Scale buttons.
	 * @param isUpdate - automatically update UI after setting variable, default equal true.
	 */
	public void setScaleControlEnabled(boolean enabled, boolean isUpdate) {
		this.mapOptions.scaleControlEnabled(enabled);

		if (enabled) {
			addControl(4);
		} else
			removeControl(4, true);

		if (isUpdate)
			updateControl(4);
	}

	public void setScaleControlEnabled(boolean enabled) {
		setScaleControlEnabled(enabled, true);
	}

	public boolean isScaleControlEnabled() {
		return mapOptions.getScaleControlEnabled();
	}

	/**
	 * Change center and zoom level Map to ensure all points within the boundary
	 * (pointed given by LatLngBounds).
	 * @param boundary - boundary need to view
	 * @param minZoomLevel - minimum of zoom level
	 * @param maxZoomLevel - maximum of zoom level
	 * @param theBestSuit - True: fit boundary to view and add distance to 4 site of boundary.
	 * @return True: if zoom map successful. False: if Map can not be zoomed for example: input error, boundary = null.
	 */
	public boolean fitBounds(LatLngBounds boundary, Integer minZoomLevel, Integer maxZoomLevel, boolean theBestSuit) {
		// A null boundary or a boundary without a centre is rejected. A null minimum or maximum
		// falls back to getZoomMin or getZoomMax, and an inverted range is rejected.
		if (boundary == null || boundary.getCenter() == null)
			return false;
		if (minZoomLevel == null) 
			minZoomLevel = getZoomMin();
		if (maxZoomLevel == null) 
			maxZoomLevel = getZoomMax();
		if (minZoomLevel > maxZoomLevel) 
			return false;
		
		int tmpZoom = MapUtils.getZoomFromBoundary(this, boundary);

		/* Add a variable for edges of boundary */
		if (theBestSuit) {
			// Projects the boundary's centre at the candidate level with scale 1.0 to see how much
			// of the view the boundary would fill.
			Projection proj = new Projection(boundary.getCenter(), rectView, tmpZoom, 1.0f);
			LatLngBounds newBoundView = proj.getViewBoundary();
			// Less than a quarter of the view left as margin on either axis costs one level. For
			// example, a view 0.4 degrees wide showing a boundary 0.32 wide leaves 0.08, below
			// 0.1, so the map zooms out one step.
			if (newBoundView.width() - boundary.width() < newBoundView.width() / 4.0
					|| newBoundView.height() - boundary.height() < newBoundView.height() / 4.0) {
				tmpZoom--;
			}
		}
		// Clamping comes after the margin step, so an explicit maximum or minimum always wins.
		if (tmpZoom > maxZoomLevel) tmpZoom = maxZoomLevel;   
		if (tmpZoom < minZoomLevel) tmpZoom = minZoomLevel;

		/* Fix center and zoom level; the zoom redraws and tells of the new bound when the centre stays */
		setZoom(tmpZoom, boundary.getCenter().equals(ptCenter));
		setCenter(boundary.getCenter(), true);
		return true;
	}

	public boolean fitBounds(LatLngBounds boundary, boolean theBestSuit) {
		return fitBounds(boundary, null, null, theBestSuit);
	}

	public boolean fitBounds(LatLngBounds boundary) {
		return fitBounds(boundary, null, null, false);
	}

	public void moveTo(LatLng ptNewCenter) {
		// setNextCenter keeps a copy of the target. Two calls before the handler runs animate only
		// to the last target, and the second message finds no target and returns.
		handlerAnimateMoveMap.setNextCenter(ptNewCenter);
		handlerAnimateMoveMap.sendEmptyMessage(0);
	}
	
	/**
	 * Zoom in
	 * @return 
	 */
	public boolean zoomIn() {
		return zoomIn(null);
	}

	/**
	 * Zoom in
	 * @param pt
	 */
	public boolean zoomIn(Point pt) {

		// Stops at the top level; zoom also returns false while an earlier zoom animation is still
		// running.
		if (canZoomIn()) {
			return zoom(mZoomLevel, mZoomLevel + 1, pt);
		}
		return false;
	}

	/**
	 * Zoom out
	 * @return 
	 */
	public boolean zoomOut() {
		return zoomOut(null);
	}

	/**
	 * Zoom out
	 * @param pt
	 */
	public boolean zoomOut(Point pt) {

		if (canZoomOut()) {
			return zoom(mZoomLevel, mZoomLevel - 1, pt);
		}
		return false;
	}
	
	/**
	 * Transform zoom level in MapView
	 * @param delta - range zoom level
	 */
	public boolean zoomBy(int delta) {
		return zoomBy(delta, null);
	}

	/**
	 * Transform zoom level in MapView
	 * @param delta
	 * @param focus - the point appointment
	 */
	public boolean zoomBy(int delta, Point focus) {

		// A zero delta does nothing. Other targets are clamped in zoom; for example, level 18 with
		// a maximum of 19 and a delta of +3 zooms to 19.
		if (delta == 0) {
			return false;
		}
		int newZoomLevel = mZoomLevel + delta;
		return zoom(mZoomLevel, newZoomLevel, focus);
	}

	/**
	 * Transform zoom level to a specific value
	 * @param zoomLevel
	 * @return true if change zoom level successful, or false if the transform fails or zoom level is invalid
	 */
	public boolean zoomTo(int zoomLevel) {
		return zoom(mZoomLevel, zoomLevel, null);
	}

	private boolean zoom(int oldZoom, int newZoom, Point pt) {
		// Both levels are clamped to the valid range, so zoomTo(99) at the top level changes
		// nothing and returns false.
		if (oldZoom < getZoomMin()) {
			oldZoom = getZoomMin();
		} else if (oldZoom > getZoomMax()) {
			oldZoom = getZoomMax();
		}

		if (newZoom < getZoomMin()) {
			newZoom = getZoomMin();
		} else if (newZoom > getZoomMax()) {
			newZoom = getZoomMax();
		}

		if (oldZoom == newZoom)
			return false;

		// Only one animated zoom at a time; a request during an animation is dropped, not queued.
		if (autoZoom != null && autoZoom.isCompleted() == false)
			return false;

		// A null point zooms about the view centre, which keeps the centre of the map in place.
		if (pt == null) {
			centerTouchWhenZoom = new Point(viewWidth / 2, viewHeight / 2);
		} else {
			centerTouchWhenZoom = new Point(pt.x, pt.y);
		}

		// Start at the view centre. If no tile is found under the centre, these values stay
		// at the view centre, even across a resize, and the centre computed after the zoom
		// equals centerAutoZoom.
		centerPointAfterZoomX = viewWidth / 2;
		centerPointAfterZoomY = viewHeight / 2;

		// From here until the AutoZoom end runnable, processingAndDrawMap takes the zoom path and
		// onScroll ignores scrolls.
		actionMode = ActionMode.ZOOM;

		// The starting centre is copied, because ptCenter is replaced on every zoom frame.
		centerAutoZoom = ptCenter.clone();
		autoZoom = new AutoZoom(oldZoom, newZoom);
		autoZoom.start();
		return true;
	}

	// ---------------- Family ViewGroup functions ----------------
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// A child added without parameters gets wrap-content size, no geo point, no offset and
		// bottom-centre alignment.
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, 0, 0, LayoutParams.BOTTOM_CENTER);
	}

	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * A null layer is rejected with false. A first layer at a new z-index creates its bucket and
	 * rebuilds the descending touch order.
	 */
	public boolean addLayer(MapLayer<? extends MapObject> layer) {
		boolean ret = false;
		if (layer != null) {
			int zIndex = layer.getZIndex();
			ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
			if (layers == null) {
				layers = new ArrayList<MapLayer<? extends MapObject>>();
				mLayers.put(layer.getZIndex(), layers);
				updateReversedLayers();
			}
			layers.add(layer);
			// The layer is told its map view after it is in its bucket.
			layer.setMapView(this);
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the first layer with this id, searching ascending z-index. A default layer is only
	 * emptied and null is returned, so it stays attached.
	 */
	public MapLayer<? extends MapObject> removeLayer(String layerId) {
		if (layerId == null)
			return null;
		
		for (ArrayList<MapLayer<? extends MapObject>> layers: mLayers.values()) {
			for (MapLayer<? extends MapObject> layer: layers) {
				if (layerId.equals(layer.getId())) {
					if (isDefaultLayer(layer)) {
						layer.clear();
						return null;
					}
					else {
						// An emptied bucket stays in mLayers and in the touch order.
						layers.remove(layer);
						layer.setMapView(null);
						return layer;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Looks only in the bucket of the layer's current getZIndex, so it returns false for a layer
	 * filed under another index. A default layer is emptied and also gives false.
	 */
	public boolean removeLayer(MapLayer<? extends MapObject> layer) {
		boolean ret = false;

		int zIndex = layer.getZIndex();
		ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
		if (layers != null && layers.contains(layer)) {
			if (isDefaultLayer(layer)) {
				layer.clear();
				return false;
			}
			else {
				layers.remove(layer);
				layer.setMapView(null);
				return true;
			}
		} 
		return ret;
	}

	public ArrayList<MapLayer<? extends MapObject>> removeLayers(int zIndex) {
		// The whole bucket leaves mLayers first; default layers found in it are put back below.
		ArrayList<MapLayer<? extends MapObject>> layers = mLayers.remove(zIndex);
		if (layers == null) 
			return null;
		to_default_layer: 
		for (MapLayer<? extends MapObject> layer: new ArrayList<MapLayer<? extends MapObject>>(layers)) {
			if (layer == null) 
				continue to_default_layer;
			// A default layer is emptied and re-added under its own z-index, which creates a fresh
			// bucket for it. The returned list then holds only the detached non-default layers.
			if (isDefaultLayer(layer)) {
				layers.remove(layer);
				layer.clear();
				addLayer(layer);
			}
			else {
				layer.setMapView(null);
			}
		}
		updateReversedLayers();
		return layers;
	}

	public boolean removeAndDestroyLayers(int zIndex) {
		// removeLayers has already detached the layers it returns; each one here is destroyed.
		ArrayList<MapLayer<? extends MapObject>> layers = removeLayers(zIndex);
		if (layers == null)
			return false;
		for (MapLayer<? extends MapObject> layer: layers) {
			if (isDefaultLayer(layer)) {
				layers.remove(layer);
				layer.clear();
				addLayer(layer);
			}
			else {
				layer.destroy();
			}
		}
		return true;
	}

	/**
	 * Returns false both when no layer has this id and when the id names a default layer, which is
	 * only emptied.
	 */
	public boolean removeAndDestroyLayer(String layerId) {
		MapLayer<? extends MapObject> layer = removeLayer(layerId);
		if (layer == null)
			return false;
		else {
			layer.destroy();
			return true;
		}
	}

	public boolean removeAndDestroyLayer(MapLayer<? extends MapObject> layer) {
		if (removeLayer(layer)) {
			layer.destroy();
			return true;
		}
		return false;
	}

	public void reset() {
		// Walks the descending index, which is not changed until the loop ends. Non-default layers
		// are destroyed and removed, default layers are emptied, and buckets left empty are
		// dropped.
		for (Integer zIndex: mReversedIndex) {
			ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
			if (layers == null)
				continue;
			for (MapLayer<? extends MapObject> layer: new ArrayList<MapLayer<? extends MapObject>>(layers)) {
				if (isDefaultLayer(layer)) {
					layer.clear();
				}
				else {
					layer.destroy();
					layers.remove(layer);
				}
			}
			if (layers.size() == 0)
				mLayers.remove(zIndex);
		}
		updateReversedLayers();
	}
	
	public void clear() {
		// Empties every layer but keeps all layers and buckets attached.
		for (ArrayList<MapLayer<? extends MapObject>> layers: mLayers.values()) {
			if (layers == null) 
				continue;
			for (MapLayer<? extends MapObject> layer: layers) {
				if (layer != null) 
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
	
	public void clearVectorLayer() {
		if (defaultVectorLayer != null) {
			defaultVectorLayer.clear();
		}
	}

	/**
	 * Counts z-index buckets, not layers.
	 */
	public int getLayerSize() {
		return mLayers.size();
	}

	/**
	 * Returns the live bucket list, or null when nothing is filed at that index.
	 */
	public final ArrayList<MapLayer<? extends MapObject>> getLayers(int zIndex) {
		return mLayers.get(zIndex);
	}

	public final MapLayer<? extends MapObject> getLayer(String layerId) {
		if (layerId == null)
			return null;
		
		for (ArrayList<MapLayer<? extends MapObject>> layers: mLayers.values()) {
			for (MapLayer<? extends MapObject> layer: layers) {
				if (layerId.equals(layer.getId())) {
					return layer;
				}
			}
		}
		return null;
	}

	// ---------------- Controls ----------------
	public final BaseControl addControl(BaseControl control) {

		// The control is bound to this view and refreshed before it becomes a child. No check for
		// an existing control of the same type is made, and getControl returns the first match.
		if (control == null)
			return null;

		control.setMapView(this);
		control.updateControl();
		control.setVisibility(View.VISIBLE);

		addView(control);
		mControls.add(control);
		return control;
	}

	/**
	 * Control types: 1 zoom, 2 map type, 3 GPS, 4 scale, 5 update.
	 */
	public final BaseControl addControl(int controlType) {

		// An existing control of this type is only made visible again, so its state is kept.
		BaseControl control = getControl(controlType);
		if (control != null) {
			control.setVisibility(View.VISIBLE);
			return control;
		}

		// An unknown type leaves control null, and addControl(null) then returns null.
		if (controlType == 1)
			control = new ZoomControl(getContext());
		else if (controlType == 2)
			control = new MapTypeControl(getContext());
		else if (controlType == 3)
			control = new GPSControl(getContext());
		else if (controlType == 4)
			control = new ScaleControl(getContext());
		else if (controlType == 5)
			control = new UpdateControl(getContext());

		return addControl(control);
	}

	/**
	 * Linear search that returns the first control of the type, or null.
	 */
	public BaseControl getControl(int controlType) {
		BaseControl ctrl;
		int num = mControls.size();
		for (int i = 0; i < num; i++) {
			ctrl = mControls.get(i);
			if (ctrl != null && ctrl.getControlType() == controlType)
				return ctrl;
		}
		return null;
	}

	/**
	 * Matches by identity. The control is taken out of mControls and the view tree and unbound; it
	 * is destroyed only when autoDestroy is set.
	 */
	public boolean removeControl(BaseControl control, boolean autoDestroy) {
		if (control == null)
			return false;

		BaseControl ctrl;
		boolean ret = false;
		int num = mControls.size();
		for (int i = 0; i < num; i++) {
			ctrl = mControls.get(i);
			if (ctrl != control)
				continue;

			mControls.remove(i);
			removeView(control);
			control.setMapView(null);
			if (autoDestroy)
				control.destroyControl();
			ret = true;
			break;
		}
		return ret;
	}

	public boolean removeControl(int controlType, boolean autoDestroy) {
		return removeControl(getControl(controlType), autoDestroy);
	}

	/**
	 * Unlike removeControl, every control is always destroyed.
	 */
	public void removeAllControl() {
		BaseControl ctrl;
		int num = mControls.size();
		for (int i = 0; i < num; i++) {
			ctrl = mControls.get(i);
			if (ctrl != null) {
				removeView(ctrl);
				ctrl.destroyControl();
			}

		}
		mControls.clear();
	}

	// ---------------- Projection functions ----------------
	/**
	 * 
	 * @return the corresponding Projection object.
	 * This class is not threadsafe but it can work with other copies of Projection. 
	 * It is useful for doing multiple reprojections on one fixed instant of MapView.
	 */
	public Projection getProjection() {
		// A new snapshot of centre, view rectangle, zoom and scale on each call. During a zoom it
		// carries the current scaleMap, so conversions match what is drawn.
		return new Projection(ptCenter, rectView, mZoomLevel, scaleMap);
	}

	public LatLngBounds getViewBoundary(Projection proj) {
		// South-west comes from the bottom-left pixel and north-east from the top-right, because
		// view y grows downward.
		LatLng sw = proj.fromViewPixel(new Point(0, viewHeight));
		LatLng ne = proj.fromViewPixel(new Point(viewWidth, 0));
		return new LatLngBounds(sw, ne);
	}

	public LatLngBounds getViewBoundary() {
		return getViewBoundary(getProjection());
	}

	/**
	 * Same corners as getViewBoundary, converted with fromOriginalViewPixel instead.
	 */
	public LatLngBounds getOriginalViewBoundary(Projection proj) {
		LatLng sw = proj.fromOriginalViewPixel(new Point(0, viewHeight));
		LatLng ne = proj.fromOriginalViewPixel(new Point(viewWidth, 0));
		return new LatLngBounds(sw, ne);
	}

	public LatLngBounds getOriginalViewBoundary() {
		return getOriginalViewBoundary(getProjection());
	}

	// ---------------- Common Layer ----------------
	public Marker addMarker(MarkerOptions opts) {
		if (opts == null)
			return null;
		// The default marker layer is normally created in initMapView; this branch builds and
		// registers a new one only if it is missing.
		if (defaultMarkerLayer == null) {
			defaultMarkerLayer = new MarkerLayer();
			defaultMarkerLayer.setDefaultLayer(true);
			addLayer(defaultMarkerLayer);
		}
		return defaultMarkerLayer.addMarker(opts);
	}

	public void removeMarker(Marker marker) {
		
		if (defaultMarkerLayer != null)
			defaultMarkerLayer.remove(marker);
	}

	// ---------------- Vector Layer ----------------
	public Circle addCircle(CircleOptions opts) {
		// Circles, polylines and polygons all go to the one default vector layer.
		if (opts == null)
			return null;
		if (defaultVectorLayer == null) {
			defaultVectorLayer = new VectorLayer();
			defaultVectorLayer.setDefaultLayer(true);
			addLayer(defaultVectorLayer);
		}
		return defaultVectorLayer.addCircle(opts);
	}

	public Polyline addPolyline(PolylineOptions opts) {
		if (opts == null)
			return null;
		if (defaultVectorLayer == null) {
			defaultVectorLayer = new VectorLayer();
			defaultVectorLayer.setDefaultLayer(true);
			addLayer(defaultVectorLayer);
		}
		return defaultVectorLayer.addPolyline(opts);
	}

	public Polygon addPolygon(PolygonOptions opts) {
		if (opts == null)
			return null;
		if (defaultVectorLayer == null) {
			defaultVectorLayer = new VectorLayer();
			defaultVectorLayer.setDefaultLayer(true);
			addLayer(defaultVectorLayer);
		}
		return defaultVectorLayer.addPolygon(opts);
	}

	public void removeVector(MapObject vector) {
		
		if (defaultVectorLayer != null)
			defaultVectorLayer.remove(vector);
	}

	public float getScaleMap() {
		return scaleMap;
	}

	// ---------------- Events functions ----------------
	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Tiles first, then layers, then child views, so controls always draw over markers and
		// vectors.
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

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		// The size fields and rectView change only when the bounds change.
		if (changed) {
			rectView.set(left, top, right, bottom);
			viewWidth = rectView.width();
			viewHeight = rectView.height();
		}
		// Every child, such as a control, is laid out over the map's own bounds, from 0,0.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			// Each child gets the full map area; the LayoutParams alignment and offsets are not
			// read here.
			child.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the map's own specs before the map measures itself.
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	
		// A zoom's centre point moves with the view centre, so one that no frame has placed
		// yet still measures no offset after the first layout.
		centerPointAfterZoomX += (w - viewWidth) / 2f;
		centerPointAfterZoomY += (h - viewHeight) / 2f;
		// Example: a width change from 1080 to 720 moves centerPointAfterZoomX by -180, so a value
		// at the old centre 540 lands on the new centre 360.
		viewWidth = w;
		viewHeight = h;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		
		final int nAction = ev.getAction();
		// Cleared on every new touch before any early return. For a double tap, the second down
		// clears it before the detector calls onDoubleTap, which sets it again.
		if (nAction == MotionEvent.ACTION_DOWN) {
			hasJustDoubleTap = false;
			
		}

		// A disabled map still consumes touches, so they do not fall through to views beneath it.
		if (isEnabled() == false)
			return true;

		// While an animated zoom runs, every touch is consumed and ignored. Gestures cannot change
		// scaleMap or the centre under the animation thread. A finger that lifts leaves the map at
		// rest, so the idle check that the zoom sends at its end passes, and ends the gesture for
		// the gesture detector, so a double tap that started the zoom does not take the next drag.
		if (autoZoom != null && autoZoom.isAutoZoomCompleted == false) {
			if (nAction == MotionEvent.ACTION_UP) {
				modeTouch = TouchMode.TOUCH_MODE_REST;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				gdGestureScan.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
			
		// Highest z-index first; the first layer that returns true takes the event, and the
		// detectors never see it.
		to_layer_touch:
		for (Integer zIndex: mReversedIndex) {
			ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
			if (layers == null) 
				continue to_layer_touch;
			
			for (MapLayer<? extends MapObject> layer: layers) {
				if (layer == null) 
					continue;
				if (layer.onTouchEvent(ev, this))
					return true;
			}
		}

		// Recorded before the detectors run, because onScroll, onDoubleTap and onLongPress act
		// only when exactly one finger was down.
		fingerTouchNumber = ev.getPointerCount();

		// Order matters: the gesture detector sets modeTouch in onDown, onScroll and onFling, and
		// the ACTION_UP code below reads it.
		gdGestureScan.onTouchEvent(ev);// gesture scan
		mTwoFingerTapDetector.onTouchEvent(ev);
		mScaleDetector.onTouchEvent(ev);

		if (nAction == MotionEvent.ACTION_UP) {
			// A pan through onScroll moves ptCenter without events, so the change is reported here
			// once per gesture. After a fling, endFling reports it instead.
			if (ptCenter != null && ptCenter.equals(ptOldCenter) == false) {
				if (modeTouch != TouchMode.TOUCH_MODE_FLING) {
					handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
					handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
				}
				if (ptCenter != null)
					ptOldCenter = ptCenter.clone();
			}
			// Unless a fling runs, the map is at rest once the finger lifts. MAP_STOP_ANIMATE
			// restarts the idle timer; onIdle follows 300 ms later if the map is still at rest.
			if (modeTouch != TouchMode.TOUCH_MODE_FLING) {
				modeTouch = TouchMode.TOUCH_MODE_REST;
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_STOP_ANIMATE);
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

	public InfoWindow showInfoWindow(InfoWindow infoWindow, boolean animateToCenter) {
		if (infoWindow == null)
			return null;
		// Only one info window is shown at a time: adding one first clears the layer.
		if (defaultInfoWindowLayer == null) {
			defaultInfoWindowLayer = new InfoBoxLayer();
			defaultInfoWindowLayer.setDefaultLayer(true);
			addLayer(defaultInfoWindowLayer);
		} else {
			defaultInfoWindowLayer.clear();
		}

		defaultInfoWindowLayer.add(infoWindow);
		// With animation, moveTo centres the window's position and the move redraws; otherwise a
		// plain redraw shows it.
		if (animateToCenter)
			moveTo(infoWindow.getPosition());
		else
			refresh();
		return infoWindow;
	}

	public InfoWindow showInfoWindow(InfoWindow infoWindow) {
		return showInfoWindow(infoWindow, true);
	}

	/**
	 * A null options object returns null without touching the layer.
	 */
	public InfoWindow showInfoWindow(InfoWindowOptions opts, boolean animateToCenter) {
		if (opts == null)
			return null;
		InfoWindow infoWindow = new InfoWindow(opts);
		return showInfoWindow(infoWindow, animateToCenter);

	}
	
	public InfoWindow showInfoWindow(InfoWindowOptions opts) {
		return showInfoWindow(opts, true);
	}

	public void hideInfoWindow(boolean isRefresh) {
		if (defaultInfoWindowLayer != null) {
			defaultInfoWindowLayer.clear();
			if (isRefresh) 
				refresh();
		}
	}

	public void hideInfoWindow() {
		hideInfoWindow(true);
	}

	public void hideInfoWindow(String layerId, boolean isRefresh) {
		// Clears whichever layer has that id, not only the default info window layer.
		getLayer(layerId).clear();
		if (isRefresh) 
			refresh();
	}

	public void hideInfoWindow(String layerId) {
		hideInfoWindow(layerId, true);
	}

	// ---------------- GestureDetector.OnGestureListener functions ----------------
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// A pinch or animated zoom owns the gesture; scrolls are not applied until it ends.
		if (actionMode == ActionMode.ZOOM)
			return false; // neu dang trong qua trinh scale bo qua su kien nay

		// Layers get the scroll first, for example to drag an object; only an unconsumed scroll
		// pans the map.
		if (fingerTouchNumber == 1) { // scan gesture
			to_layer_touch:
			for (Integer zIndex: mReversedIndex) {
				ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
				if (layers == null) 
					continue to_layer_touch;
				
				for (MapLayer<? extends MapObject> layer: layers) {
					if (layer == null)
						continue;
					if (layer.onScroll(e1, e2, distanceX, distanceY))
						return true;
				}
			}
			if (mapOptions.getPanGesturesEnabled()) {
				modeTouch = TouchMode.TOUCH_MODE_SCROLL;
				// Distances are previous position minus current, so they are negated to move the
				// content with the finger.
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
	
	public void moveBy(float dx, float dy, boolean isRedraw) {

		// A zero offset returns before ptOldCenter is touched.
		if (dx == 0.0f && dy == 0.0f)
			return;

		// Pixel offsets are divided by the screen scale before multiplying by the resolution of
		// the current level.
		float screenScale = AppInfo.getMapScreenScale();

		// Records the position before this step, so a later comparison sees a change.
		if (ptCenter != null) {
			ptOldCenter = ptCenter.clone();
		}

		// shift the tiles cached on the screen by the same offset
		for (int i = 0; i < cacheScreenGridTiles.size(); i++) {
			RectF rf = cacheScreenGridTiles.get(i).getRect();
			rf.left += dx;
			rf.right += dx;
			rf.top += dy;
			rf.bottom += dy;
		}

		// move the center in the map projection (4326 = WGS84)
		ptCenter.transform(MapConfig.SRSType.SRS_4326,
				MapConfig.MAP_SRS_ID);
		// View y grows downward while latitude grows north, so a downward drag (positive dy)
		// raises the centre's latitude. A rightward drag lowers its longitude. Example: dx 100
		// with screen scale 2 moves the centre 50 times the level's resolution west, in map units.
		ptCenter.setLatitude(ptCenter.getLatitude() + dy
				* MapConfig.RESOLUTIONS[mZoomLevel] / screenScale);
		ptCenter.setLongitude(ptCenter.getLongitude() - dx
				* MapConfig.RESOLUTIONS[mZoomLevel] / screenScale);
		ptCenter.transform(MapConfig.MAP_SRS_ID,
				MapConfig.SRSType.SRS_4326);

		// Without a redraw, no event is sent; callers such as onScroll and FlingRunnable report
		// the move themselves.
		if (isRedraw) {
			refresh();
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);
			if (ptCenter != null)
				ptOldCenter = ptCenter.clone();
		}
	}

	public void moveBy(float dx, float dy) {
		moveBy(dx, dy, true);
	}

	@Override
	protected void onAnimationEnd() {
		// The end of a view animation leaves the map at rest, so the idle check can pass.
		modeTouch = TouchMode.TOUCH_MODE_REST;
		super.onAnimationEnd();
	 }

	public final boolean onDown(MotionEvent e) {		
		// Entering DOWN also stops a running fling at its next frame.
		modeTouch = TouchMode.TOUCH_MODE_DOWN;
		return true;
	}

	public void onShowPress(MotionEvent e) {
		 
	}

	public boolean onSingleTapUp(MotionEvent e) {
		 
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (mapOptions.getPanGesturesEnabled()) {
			modeTouch = TouchMode.TOUCH_MODE_FLING;

			// Both thresholds scale with the screen, so the same physical flick behaves alike on
			// different densities.
			float minVelocity = MapConfig.VELOCITY_MINIMUM * AppInfo.getScreenScale();
			float maxVelocity = MapConfig.VELOCITY_MAXIMUM * AppInfo.getScreenScale();

			// Slow flicks on both axes do not fling and put the map at rest.
			if (Math.abs(velocityX) > minVelocity
					|| Math.abs(velocityY) > minVelocity) {
				if (mapFling == null)
					mapFling = new FlingRunnable();

				if (velocityX > maxVelocity)
					velocityX = maxVelocity;
				else if (velocityX < -maxVelocity)
					velocityX = -maxVelocity;

				if (velocityY > maxVelocity)
					velocityY = maxVelocity;
				else if (velocityY < -maxVelocity)
					velocityY = -maxVelocity;

				// Example: with a maximum of 8000, a velocityX of 9000 is clamped to 8000 and the
				// fling starts at -4000. The sign flips because FlingRunnable moves by the
				// previous position minus the current one.
				mapFling.start(-(int) velocityX / 2, -(int) velocityY / 2);
			} else {
				modeTouch = TouchMode.TOUCH_MODE_REST;
			}
			return true;
		} else {
			return false;
		}
	}

	public void onLongPress(MotionEvent e) {
		 
		// A long press that follows a double tap is swallowed once.
		if (hasJustDoubleTap) {			
			hasJustDoubleTap = false;
			return;
		}
			
		// Multi-finger long presses are ignored.
		if (fingerTouchNumber == 1) {		
			onLongTap(e);
		}

	}

	// ---------------- OnDoubleTapListener functions ----------------
	public boolean onDoubleTap(MotionEvent e) {

		hasJustDoubleTap = true;

		// Only a one-finger double tap is handled; the point is converted to LatLng once and
		// shared by the layers and the listener.
		if (fingerTouchNumber == 1) {

			Projection pj = getProjection();
			Point pt = new Point((int) e.getX(), (int) e.getY());
			LatLng latLng = pj.fromViewPixel(pt);

			to_layer_touch:
			for (Integer zIndex: mReversedIndex) {
				ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
				if (layers == null) 
					continue to_layer_touch;

				for (MapLayer<? extends MapObject> layer: layers) {
					if (layer == null)
						continue;
					if (layer.onDoubleTap(pt, latLng, this))
						return true;
				}
			}

			// A listener that returns true cancels the default zoom.
			if (mapEventListener != null)
				if (mapEventListener.onDoubleTap(latLng, pt) == true)
					return true;

			// Zooms in one level about the tap point. The tap is consumed even when zoom gestures
			// are off or the level is at its maximum.
			if (mapOptions.getZoomGesturesEnabled()) {
				if (zoomIn(pt))
					return true;
			} 
			return true;
		} else {
			return false;
		}
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		 
		return false;
	}

	/**
	 * Called only after the double-tap timeout passes, so a double tap never also gives single
	 * taps. Layers, then the listener, may consume it.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		 
		Projection pj = getProjection();
		Point pt = new Point((int) e.getX(), (int) e.getY());
		LatLng latLng = pj.fromViewPixel(pt);

		to_layer_touch:
		for (Integer zIndex: mReversedIndex) {
			ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
			if (layers == null) 
				continue to_layer_touch;

			for (MapLayer<? extends MapObject> layer: layers) {
				if (layer == null)
					continue;
				if (layer.onSingleTap(pt, latLng, this))
					return true;
			}
		}

		if (mapEventListener != null)
			if (mapEventListener.onSingleTap(latLng, pt) == true)
				return true;

		return false;
	}

	/**
	 * Same dispatch as onSingleTapConfirmed: layers from the top z-index down, then the listener.
	 */
	protected boolean onLongTap(MotionEvent e) {
		
		Projection pj = getProjection();
		Point pt = new Point((int) e.getX(), (int) e.getY());
		LatLng latLng = pj.fromViewPixel(pt);

		to_layer_touch:
		for (Integer zIndex: mReversedIndex) {
			ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
			if (layers == null) 
				continue to_layer_touch;

			for (MapLayer<? extends MapObject> layer: layers) {
				if (layer == null)
					continue;
				if (layer.onLongTap(pt, latLng, this))
					return true;
			}
		}

		if (mapEventListener != null)
			if (mapEventListener.onLongTap(latLng, pt) == true)
				return true;

		return false;
	}

	// ---------------- OnScaleGestureListener functions ----------------
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		 
		// Returning true lets the detector keep sending onScale for this pinch.
		return true;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		
		mTwoFingerTapDetector.onScale(detector);

		// How far this step's factor is from 1, in either direction; for example, 0.93 gives 0.07.
		float scaleFactorDelta = Math.abs(1.0f - detector.getScaleFactor());
		// A pinch becomes a zoom only once one step passes SCALE_FACTOR_CHECK. At that step the
		// focus, the starting centre and an empty history are recorded once.
		if (actionMode != ActionMode.ZOOM && scaleFactorDelta > MapConfig.SCALE_FACTOR_CHECK) {
			centerTouchWhenZoom = new Point((int) detector.getFocusX(),
					(int) detector.getFocusY());

			historyMovementZoom.clear();

			centerAutoZoom = ptCenter.clone();
			actionMode = ActionMode.ZOOM;

		}

		// The scale before each step is pushed first, so the history holds every intermediate
		// value for checkScaleZoom. With zoom gestures off, no scale is applied.
		if (mapOptions.getZoomGesturesEnabled() && actionMode == ActionMode.ZOOM) {
			historyMovementZoom.add(scaleMap);
			scaleMap *= detector.getScaleFactor();
			if (scaleMap > 0) {
				refresh();
			}
			return true;

		} else {

			return false;
		}
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		
		if (actionMode == ActionMode.ZOOM) {
			// Rolls a pinch that ended by shrinking back a little to the last larger scale.
			checkScaleZoom();// lay lai scale gan nhat trong lich su zoom
			
			int oldZoomLevel = mZoomLevel;
			// MapUtils picks the target level from the final scale; AutoZoom then animates from
			// the current scaleMap to that level's exact scale.
			int newZoomLevel = MapUtils.getNextLevelZoom(scaleMap, mZoomLevel);
			
			checkZoomControl();
			
			autoZoom = new AutoZoom(oldZoomLevel, newZoomLevel);
			autoZoom.start();
		}

	}
	
	// ---------------- OnTwoFingerListener Methods ----------------
	@Override
	public boolean onTwoFingerTap(TwoFingerTapDetector detector) {
		// A two-finger tap zooms out one level about the view centre, as the zoom gestures allow.
		return mapOptions.getZoomGesturesEnabled() && zoomOut();
	}

	@Override
	public boolean onTwoFingerLongTap(TwoFingerTapDetector detector) {
		return false;
	}

	/**
	 * Static, so all MapView instances share it: the tile under the zoom focus, found on the first
	 * zoom frame, and the focus offset inside that tile. gridNum -1 means not yet located; the
	 * AutoZoom end runnable resets it.
	 */
	private static class CalcCenterTouchZoomHelper {
		static int gridNum = -1;
		static int row = -1;
		static int col = -1;

		static float dx = -1.0f;
		static float dy = -1.0f;
		static float newDx = -1.0f;
		static float newDy = -1.0f;

		static void reset() {
			gridNum = -1;
			col = -1;
			row = -1;
			dy = -1.0f;
			dx = -1.0f;
			newDy = -1.0f;
			newDx = -1.0f;
		}

	}

	/**
	 * The same kind of record for the tile under the view centre; it yields centerPointAfterZoomX
	 * and Y and is also reset at the end of each zoom.
	 */
	private static class CalcCenterViewZoomHelper {
		static int gridNum = -1;

		static float dx = -1.0f;
		static float dy = -1.0f;
		static float newDx = -1.0f;
		static float newDy = -1.0f;

		static void reset() {
			gridNum = -1;
			dy = -1.0f;
			dx = -1.0f;
			newDy = -1.0f;
			newDx = -1.0f;
		}

	}

	private void initMapView(Context context) {		
		
		requestFocus();
		setFocusableInTouchMode(true);
		
		// Before the first layout, the screen size stands in for the view size so projections
		// work.
		if (viewWidth == 0 || viewHeight == 0) {
			viewWidth = AppInfo.screenWidth;
			viewHeight = AppInfo.screenHeight;
			rectView = new Rect(0, 0, viewWidth, viewHeight);
		}
		
		/* Map manipulate listener */
		gdGestureScan = new GestureDetector(context, this);// detect gesture on view
		// The scale detector gets this view as its listener, so onScaleBegin, onScale and
		// onScaleEnd below drive pinch zoom.
		mScaleDetector = new ScaleGestureDetector(getContext(), this);// detect scale ratio on view
		// Quick scale (API 19+) stays armed after a double tap zoom, whose last touch is swallowed
		// while the zoom runs, and turns the next drag or pinch into a scale anchored at the tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			mScaleDetector.setQuickScaleEnabled(false);
		mTwoFingerTapDetector = new TwoFingerTapDetector(getContext(), this);// detect two finger taps
		
		/* Map logic processing */
		mapTileManager = new MapTileManager(this);// manage map tiles
		
		/* Map layer */
		mLayers = new TreeMap<Integer, ArrayList<MapLayer<? extends MapObject>>>();
		// mLayers and mReversedIndex must exist before the addLayer calls that follow.
		mReversedIndex = new ArrayList<Integer>();
		
		// Each default layer goes in under its own getZIndex, and isDefaultLayer recognizes it by
		// identity.
		defaultMarkerLayer = new MarkerLayer();
		addLayer(defaultMarkerLayer);
		
		defaultVectorLayer = new VectorLayer();
		addLayer(defaultVectorLayer);
		
		defaultInfoWindowLayer = new InfoBoxLayer();
		addLayer(defaultInfoWindowLayer);
		
		/* Map Control */
		mControls = new ArrayList<BaseControl>();// Khoi tao cac control

		// A clone, so moving the map never alters the shared default centre.
		ptCenter = MapConfig.MAP_CENTER_DEFAULT.clone();
		// The initial state is MapConfig's default centre and zoom level.
		mZoomLevel = MapConfig.MAP_ZOOMLEVEL_DEFAULT;

		/* Map's UI element */
		if (mapOptions.getZoomControlEnabled()) {
			addControl(1);
		}
		if (mapOptions.getMapTypeControlEnabled()) {
			addControl(2);
		}
		// setGPSControlEnabled adds the control again, which reuses it, and also activates the
		// location source.
		if (mapOptions.getGPSControlEnabled()) {
			addControl(3);
			setGPSControlEnabled(true);
		}
		if (mapOptions.getScaleControlEnabled()) {
			addControl(4);
		}
		
		// Runs after AppInfo holds the screen metrics, which the estimate uses.
		autoCalculateMemoryTileMax();
	}

	private void autoCalculateMemoryTileMax() {
		float screenScale = AppInfo.getMapScreenScale();
		
		// Writes a static MapConfig value, so the last MapView built sets the tile cache limit for
		// all of them.
		MapConfig.Cache.MAX_CACHE_SIZE = (int) (MapConfig.Cache.MAX_CACHE_SIZE_DEFAULT / screenScale);
		
		// Estimate the maximum number of tiles are seen on the screen
		int tileScreenSize = (int) (MapConfig.TileInfo.TILE_SIZE * screenScale);
		// The screen's tiles plus a ring of one tile on each side. Example: a tile size of 256 at
		// screen scale 1.5 gives 384 px tiles, and 1080 by 1920 gives (2 + 2) times (2 + 5) = 28
		// tiles.
		int screenTileNum = (2 + AppInfo.screenWidth / tileScreenSize) * (2 + AppInfo.screenHeight / tileScreenSize);
		if (MapConfig.Cache.MAX_CACHE_SIZE < screenTileNum)
			MapConfig.Cache.MAX_CACHE_SIZE = screenTileNum;
		
		// Estimate the maximum number of tiles can be saved in memory
		int memoryTileNum = 1 + (int) (MapUtils.getAvailableInternalMemorySize() * 
				MapConfig.Cache.MAX_CACHE_PERCENT / 192.0f / 1024.0f);
		// Applied last, so the memory-based estimate wins over the screen minimum. It divides the
		// available size, scaled by MAX_CACHE_PERCENT, by 192 times 1024 and adds one, so it is at
		// least 1.
		if (MapConfig.Cache.MAX_CACHE_SIZE > memoryTileNum)
			MapConfig.Cache.MAX_CACHE_SIZE = memoryTileNum;
	}
	
	private void drawLayers(Canvas canvas) {
		
		// One projection and one view boundary are built per frame and shared by every layer, so
		// all layers draw against the same state.
		Projection proj = getProjection();
		LatLngBounds viewBoundary = getViewBoundary(proj);
		
		// Ascending z-index, so higher layers paint over lower ones.
		for (Integer zIndex: mLayers.keySet()) {
			ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(zIndex);
			if (layers == null) 
				continue;

			for (MapLayer<? extends MapObject> layer: layers) {
				if (layer != null) 
					layer.draw(canvas, this, proj, viewBoundary);
			}
		}
	}

	/**
	 * Synchronized on the view instance, so two calls never run it at once.
	 */
	private synchronized void processingAndDrawMap(Canvas canvas) {
		//clear images which are not drawn
		mapTileManager.clearTiles();

		Bitmap bmp = null;
		Bitmap bmpBackground = null;
		// Without a background image, the whole view is filled with the configured colour first.
		if (MapConfig.USING_BACKGROUND_IMAGE)
			bmpBackground = mapTileManager.getBackgroundBitmap();
		
		if (bmpBackground == null) {
			paintBackground.setColor(MapConfig.MAP_BACKGROUND_COLOR);
			canvas.drawRect(0, 0, rectView.width(), rectView.height(),	paintBackground);
		}

		// While zooming, the grid is not recomputed: the last frame's tiles are rescaled about the
		// focus, and a loadTile call is made for each of them with true.
		if (actionMode == ActionMode.ZOOM && scaleMap > 0) {
			calculateGridTilesWhenZoom();
			if (gridTiles == null) {
				return;	
			} else {
				for (int i = 0; i < gridTiles.size(); i++) {				
					bmp = mapTileManager.loadTile(gridTiles.get(i), true);
					if (bmp != null) {
						MapUtils.drawMap(canvas, bmp, gridTiles.get(i));
					}
				}
			}
		} else {
			// At rest or while panning, the grid is rebuilt from the centre, view rectangle and
			// level on each frame.
			gridTiles = MapUtils.calculateTileGrid(mapOptions.getMapType(), ptCenter, rectView, mZoomLevel);//create Tile grid when moving Map
	
			if (gridTiles == null){
				return;
			} else {
				// With no cached tiles from a finished zoom, each grid tile is drawn directly.
				if (cacheScreenGridTiles == null || cacheScreenGridTiles.size() <= 0) {
					for (int i = 0; i < gridTiles.size(); i++) {
						bmp = mapTileManager.loadTile(gridTiles.get(i),	(modeTouch == TouchMode.TOUCH_MODE_FLING));
						if (bmp != null) {
							MapUtils.drawMap(canvas, bmp,gridTiles.get(i));
						}
					}
				} else {
					// The new grid is covered with the background image first, then the previous
					// level's cached tiles, then any new tiles already loaded without background,
					// so the old images show until the new ones arrive.
					if (bmpBackground != null) {
						for (int i = 0; i < gridTiles.size(); i++) {
							MapUtils.drawMap(canvas, bmpBackground, gridTiles.get(i));
						}
					}
					for (int i = 0; i < cacheScreenGridTiles.size(); i++) {
						bmp = mapTileManager.loadTile(cacheScreenGridTiles.get(i),true);
						if (bmp != null) {
							MapUtils.drawMap(canvas, bmp, cacheScreenGridTiles.get(i));
						}
					}
					for (int i = 0; i < gridTiles.size(); i++) {
						bmp = mapTileManager.loadTileNoBackground(gridTiles.get(i),	(modeTouch == TouchMode.TOUCH_MODE_FLING));
						if (bmp != null) {
							MapUtils.drawMap(canvas, bmp, gridTiles.get(i));
						}
					}
				}
			}
		}
	}

	/**
	 * Calculate tiles to draw when zoom
	 */
	private void calculateGridTilesWhenZoom() {
		try {
			// The focus tile and the focus's offset inside it are located only once per zoom,
			// using the unscaled grid of the first zoom frame.
			if (CalcCenterTouchZoomHelper.gridNum == -1) {
				for (int tmpCount = 0; tmpCount < gridTiles.size(); tmpCount++) {
					RectF tmpRect = gridTiles.get(tmpCount).getRect();
					if (tmpRect.left <= centerTouchWhenZoom.x
							&& centerTouchWhenZoom.x <= tmpRect.right
							&& tmpRect.top <= centerTouchWhenZoom.y
							&& centerTouchWhenZoom.y <= tmpRect.bottom) {
												
						// Row and column are kept so every other tile can be placed by its grid
						// distance from this one.
						CalcCenterTouchZoomHelper.row = gridTiles.get(tmpCount).getRow();
						CalcCenterTouchZoomHelper.col = gridTiles.get(tmpCount).getColumn();
						CalcCenterTouchZoomHelper.gridNum = tmpCount;	
						CalcCenterTouchZoomHelper.dx = centerTouchWhenZoom.x - tmpRect.left;
						CalcCenterTouchZoomHelper.dy = centerTouchWhenZoom.y - tmpRect.top;						
						break;
					}
				}
			}
			// ----- out range------
			if (CalcCenterTouchZoomHelper.gridNum == -1) 
				return;

			// ----- init-----
			if (CalcCenterViewZoomHelper.gridNum == -1) {
				// Same search for the tile under the view centre, which later gives
				// centerPointAfterZoomX and Y.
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

			// ----- out range------
			if (CalcCenterViewZoomHelper.gridNum == -1) 
				return;

			float scaleScreen = AppInfo.getMapScreenScale();
			// The side of a tile at the current scale in screen pixels; for example, 256 × 2.0 ×
			// 1.0 gives 512.
			float sizeTile = MapConfig.TileInfo.TILE_SIZE * scaleMap * scaleScreen;
			PointF newSizeTile = new PointF(sizeTile, sizeTile);
			// dat lai vi tri cho tile chua toa do tac dong trong luc zoom
			CalcCenterTouchZoomHelper.newDx = CalcCenterTouchZoomHelper.dx * scaleMap;
			CalcCenterTouchZoomHelper.newDy = CalcCenterTouchZoomHelper.dy * scaleMap;
			CalcCenterViewZoomHelper.newDx = CalcCenterViewZoomHelper.dx * scaleMap;
			CalcCenterViewZoomHelper.newDy = CalcCenterViewZoomHelper.dy * scaleMap;
			gridTiles.get(CalcCenterTouchZoomHelper.gridNum).setRect(
							new RectF(centerTouchWhenZoom.x - CalcCenterTouchZoomHelper.newDx, 
							 		centerTouchWhenZoom.y - CalcCenterTouchZoomHelper.newDy,
							centerTouchWhenZoom.x - CalcCenterTouchZoomHelper.newDx + newSizeTile.x,
							centerTouchWhenZoom.y - CalcCenterTouchZoomHelper.newDy + newSizeTile.y));

			// set lai cac tile khac
			for (int tmpCount = 0; tmpCount < gridTiles.size(); tmpCount++) {
				// Every tile, including the focus tile, is placed by its column and row difference
				// from the focus tile; in the example above the next column starts at 100 + 512 =
				// 612.
				RectF rect = new RectF(gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().left
												- (CalcCenterTouchZoomHelper.col - gridTiles.get(tmpCount).getColumn()) * newSizeTile.x,
						gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().top
												- (CalcCenterTouchZoomHelper.row - gridTiles.get(tmpCount).getRow()) * newSizeTile.y,
						gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().left
												- (CalcCenterTouchZoomHelper.col - gridTiles.get(tmpCount).getColumn()) * newSizeTile.x
												+ newSizeTile.x,
						gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().top
												- (CalcCenterTouchZoomHelper.row - gridTiles.get(tmpCount).getRow()) * newSizeTile.y
												+ newSizeTile.y);
				// The extra pixel makes neighbouring tiles overlap, so rounding leaves no gap
				// between them.
				rect.right += 1;
				rect.bottom += 1;
				gridTiles.get(tmpCount).setRect(rect);
			}

			// Where the old view centre now lies: the centre tile's new corner plus its scaled
			// offset.
			centerPointAfterZoomX = gridTiles.get(CalcCenterViewZoomHelper.gridNum).getRect().left
									 + CalcCenterViewZoomHelper.newDx;
			centerPointAfterZoomY = gridTiles.get(CalcCenterViewZoomHelper.gridNum).getRect().top
									 + CalcCenterViewZoomHelper.newDy;
			
			// Replaced on every frame, so getProjection and the layers follow the zoom as it runs.
			ptCenter = getCurrentCenterWhenZoom();

		} catch (Exception ex) {
			// An exception ends the repositioning for this frame, and tiles keep the positions
			// they already had.
			ex.printStackTrace();
		}
	}

	/**
	 * Scheduled 300 ms after each MAP_STOP_ANIMATE; if a touch or a zoom is active when it runs,
	 * no idle event is sent.
	 */
	private class CheckIdleTask extends TimerTask {
		
		@Override
		public void run() {
			// This runs on the Timer thread, so it only posts MAP_IDLE to the handler.
			if (modeTouch == TouchMode.TOUCH_MODE_REST && actionMode == ActionMode.NONE) {
				if (handlerMapEvent != null){
					handlerMapEvent.sendEmptyMessage(MapMessage.MAP_IDLE);
				}
			}
		}
	}

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructed the
	 * view; every listener call below happens there.
	 */
	@SuppressLint("HandlerLeak")
	class MapEventHandler extends Handler {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MapMessage.MAP_TILE_INVIEW_LOADED: // sau khi load xong image se invalidate view
				if (MapConfig.DEBUG_MODE)
					AppInfo.logE("MapTile is loaded. MapView invalidate");

				invalidate();
				break;
			case MapMessage.MAP_TILE_OUTVIEW_LOADED: // tile nam ngoai man hinh, khong invalidate view
				if (MapConfig.DEBUG_MODE)
					AppInfo.logE("MapTile is loaded but MapTile is out of View. MapView don't invalidate");
				break;
			case MapMessage.MAP_CENTER_CHANGED: // su kien tam ban do thay doi
				if (MapConfig.DEBUG_MODE)
					AppInfo.logE("MapView has changed center");

				if (mapEventListener != null)
					mapEventListener.onCenterChanged();
				
				break;
			case MapMessage.MAP_BOUND_CHANGED: // su kien khung nhin ban do thay doi
				if (MapConfig.DEBUG_MODE)
					AppInfo.logE("MapView has changed boundary");

				if (mapEventListener != null)
					mapEventListener.onBoundChanged();
				
				// The scale control depends on the visible extent, so every bound change refreshes
				// it.
				ScaleControl scaleControl = (ScaleControl) getControl(4);
				if (scaleControl != null)
					scaleControl.updateControl();
				break;
			case MapMessage.MAP_STOP_ANIMATE: // kiem tra ban do dang yen
				// Each MAP_STOP_ANIMATE cancels the pending check. onIdle therefore fires only
				// 300 ms after the last one, and only if the touch mode is TOUCH_MODE_REST and no
				// zoom is active.
				if (idleTimer != null) {
					idleTimer.cancel();
					idleTimer.purge();
					idleTimer = null;
				}
				// A fresh Timer per check; the previous one was cancelled above, so only the
				// newest check can report idle.
				idleTimer = new Timer();
				idleTimer.schedule(new CheckIdleTask(), 300);
				break;
			case MapMessage.MAP_IDLE: // ban do dang yen
				if (mapEventListener != null) {
					mapEventListener.onIdle();
				}
				break;
			case MapMessage.MAP_MOVESTART: // bat dau di chuyen ban do
				if (mapEventListnerEx != null)
					mapEventListnerEx.onMoveStart();
				break;
			case MapMessage.MAP_MOVEEND: // ket thuc di chuyen ban do
				if (mapEventListnerEx != null)
					mapEventListnerEx.onMoveEnd();
				break;
			case MapMessage.MAP_ZOOMSTART: // bat dau zoom
				if (mapEventListnerEx != null)
					mapEventListnerEx.onZoomStart();
				break;
			case MapMessage.MAP_ZOOMEND: // ket thuc zoom
				if (mapEventListnerEx != null)
					mapEventListnerEx.onZoomEnd();
				break;
				
			case MapMessage.UPDATE_START: // auto update start
				if (mapOptions.getShowUpdateControl()) {
					// addControl(5) reuses or creates the update control, which the later UPDATE
					// cases look up with getControl(5). When the control is not shown, those cases
					// only notify the listener.
					UpdateControl control = (UpdateControl) addControl(5);
					String displayMsg = AppInfo.getStringFromResource("vtmap_autoupdate_start", "");
					control.displayText(displayMsg, false);
				}
				
				if (mapEventListener != null)
					mapEventListener.onMapUpdateData(MapMessage.UPDATE_START, null);

				break;

			case MapMessage.UPDATE_PACKAGE_START: // updating package start
				// getData gives an empty Bundle when none was set, so a missing package name
				// arrives as null, and the text is shown without it.
				Bundle bundle = msg.getData();
				String packageName = bundle.getString("packageName");
				
				if (mapOptions.getShowUpdateControl()) {
					UpdateControl control = (UpdateControl) getControl(5);
					if (control != null) {
						String displayMsg = AppInfo.getStringFromResource("vtmap_autoupdate_package_start", "");
						if (packageName != null)
							displayMsg += " " + packageName;
						control.displayText(displayMsg, true);
					}
				}
				
				if (mapEventListener != null) {
					mapEventListener.onMapUpdateData(MapMessage.UPDATE_PACKAGE_START, packageName);
				}
				
				break;

			case MapMessage.UPDATE_PACKAGE_FINISH: // updating package finish
				bundle = msg.getData();
				packageName = bundle.getString("packageName");
				
				if (mapOptions.getShowUpdateControl()) {
					UpdateControl control = (UpdateControl) getControl(5);
					if (control != null) {
						String displayMsg = AppInfo.getStringFromResource("vtmap_autoupdate_package_finish", "");
						if (packageName != null)
							displayMsg += " " + packageName;
						control.displayText(displayMsg, false);
					}
				}
				
				if (mapEventListener != null) 
					mapEventListener.onMapUpdateData(MapMessage.UPDATE_PACKAGE_FINISH, packageName);

				break;

			case MapMessage.UPDATE_PACKAGE_ERROR: // updating package incomplete
				bundle = msg.getData();
				packageName = bundle.getString("packageName");
				
				if (mapOptions.getShowUpdateControl()) {
					if (mapOptions.getShowUpdateControl()) {
						UpdateControl control = (UpdateControl) getControl(5);
						if (control != null) {
							// Unlike the start and finish cases, which append the name, the error
							// text has the name put in place of a {packageName} placeholder.
							String displayMsg = AppInfo.getStringFromResource("vtmap_autoupdate_package_error", "");
							if (packageName != null)
								displayMsg = displayMsg.replace("{packageName}", packageName);
							control.displayText(displayMsg, false);
						}
					}
				}
				
				if (mapEventListener != null) {
					mapEventListener.onMapUpdateData(MapMessage.UPDATE_PACKAGE_ERROR, packageName);
				}
				break;

			case MapMessage.UPDATE_FINISH: // auto update finish
				if (mapOptions.getShowUpdateControl()) {
					UpdateControl control = (UpdateControl) getControl(5);
					if (control != null) {
						String displayMsg = AppInfo.getStringFromResource("vtmap_autoupdate_finish", "");
						control.displayText(displayMsg, false);
						// The text stays for 5 s; then the control is removed.
						postDelayed(() -> removeControl(control, true), 5000);
					}
				}
				
				if (mapEventListener != null) {
					mapEventListener.onMapUpdateData(MapMessage.UPDATE_FINISH, null);	
				}
				
				break;

			case MapMessage.UPDATE_ERROR: // updating error
				if (mapOptions.getShowUpdateControl()) {
					UpdateControl control = (UpdateControl) getControl(5);
					if (control != null) {
						String displayMsg = AppInfo.getStringFromResource("vtmap_autoupdate_error", "");
						control.displayText(displayMsg, false);
						postDelayed(() -> removeControl(control, true), 5000);
					}
				}
				
				if (mapEventListener != null) {
					mapEventListener.onMapUpdateData(MapMessage.UPDATE_ERROR, null);
				}
				break;
			}
		}
	}

	private void initAppInfo(AttributeSet attrs) {
		// AppInfo is static, so the context, key and screen metrics set here are shared by every
		// MapView.
		AppInfo.setAppContext(getContext());

		// get appkey
		final String namespace = "http://schemas.android.com/apk/lib/com.jalrolix.maps";
		// The key comes from the "appKey" attribute in the library's own namespace; when it is
		// missing, getAttributeValue yields null and that is stored.
		if (attrs != null)
			AppInfo.setAppKey(attrs.getAttributeValue(namespace, "appKey"));

		DisplayMetrics metrics = AppInfo.getAppContext().getResources().getDisplayMetrics();
		AppInfo.screenWidth = metrics.widthPixels;
		AppInfo.screenHeight = metrics.heightPixels;
		AppInfo.screenDensity = metrics.density;
	}

	private void updateMapOptions(AttributeSet attrs) {
		// Without attributes, the default MapOptions from the field initializer stays in place.
		if (attrs != null)
			mapOptions = MapOptions.createFromAttributes(getContext(), attrs);
	}

	private void checkScaleZoom() {
		if (historyMovementZoom == null)
			return;

		// Finds the most recent history entry larger than the final scale. Example: a history of
		// 1.0, 1.2, 1.5 and 1.4 with a final scale of 1.3 restores 1.4; a pinch that only grew
		// finds nothing larger and keeps its scale.
		int latestLarger = -1;
		int historySize = historyMovementZoom.size();
		for (int i = 0; i < historySize; i++) {
			if (historyMovementZoom.get(i) > scaleMap) {
				latestLarger = i;
			}
		}
		if (latestLarger > -1) {
			scaleMap = historyMovementZoom.get(latestLarger);
		}
	}

	private LatLng getCurrentCenterWhenZoom() {
		float screenScale = AppInfo.getMapScreenScale();
	
		// Starts from the centre captured when the zoom began, not from ptCenter, which each frame
		// overwrites.
		LatLng pt = centerAutoZoom.clone();
		pt.transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);
		// The offset of the old centre's new position from the view middle, divided by screen
		// scale times zoom scale, gives map units at the current level. Example: 100 px right at
		// screen scale 1, zoom scale 2 and resolution 10 moves the centre 500 units west.
		pt.setLatitude(pt.getLatitude()
				+ (centerPointAfterZoomY - viewHeight / 2.0)
				/ (screenScale * scaleMap) 
				* MapConfig.RESOLUTIONS[mZoomLevel]);
		// At the end of a zoom this runs with scale 1 and the new level. Because the target scale
		// equals RESOLUTIONS[old] / RESOLUTIONS[new], the result matches the last animation frame.
		pt.setLongitude(pt.getLongitude()
				- (centerPointAfterZoomX - viewWidth / 2.0)
				/ (screenScale * scaleMap) 
				* MapConfig.RESOLUTIONS[mZoomLevel]);
		pt.transform(MapConfig.MAP_SRS_ID, MapConfig.SRSType.SRS_4326);

		return pt;
	}

	/**
	 * Enable or disable the zoom buttons depending on the current zoom level.
	 */
	private void checkZoomControl() {
		if (!mapOptions.getZoomControlEnabled())
			return;

		ZoomControl zoomControl = (ZoomControl) getControl(1);
		if (zoomControl == null)
			return;
		zoomControl.setZoomInEnabled(canZoomIn());
		zoomControl.setZoomOutEnabled(canZoomOut());
	}

	/**
	 * Refreshes only the first control of the type.
	 */
	private void updateControl(int controlType) {
		for (BaseControl ctrl : mControls) {
			if (ctrl != null && ctrl.getControlType() == controlType) {
				ctrl.updateControl();
				break;
			}
		}
	}

	/**
	 * Update all controls.
	 */
	private void updateAllControls() {
		for (BaseControl ctrl : mControls) {
			if (ctrl != null)
				ctrl.updateControl();
		}
	}

	private boolean canZoomIn() {
		int maxZoomLevel = getZoomMax();
		if (mZoomLevel >= maxZoomLevel)
			return false;
		return true;
	}

	private boolean canZoomOut() {
		int minZoomLevel = getZoomMin();
		if (mZoomLevel <= minZoomLevel)
			return false;
		return true;
	}

	private void updateReversedLayers() {
		mReversedIndex.clear();
		// Example: keys 0, 5 and 10 give the touch order 10, 5, 0.
		if (mLayers.size() > 0) {
			mReversedIndex.addAll(mLayers.keySet());
			Collections.sort(mReversedIndex, Collections.reverseOrder());
		}
	}

	private boolean isDefaultLayer(MapLayer<? extends MapObject> layer) {
		if (layer == null)
			return false;
		// Identity comparison against the three default layer fields.
		if (layer == defaultMarkerLayer ||
			layer == defaultVectorLayer ||
			layer == defaultInfoWindowLayer)
			return true;
		return false;	
	}
	
	/**
	 * Runs the scale animation on its own thread; the final state change happens in a runnable on
	 * the UI thread. The view's context must be an Activity, as the cast in processAutoZoom
	 * requires.
	 */
	private class AutoZoom extends Thread {
		private int oldZoomLevel;
		private int newZoomLevel;
		private boolean isAutoZoomCompleted = true;

		public AutoZoom(int oldZoomLevel, int newZoomLevel) {
			this.oldZoomLevel = oldZoomLevel;
			this.newZoomLevel = newZoomLevel;
			// Incomplete from construction, so zoom refuses a second zoom even before start is
			// called.
			isAutoZoomCompleted = false;
		}

		public boolean isCompleted() { return isAutoZoomCompleted; }
		
		@Override
		public synchronized void start() {
			// MAP_ZOOMSTART is queued before the thread starts, so onZoomStart is delivered ahead of
			// onZoomEnd.
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_ZOOMSTART);
			super.start();
		}

		@Override
		public void run() {
			processAutoZoom();
		}

		private void processAutoZoom() {
			// The scale at which the old level's tiles match the new level. Example: resolutions
			// of 40 and 20 give 2.0 for a zoom in, and 0.5 for the reverse.
			float destScaleMap = (float) (MapConfig.RESOLUTIONS[oldZoomLevel] / MapConfig.RESOLUTIONS[newZoomLevel]);
			// A pinch may leave scaleMap above or below the target, so the direction is chosen
			// from where the scale stands now.
			if (scaleMap <= destScaleMap) {
				while (scaleMap < destScaleMap) {
					postInvalidate();
					// Steps by a fixed factor and snaps to the target on the last step. Example:
					// with a factor of 1.25, scale 1 goes 1.25, 1.5625, 1.953 and then 2.0.
					if (scaleMap * MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR < destScaleMap) {
						scaleMap = scaleMap * MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR;
					} else {
						scaleMap = destScaleMap;
					}
					try {
						Thread.sleep(MapConfig.MapConstants.TIME_LOOP_WHEN_ZOOM);
					} catch (InterruptedException e) {
						if (MapConfig.ENABLE_MAP_LOG)
							e.printStackTrace();
					}
				}
			} else {
				// Zooming out divides by the same factor until the scale reaches the target.
				while (scaleMap > destScaleMap) {
					postInvalidate();
					if (scaleMap / MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR > destScaleMap) {
						scaleMap = scaleMap / MapConfig.MapConstants.VELOCITY_ZOOM_FACTOR;
					} else {
						scaleMap = destScaleMap;
					}
					try {
						Thread.sleep(MapConfig.MapConstants.TIME_LOOP_WHEN_ZOOM);
					} catch (InterruptedException e) {
						if (MapConfig.ENABLE_MAP_LOG)
							e.printStackTrace();
					}
				}
			}

			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invalidate();
					// Drawing returns to the normal path at scale 1; the static helpers are reset
					// so the next zoom locates its tiles again.
					actionMode = ActionMode.NONE;
					scaleMap = 1.0f;

					CalcCenterTouchZoomHelper.reset();
					CalcCenterViewZoomHelper.reset();

					// The zoomed grid, positioned at the final scale, becomes the screen cache.
					// processingAndDrawMap draws it under the new level's tiles until they load.
					// Before the first frame there is no grid, and the cache stays empty.
					if (gridTiles != null)
						cacheScreenGridTiles = gridTiles;

					// The level must change before the centre is computed, because
					// getCurrentCenterWhenZoom uses the resolution of mZoomLevel.
					mZoomLevel = newZoomLevel;
					ptCenter = getCurrentCenterWhenZoom();

					checkZoomControl();
					// Marked complete before the messages go out, so touches and new zooms are
					// accepted from here on.
					isAutoZoomCompleted = true;
					// The centre is reported only if the zoom moved it, which happens when the
					// focus was not the view centre.
					if (ptCenter.equals(centerAutoZoom) == false)
						handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
					if (oldZoomLevel != newZoomLevel)
						handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);

					if (ptCenter != null)
						ptOldCenter = ptCenter.clone();

					invalidate();

					// Starts the idle check now that actionMode is NONE, then signals the end of
					// the zoom.
					handlerMapEvent.sendEmptyMessage(MapMessage.MAP_STOP_ANIMATE);
					handlerMapEvent.sendEmptyMessage(MapMessage.MAP_ZOOMEND);
				}
			});
		}
	}

	/** 
	 * Inertial moving Map
	 */
	class FlingRunnable implements Runnable {
		/**
		 * Scroller positions stand in for the distance travelled; only the change between frames
		 * is applied to the map.
		 */
		private Scroller scroller;
		private int lastFlingX;
		private int lastFlingY;

		public FlingRunnable() {
			scroller = new Scroller(getContext());
		}

		public void start(int nInitVelocityX, int nInitVelocityY) {
			// A negative velocity starts at Integer.MAX_VALUE and a positive one at 0, so the
			// fling always has room within the bounds given to the scroller.
			int nInitX = nInitVelocityX < 0 ? Integer.MAX_VALUE : 0;
			int nInitY = nInitVelocityY < 0 ? Integer.MAX_VALUE : 0;

			lastFlingX = nInitX;
			lastFlingY = nInitY;
			scroller.fling(nInitX, nInitY, nInitVelocityX, nInitVelocityY, 0,
					Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			// onFling has already set FLING; setting it again here keeps the fling running when
			// start is called by other code.
			modeTouch = TouchMode.TOUCH_MODE_FLING;
			post(this);

			// Pairs with the MAP_MOVEEND sent when the fling ends or is interrupted.
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_MOVESTART);
		}

		private void endFling() {
			modeTouch = TouchMode.TOUCH_MODE_REST;
			refresh();
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_MOVEEND);
		
			// Centre and bound changes are reported even when the fling moved the map by no net
			// distance.
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);

			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_STOP_ANIMATE);
			if (ptCenter != null)
				ptOldCenter = ptCenter.clone();
		}

		@Override
		public void run() {
			// Any other touch mode stops the fling at its next frame; for example, onDown sets
			// TOUCH_MODE_DOWN when the map is touched again. The move ends there.
			if (modeTouch != TouchMode.TOUCH_MODE_FLING) {
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_MOVEEND);
				return;
			}
			// One step per posted frame; false from the scroller means the fling has finished.
			boolean bMore = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// Previous position minus current gives the pixel step for moveBy; pairs with the sign
			// flip in onFling.
			int dx = lastFlingX - x;
			int dy = lastFlingY - y;

			if (bMore) {
				// No events on each frame; endFling reports once.
				moveBy(dx, dy, false);
				refresh();
				lastFlingX = x;
				lastFlingY = y;
				post(this);
			} else {
				endFling();
			}
		}
	}

	/** 
	 * Animation at map
	 */
	class AnimateMapRunnable implements Runnable {
		private Scroller mScroller;
		private int mX;
		private int mY;

		public AnimateMapRunnable(Context context) {
			mScroller = new Scroller(context);
			mX = 0;
			mY = 0;
		}

		/**
		 * Animates the map by a pixel offset by stepping the centre frame by frame on the UI
		 * thread.
		 */
		public void start(int dx, int dy) {
			int duration;

			// A target more than one view width or height away gets a fixed 2000 ms; closer moves
			// use the default duration.
			if (Math.abs(dx) > viewWidth ||
					Math.abs(dy) > viewHeight){
			    duration = 2000;    	
			}else {
			    duration = MapConfig.MapConstants.ANIMATION_DURATION_DEFAULT;
			}
			mScroller.startScroll(0, 0, dx, dy, duration);
			modeTouch = TouchMode.TOUCH_MODE_FLING;
			post(this);
			
			handlerMapEvent.sendEmptyMessage(MapMessage.MAP_MOVESTART);
		}

		@Override
		public void run() {
			boolean bMore = mScroller.computeScrollOffset();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			// The negative of this frame's scroller step, so the centre moves toward the target.
			int dx = mX - x;
			int dy = mY - y;

			if (bMore) {
				// Each frame, the pixel at the view centre plus the increment since the last frame
				// becomes the new centre. setCenter(..., false) avoids events on every frame;
				// the centre and bound messages follow at the end.
				dx += viewWidth/2;
				dy += viewHeight/2;
				LatLng loc = getProjection().fromViewPixel(dx, dy);
				setCenter(loc, false);

				mX = x;
				mY = y;
				// A finger lifted during the move does not leave the map at rest while it moves.
				if (modeTouch == TouchMode.TOUCH_MODE_REST)
					modeTouch = TouchMode.TOUCH_MODE_FLING;
				post(this);
				refresh();
			} else {
				// At the end, the map is at rest and the move, centre and bound events are sent
				// once.
				modeTouch = TouchMode.TOUCH_MODE_REST;
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_MOVEEND);

				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_CENTER_CHANGED);
				handlerMapEvent.sendEmptyMessage(MapMessage.MAP_BOUND_CHANGED);

			}

		}
	}

	@SuppressLint("HandlerLeak")
	private class AnimateMoveMapHandler extends Handler {
		/**
		 * One pending target at a time; handleMessage consumes it and sets it back to null.
		 */
		private LatLng ptNextCenter = null;

		void setNextCenter(LatLng ptNewCenter) {
			ptNextCenter = ptNewCenter.clone();
		}

		public void handleMessage(Message message) {
			if (ptNextCenter == null)
				return;
			// Cached screen tiles are positioned for the old centre.
			cacheScreenGridTiles.clear();

			double dx = 0;
			double dy = 0;

			// The current view size fixes the middle of the view and converts the target to a view
			// pixel.
			int w = viewWidth;
			int h = viewHeight;
			Point centerInView = new Point(w / 2, h / 2);
			Point nextCenterInView = new Point();
			getProjection().toViewPixel(ptNextCenter, nextCenterInView);

			// Targets within 5000 view pixels, as measured by MapUtils.getDistanceBetween,
			// animate; farther ones jump there with a full redraw and events.
			if (MapUtils.getDistanceBetween(nextCenterInView, centerInView) <= 5000) {
				dx = w/2 - nextCenterInView.x;
				dy = h/2 - nextCenterInView.y;
				
				AnimateMapRunnable animateMapRunnable = new AnimateMapRunnable(
						getContext());
				animateMapRunnable.start((int) dx, (int) dy);
			} else {
				setCenter(ptNextCenter, true);
			}
			ptNextCenter = null;
		}
	}

	/** 
	 * Custom LayoutParams, to set location of childs view.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int CENTER = Gravity.CENTER;
		public static final int TOP = Gravity.TOP;
		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL;

		/**
		 * Placement parameters for children; onLayout in this class does not read them and gives
		 * every child the full map area.
		 */
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;

		public int offsetX;
		public int offsetY;
		/**
		 * Never null after the constructors that take a point or attributes, which store (0, 0)
		 * when none is given. The copy constructor leaves it null and the alignment at 0.
		 */
		public LatLng geoPoint;
		public int alignment;

		public LayoutParams(int width, int height, LatLng point, int x, int y,
				int alignment) {
			super(width, height);
			if (point != null) {
				geoPoint = point;
			} else {
				geoPoint = new LatLng(0, 0);
			}
			this.alignment = alignment;
			this.offsetX = x;
			this.offsetY = y;
		}

		public LayoutParams(int width, int height, LatLng point, int alignment) {
			super(width, height);

			if (point != null) {
				geoPoint = point;
			} else {
				geoPoint = new LatLng(0, 0);
			}
			this.alignment = alignment;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			geoPoint = new LatLng(0, 0);
			alignment = BOTTOM_CENTER;
		}

		/**
		 * Builds geoPoint from the pixel arguments x and y; no offsets are set.
		 */
		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.geoPoint = new LatLng(x, y);
			this.alignment = alignment;
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/** 
	 * Interface for user interaction with the map
	 */
	public interface MapEventListener {
		
		/**
		 * For the three tap callbacks, returning true stops the default handling; for a double tap
		 * that cancels the zoom in.
		 */
		public boolean onSingleTap(LatLng location, Point posInView);

		public boolean onLongTap(LatLng location, Point posInView);

		public boolean onDoubleTap(LatLng location, Point posInView);

		public void onCenterChanged();

		public void onBoundChanged();

		public void onMapUpdateData(int type, String packageName);

		/**
		 * Called about 300 ms after the last pan, fling or zoom, provided the map is still at
		 * rest.
		 */
		public void onIdle();
	}

	public interface MapEventListenerEx {
		/**
		 * Move callbacks come from flings and animated moves; zoom callbacks come from AutoZoom.
		 */
		public void onMoveStart();

		public void onMoveEnd();

		public void onZoomStart();

		public void onZoomEnd();
	}

	public void updateLayerIndex(MapLayer<? extends MapObject> layer, int zIndex) {
		if (layer == null) return;
		// The layer is removed from the bucket of its current getZIndex and filed under zIndex.
		// The layer's own index is not changed here, and an emptied old bucket stays in mLayers.
		ArrayList<MapLayer<? extends MapObject>> layers = mLayers.get(layer.getZIndex());
		if (layers != null  && layers.contains(layer))
				layers.remove(layer);
		layers = mLayers.get(zIndex);
		if (layers == null)
			layers = new ArrayList<MapLayer<? extends MapObject>>();
		layers.add(layer);
		mLayers.put(zIndex, layers);
		
		// A new key may have been added, so the touch order is rebuilt.
		updateReversedLayers();
		
		if (layer.getMapView() == null) 
			layer.setMapView(this);
	}

	/**
	 * Snapshot
	 */	
	public interface SnapshotReadyCallback {

		/**
		 * Invoked when the snapshot is ready to be used.
		 * 
		 * @param snapshot
		 */
		public void onSnapshotReady(Bitmap snapshot);	
	}
		
	/**
	 * A null callback does nothing. The bitmap is taken before the thread starts, so it shows the
	 * map as it was at the moment of the call.
	 */
	public void snapshot(SnapshotReadyCallback callback) {
		if(callback == null)
			return;
		
		// The bitmap is taken on the calling (UI) thread, which owns the view's drawing. The
		// callback runs on a new background thread, not on the UI thread.
		final Bitmap snapshot = snapshot();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(snapshot);
			}
		});
		
		thread.start();
	}
	
	public Bitmap snapshot(){
		// Draws the whole view, including child controls, into the drawing cache, then turns the
		// cache off again.
		this.setDrawingCacheEnabled(true);
		this.buildDrawingCache(true);		
		Bitmap snapshot = Bitmap.createBitmap(this.getDrawingCache());
		this.setDrawingCacheEnabled(false);
		
		return snapshot;	
	}
	
	
	/**
	 * Values of modeTouch: REST when nothing moves, DOWN after a touch, SCROLL while panning,
	 * FLING while a fling or animated move runs.
	 */
	private interface TouchMode {

		/**
		 * Touch mode reset.
		 */
		public static final int TOUCH_MODE_REST = -1;

		/**
		 * Touch mode down.
		 */
		public static final int TOUCH_MODE_DOWN = 0;

		/**
		 * Scrolling.
		 */
		public static final int TOUCH_MODE_SCROLL = 1;

		/**
		 * Flinging.
		 */
		public static final int TOUCH_MODE_FLING = 2;
	}
	
	/**
	 * Interface for Windows Infomation
	 */ 
	public interface InfoWindowAdapter {
		/**
		 * Stored through setInfoWindowAdapter and returned by getInfoWindowAdapter.
		 */
		public View getInfoWindow(Marker marker);

		public View getInfoContent(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		/**
		 * Stored by setOnMyLocationButtonClickListener and returned by
		 * getMyLocationButtonClickListener.
		 */
		boolean onMyLocationButtonClick();
	}


	@SuppressLint("NewApi")
	private void disableHardwareAcceleration() {
		try {
			// On API 11 and later the view draws into a software layer; failures from setLayerType
			// are ignored, and the view keeps its previous layer type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {               
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) { 
		}
	}
}
