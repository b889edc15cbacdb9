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
 * Define a set of lines/position on the map with changeable line color and line width and the fill color and opacity
 * of the enclosed space. 
 * 
 * Note: Now Polygon not support setup hole enclosed area. 
 *
 */

public class Polygon extends MapObject {
	
	private PolygonOptions options = null;
	
	protected static final String POLYGON_OBJECT_ID = "G";
	protected static int zCounterPolygonObject = 0;
	
    
    private ArrayList<LatLng> mReducePath = null;
    private int mCurrentZoomLevel = -1;

	public Polygon(PolygonOptions polygonOptions)
	{
		// Works on a clone, and a null argument gives default options.
		if(polygonOptions != null)
        {
        	options = polygonOptions.clone();
        }
        else
        {
        	options = new PolygonOptions();
         }
		updatePolygon();
	}
	
	
	public Polygon (ArrayList<LatLng> points)
	{
		this.options = new PolygonOptions();
		if(points != null)
		{
			options.addAll(points);
		}
		updatePolygon();
	}

	/**
	 * Shared by both constructors: takes the z-index from the options, gives a "G" id, and steps
	 * back the shared counter that super() advanced. The first polygon is "G0".
	 */
	private void updatePolygon() {
		this.zIndex = options.getZIndex();
		zCounter--;
		mId = POLYGON_OBJECT_ID + zCounterPolygonObject ++;
		updateBoundary();
	}
	
	@Override
	public void destroy(){
		this.options = null;
		if(mReducePath != null)
	    {
	        mReducePath.clear();
	        mReducePath = null;
	    }
		super.destroy();
	}
	
	/**
	 * Add one vertex for the polygon.
	 * @param point LatLng
	 */
	public void setPoint(LatLng point) {
		// Appends one vertex rather than replacing the list. The boundary update also drops the
		// cached reduced path.
		this.options.add(point);
		updateBoundary();
	}
	
	/**
	 * Add a set of vertexes for the polygon.
	 * @param points ArrayList of LatLng
	 */
	public void setPoints(ArrayList<LatLng> points){
		// Appends to the existing vertices.
		this.options.addAll(points);
		updateBoundary();
	}
	
	/**
	 * @return polygon point array
	 */
	public ArrayList<LatLng> getPoints(){
		return this.options.getPoints();
	}
	
	/**
	 * Set color for draw line vertexes.
	 * @param color RGB color
	 */
	public void setStrokeColor(int color) {
		this.options.strokeColor(color);
	}
	
	public int getStrokeColor()
	{
		return this.options.getStrokeColor();
	}
	
	/**
	 * Set polygon's line width.
	 * @param lineWidth The default value is 1.
	 */

	public void strokeWidth(float lineWidth) {
		this.options.strokeWidth(lineWidth);
	}
	
	public float getStrokeWidth()
	{
		return this.options.getStrokeWidth();
	}
	/**
	 * Set fill color for polygon.
	 * @param fillColor RGB color
	 */
	
	public void setFillColor(int fillColor) {
		this.options.fillColor(fillColor);
	}
	
	public int getFillColor()
	{
		return this.options.getFillColor();
	}

	
	/**
	 * Set visible for polygon.
	 * @param visible true or false
	 */
	
	public void setVisible(boolean visible) {
		this.options.visible(visible);
	}
	
	/**
	 * check this polygon is visible or not.
	 */
	public boolean isVisible()
	{
		return this.options.isVisible();
	}
	
	/**
	 * Set round-corner for polygon.
	 * @param isRoundCorner true to set round-corner, false with normal square corner.
	 */
	
	public void setRoundCorner(boolean isRoundCorner) {
		this.options.roundCorner(isRoundCorner);
	}
	/**
	 * If return true, drawing polygon with round-corner.
	 */
	public boolean getRoundCorner()
	{
		return this.options.getRoundCorner();
	}
	
	/**
	 * @return length of perimeter of polygon
	 */

	public double getPerimeter() {
		return GeometryUtils.getLength(options.getPoints(), true);
	}
	
	/**
	 * @return area of polygon.
	 */

	public double getArea() {		
		return GeometryUtils.computeArea(options.getPoints());
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, Projection proj, LatLngBounds mapViewBoundary) {
		if(!options.isVisible())
			return;
		
		// The boundary is null only before the first update. An empty boundary means there are no
		// points, so nothing is drawn.
		if(mBoundary == null)
		{			
			updateBoundary();
			if((mBoundary == null) || (mBoundary.isEmpty()))
			{
				return;
			}
		}
		
		if(mapViewBoundary.intersects(mBoundary) == false)
		{
			return;
		}
		
        ArrayList<LatLng> pts = null;
        
        // reuse the reduced path while the zoom level is unchanged
        if(mCurrentZoomLevel == mapView.getZoom() && mReducePath != null)
        {
        	pts = mReducePath;
        }
        else
        {
        	mCurrentZoomLevel = mapView.getZoom();
        	mReducePath = GeometryUtils.reducePath(options.getPoints(), mCurrentZoomLevel);
        	pts = mReducePath;
        }
        
		// Reduction can leave fewer than three points; such a shape is not drawn.
		if(pts == null || pts.size() < 3)
		{
			return;
		}
		
		int nPoint = pts.size();
		
		Path polyPath = new Path();
		Point point = mapView.getProjection().toViewPixel(pts.get(0));
		
		polyPath.moveTo(point.x, point.y);
		
		for (int i=1; i<nPoint; i++)
		{			
			point = mapView.getProjection().toViewPixel(pts.get(i));
			polyPath.lineTo(point.x, point.y);
		}
		polyPath.close();
		
		// These paints are static and shared with other objects. Colour and width must be set here
		// on every draw, before each use.
		VectorLayer.mFillPaint.setColor(options.getFillColor());
		// Paired with restore() below, so canvas state set while drawing this polygon does not
		// leak.
		canvas.save();
		canvas.drawPath(polyPath, VectorLayer.mFillPaint);
		if( this.options.getRoundCorner() == true) 
		{
			VectorLayer.mRoundBorderPaint.setColor(options.getStrokeColor());
			VectorLayer.mRoundBorderPaint.setStrokeWidth(options.getStrokeWidth());
			canvas.drawPath(polyPath, VectorLayer.mRoundBorderPaint);
		}
		else
		{
			VectorLayer.mBorderPaint.setColor(options.getStrokeColor());
			VectorLayer.mBorderPaint.setStrokeWidth(options.getStrokeWidth());
			canvas.drawPath(polyPath, VectorLayer.mBorderPaint);
		}
		canvas.restore();
	}//end draw
	
    private void updateBoundary()
    {
        mBoundary = null;
        mCurrentZoomLevel = -1;
        mReducePath = null;
        
        // With no points the boundary stays an empty LatLngBounds, not null. draw() then stops on
        // isEmpty().
        mBoundary = new LatLngBounds();

        ArrayList<LatLng> pts = options.getPoints();

        if(pts == null || pts.isEmpty())
        {
            return;
        }

        for(LatLng pt : pts)
        {
            if(pts != null)
            {
                mBoundary.extend(pt);
            }
        }
    }//end updateBoundary
    
    /**
     * return true if the map point lies inside the polygon
     */
    @Override
	public boolean pointInObject(Point scPoint, LatLng mapPoint) {
		
		if(scPoint != null || mapPoint != null)
		{
		    // When a reduced path exists, hit testing uses the simplified shape from the last
		    // draw, so the result matches what is on screen at that zoom. scPoint is not used past
		    // the null check.
		    if(mReducePath != null)
		    {
		        return GeometryUtils.pointInPolygon(mapPoint, mReducePath);
		    }
		    
		    return GeometryUtils.pointInPolygon(mapPoint, options.getPoints());
		}
		else
		{
			return false;
		}
	}
    
    @Override
    public boolean equals(Object obj)
    {
    	if(obj == null) return false;
    	if(this == obj) return true;
    	
    	// verify class
    	if( Polygon.class.equals(obj.getClass()) == false)
    	{
    		return false;
    	}
    	
    	
    	if( ((Polygon)obj).zIndex != this.zIndex ) return false;
    	PolygonOptions other = ((Polygon)obj).options;
    	if((other == null) && (this.options == null)) return true;
    	else if( (other == null) || (this.options == null)) return false;
    	
    	if( (other.getPoints() == null) || (this.options.getPoints() == null))
    	{
    		if (other.getPoints() == null && this.options.getPoints() == null);
    		else return false;
    	}
    	else
    	{
    		// Vertices are compared by index, so the order must match. A null vertex on either
    		// side is skipped rather than compared.
    		ArrayList<LatLng> otherPts = other.getPoints();
    		ArrayList<LatLng> thisPts = this.options.getPoints();
    		if( (otherPts.size()) != (thisPts.size()) ) return false;
    		int length = otherPts.size();
    		for(int i =0; i < length; i++ )
    		{
    			LatLng otherPt = otherPts.get(i);
    			LatLng thisPt = thisPts.get(i);
    			if( otherPt != null && thisPt != null )
    			{
    				if(otherPt.equals(thisPt) == false ) return false;
    			}
    		}

    	}
    	
    	if( other.getRoundCorner() !=  this.options.getRoundCorner() ) return false;
    	if( other.getFillColor() !=  this.options.getFillColor() ) return false;
    	if( other.getStrokeColor() !=  this.options.getStrokeColor() ) return false;
    	if( other.getStrokeWidth() !=  this.options.getStrokeWidth() ) return false;
    	if( other.isVisible() !=  this.options.isVisible() ) return false;

    	return true;
	    
    }
}//end polygon
