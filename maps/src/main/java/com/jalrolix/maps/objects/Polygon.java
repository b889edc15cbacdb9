/*
 * Holds a polygon's geometry and style in its own PolygonOptions and draws it as a filled and
 * stroked path. Each constructor copies or builds the options, then sets the z-index from them,
 * gives the object the id "G" plus a static counter, and computes its lat/lng bounding box. draw
 * returns early when the polygon is hidden, empty or out of view. It reduces the point list once
 * per zoom level and keeps the result in mReducePath until the zoom changes or the points are set
 * again, and hit tests reuse that result. equals compares geometry and style, and toURLValue joins
 * the points into one string.
 */
package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.VectorLayer;
import com.jalrolix.maps.util.GeometryUtils;

import java.util.ArrayList;

/**
 * polygone with a path reduced per zoom level
 */
public class Polygon extends MapObject {
    protected static final String POLYGON_OBJECT_ID = "G";

    /**
     * One counter for all Polygons; each construction takes the next value, giving ids G0, G1 and
     * so on.
     */
    protected static int zCounterPolygonObject = 0;

    private PolygonOptions options = null;

    /**
     * Point list reduced for mCurrentZoomLevel. Together with that level it forms a cache that
     * updateBoundary clears.
     */
    private ArrayList<LatLng> mReducePath = null;

    private int mCurrentZoomLevel = -1;

    public Polygon(PolygonOptions opts) {
        if (opts != null) {
            // Works on opts.clone() rather than on the caller's object.
            options = opts.clone();
        } else {
            options = new PolygonOptions();
        }
        updatePolygon();
    }

    public Polygon(ArrayList<LatLng> points) {
        options = new PolygonOptions();
        if (points != null) {
            options.addAll(points);
        }
        updatePolygon();
    }

    /*
     * Update z index and boundary
     */
    private void updatePolygon() {
        this.zIndex = options.getZIndex();
        zCounter--;
        this.mId = Polygon.POLYGON_OBJECT_ID + Polygon.zCounterPolygonObject;
        Polygon.zCounterPolygonObject++;

        updateBoundary();
    }

    @Override
    public void destroy() {
        // After this, options is null; equals still handles that case, and two destroyed polygons
        // with the same zIndex compare equal.
        this.options = null;
        if (mReducePath != null) {
            mReducePath.clear();
            mReducePath = null;
        }
        super.destroy();
    }

    public void setPoint(LatLng point) {
        this.options.add(point);
        // Recomputing the boundary also drops the reduced path, so the next draw reduces the new
        // points.
        updateBoundary();
    }

    public void setPoints(ArrayList<LatLng> points) {
        this.options.addAll(points);
        updateBoundary();
    }

    public ArrayList<LatLng> getPoints() {
        return options.getPoints();
    }

    /**
     * Style setters leave the boundary and reduced path alone, because only draw reads these
     * values.
     */
    public void setStrokeColor(int color) {
        options.strokeColor(color);
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public void strokeWidth(float width) {
        options.strokeWidth(width);
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public void setFillColor(int color) {
        options.fillColor(color);
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public void setVisible(boolean visible) {
        this.options.visible(visible);
    }

    public boolean isVisible() {
        return this.options.isVisible();
    }

    public void setRoundCorner(boolean isRoundCorner) {
        options.roundCorner(isRoundCorner);
    }

    public boolean getRoundCorner() {
        return options.getRoundCorner();
    }

    public double getPerimeter() {
        return GeometryUtils.getLength(options.getPoints(), true);
    }

    public double getArea() {
        return GeometryUtils.computeArea(options.getPoints());
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, Projection proj,
                     LatLngBounds mapViewBoundary) {
        if (!options.isVisible()) {
            return;
        }

        // The box is rebuilt here if it is missing; a box that is still empty means there are no
        // points to draw.
        if (this.mBoundary == null) {
            updateBoundary();

            /*
             * There is nothing to be drawn.
			 */
            if (mBoundary == null || mBoundary.isEmpty()) {
                return;
            }
        }

        // Polygons outside the view skip reduction and projection entirely.
        if (!mapViewBoundary.intersects(mBoundary)) {
            return;
        }

        /*
         * Reduce path for the first time or when zoom level is changed.
		 */
        ArrayList<LatLng> points = null;
        // The reduced path holds lat/lng values, not pixels, so panning at one zoom reuses it;
        // only a zoom change forces a new reduction.
        if (mCurrentZoomLevel == mapView.getZoom() && mReducePath != null) {
            points = mReducePath;
        } else {
            mCurrentZoomLevel = mapView.getZoom();
            mReducePath = GeometryUtils.reducePath(options.getPoints(),
                    mCurrentZoomLevel);
            points = mReducePath;
        }

        // Fewer than three points cannot enclose an area.
        if (points == null || points.size() < 3) {
            return;
        }

        int size = points.size();
        Path polyPath = new Path();

        Point pt = mapView.getProjection().toViewPixel(points.get(0));
        polyPath.moveTo(pt.x, pt.y);
        for (int i = 1; i < size; i++) {
            pt = mapView.getProjection().toViewPixel(points.get(i));
            polyPath.lineTo(pt.x, pt.y);
        }

        polyPath.close();

        // These paints are static and shared through VectorLayer, so color and width are set again
        // on every draw before use.
        VectorLayer.mFillPaint.setColor(options.getFillColor());
        canvas.save();
        canvas.drawPath(polyPath, VectorLayer.mFillPaint);

        if (options.getRoundCorner()) {
            VectorLayer.mRoundBorderPaint.setColor(options.getStrokeColor());
            VectorLayer.mRoundBorderPaint.setStrokeWidth(options
                    .getStrokeWidth());
            canvas.drawPath(polyPath, VectorLayer.mRoundBorderPaint);
        } else {
            VectorLayer.mBorderPaint.setColor(options.getStrokeColor());
            VectorLayer.mBorderPaint.setStrokeWidth(options.getStrokeWidth());
            canvas.drawPath(polyPath, VectorLayer.mBorderPaint);
        }

        canvas.restore();
    }

    /**
     * Update boundary when path of polygon is set.
     */
    private void updateBoundary() {
        mBoundary = null;
        // -1 never matches a real zoom level, so the next draw always reduces again.
        mCurrentZoomLevel = -1;
        mReducePath = null;

        mBoundary = new LatLngBounds();

        ArrayList<LatLng> points = options.getPoints();
        if (points == null || points.isEmpty()) {
            return;
        }

        for (LatLng point : points) {
            // Null points are skipped, so they never widen the box.
            if (point == null) {
                continue;
            }
            mBoundary.extend(point);
        }
    }

    @Override
    public boolean pointInObject(Point point, LatLng latlng) {
        // Only latlng takes part in the test; point matters only for the both-null check.
        if (point == null && latlng == null) {
            return false;
        }

        // Uses the path reduced at the last drawn zoom when there is one, so the hit area matches
        // the shape on screen.
        if (mReducePath != null) {
            return GeometryUtils.pointInPolygon(latlng, mReducePath);
        } else {
            return GeometryUtils.pointInPolygon(latlng, options.getPoints());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // The class must match exactly, so a subclass instance is never equal to a Polygon.
        if (!Polygon.class.equals(obj.getClass())) {
            return false;
        }

        // mId is not compared, so two polygons built from the same options are equal.
        if (((Polygon) obj).zIndex != this.zIndex) {
            return false;
        }

        PolygonOptions other = ((Polygon) obj).options;
        if (other == null && this.options == null) {
            return true;
        }

        if (other == null || this.options == null) {
            return false;
        }

        if (other.getPoints() != null && this.options.getPoints() != null) {
            ArrayList<LatLng> otherPoints = other.getPoints();
            ArrayList<LatLng> optPoints = this.options.getPoints();

            if (otherPoints.size() != optPoints.size()) {
                return false;
            }

            int size = otherPoints.size();
            for (int index = 0; index < size; index++) {
                LatLng otherPoint = otherPoints.get(index);
                LatLng optPoint = optPoints.get(index);
                // A pair with null on either side is skipped, so a null entry matches any point at
                // that index.
                if (otherPoint == null || optPoint == null) {
                    continue;
                }

                if (!otherPoint.equals(optPoint)) {
                    return false;
                }
            }
        } else {
            if (other.getPoints() != null || this.options.getPoints() != null) {
                return false;
            }
        }

        if (other.getRoundCorner() != this.options.getRoundCorner()) {
            return false;
        }

        if (other.getFillColor() != this.options.getFillColor()) {
            return false;
        }

        if (other.getStrokeColor() != this.options.getStrokeColor()) {
            return false;
        }

        // Stroke widths are compared as exact float values.
        if (other.getStrokeWidth() != this.options.getStrokeWidth()) {
            return false;
        }

        if (other.isVisible() != this.options.isVisible()) {
            return false;
        }

        return true;
    }

    public String toURLValue() {
        if (this.options == null) {
            return "null";
        }

        ArrayList<LatLng> points = this.options.getPoints();
        if (points == null || points.size() == 0) {
            return "null";
        }

        String urlValue = "";

        for (LatLng point : points) {
            urlValue += point.toUrlValue() + ";";
        }

        // Removes the trailing ';', so two points give "a;b", where a and b are each point's
        // toUrlValue.
        urlValue = urlValue.substring(0, urlValue.length() - 1);

        return urlValue;
    }
}
