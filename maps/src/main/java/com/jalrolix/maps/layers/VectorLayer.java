package com.jalrolix.maps.layers;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.objects.Circle;
import com.jalrolix.maps.objects.CircleOptions;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.objects.Polygon;
import com.jalrolix.maps.objects.PolygonOptions;
import com.jalrolix.maps.objects.Polyline;
import com.jalrolix.maps.objects.PolylineOptions;

import java.util.List;

/**
 * Contains objects Vector
 */
public class VectorLayer extends MapLayer<MapObject> {
	/**
	 * These paints are static and shared by every vector layer and every object that uses them.
	 * Changing one affects all of them.
	 */
	public static Paint mFillPaint = new Paint();
	public static Paint mBorderPaint = new Paint();
	public static Paint mRoundBorderPaint = new Paint();

	static {
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setAntiAlias(true);

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);

		mRoundBorderPaint.setStyle(Paint.Style.STROKE);
		mRoundBorderPaint.setAntiAlias(true);
		mRoundBorderPaint.setDither(true);
		mRoundBorderPaint.setStyle(Paint.Style.STROKE);
		mRoundBorderPaint.setStrokeJoin(Paint.Join.ROUND);
		mRoundBorderPaint.setStrokeCap(Paint.Cap.ROUND);
		// Rounds path corners with a 10 px radius.
		mRoundBorderPaint.setPathEffect(new CornerPathEffect(10));
	}
	protected static final String VECTER_LAYER_ID = "VL";

	private boolean isScrolling = false;
	private MapObject scrollingObject = null;

	public VectorLayer() {
		mZIndex = LAYER_VECTOR_ZINDEX;
		zCounter--;
		mId = VECTER_LAYER_ID + zCounter;
		zCounter++;
	}

	/**
	 * Add new Circle to layer
	 * 
	 * @param opts
	 * @return
	 */
	public Circle addCircle(CircleOptions opts) {
		if (opts == null)
			return null;
		Circle circle = new Circle(opts);
		add(circle);
		return circle;
	}

	/**
	 * Add new Polygon to layer
	 * 
	 * @param opts
	 * @return
	 */
	public Polygon addPolygon(PolygonOptions opts) {
		if (opts == null)
			return null;
		Polygon polygon = new Polygon(opts);
		add(polygon);
		return polygon;
	}

	/**
	 * Add new Polyline to layer
	 * 
	 * @param opts
	 * @return
	 */
	public Polyline addPolyline(PolylineOptions opts) {
		if (opts == null)
			return null;
		Polyline polyline = new Polyline(opts);
		add(polyline);
		return polyline;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mDragListener == null)
			return false;

		// The first scroll of a gesture reports a drag start, and each later one a drag to the
		// finger. The listener's answer tells whether the layer takes the scroll from the map.
		if (!isScrolling) {
			isScrolling = true;
			// e1 is the gesture's down event, so the drag start is reported where the finger first
			// touched.
			Point pt = new Point((int) e1.getX(), (int) e1.getY());
			LatLng latLng = mMapView.getProjection().fromViewPixel(pt);
			// The dragged object is the topmost one under that point, as a tap would find it.
			for (Integer zIndex : mReversedIndex) {
				List<MapObject> lstObj = mMapObj.get(zIndex);
				if (lstObj == null)
					continue;
				for (int i = lstObj.size() - 1; i >= 0 && scrollingObject == null; i--) {
					if (lstObj.get(i).pointInObject(pt, latLng))
						scrollingObject = lstObj.get(i);
				}
			}
			return mDragListener.onDragStart(pt, latLng, scrollingObject);
		}
		Point pt = new Point((int) e2.getX(), (int) e2.getY());
		return mDragListener.onDrag(pt, mMapView.getProjection().fromViewPixel(pt), scrollingObject);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (mDragListener == null)
			return false;

		// Only ACTION_UP acts here, and the listener's onDragEnd result becomes the return value.
		if (isScrolling) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				mMapView.invalidate();
				Point pt = new Point((int) event.getX(), (int) event.getY());
				LatLng latLng = mMapView.getProjection().fromViewPixel(pt);
				boolean isHandle = mDragListener.onDragEnd(pt, latLng, scrollingObject);
				scrollingObject = null;
				isScrolling = false;
				return isHandle;
			default:
				break;
			}
		}
		return false;
	}

}
