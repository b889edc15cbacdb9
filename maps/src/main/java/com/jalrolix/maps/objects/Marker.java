package com.jalrolix.maps.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.InfoBoxLayer;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.util.BitmapUtils;
import com.jalrolix.maps.util.RotationUtils;

/*
 * Define a single location on the map with customizable icon and text.
 */
public class Marker extends MapObject {
	/**
	 * Shared by all markers and used whenever the options carry no icon.
	 */
	protected static Bitmap defaultIcon = BitmapUtils.defaultMarker();
	protected static Paint defaultPaint = new Paint();  
	protected static final String MARKER_OBJECT_ID = "M";
	protected static int zCounterMarkerObject = 0;
	
	protected Object userData ;
	protected InfoWindow window = null;
	
	private MarkerOptions options = null; // copy information from markerOptions. Is more safe for users
	protected Rect rect = null;
	
	/**
	 * Construct marker from MarkerOption
	 * @param markerOptions
	 */
	public Marker(MarkerOptions markerOptions)
	{
		
		// super() already advanced the shared counter, so step it back. Markers then number only
		// themselves, e.g. the first marker is "M0" and the next plain object still gets the
		// number it would have had.
		zCounter--;
		mId = MARKER_OBJECT_ID + zCounterMarkerObject ++;
		if(markerOptions != null)
        {
        	// Works on a clone, and a null argument gives default options. Either way options is
        	// non-null until destroy().
        	options = markerOptions.clone();
        }
        else
        {
        	options = new MarkerOptions();
         }
		this.zIndex = options.getZIndex();
		// The boundary is a zero-size box on the position, or null while there is no position.
		updateBoundary();
	}
	
	/**
	 * Pop-up info-window at the marker icon.
	 * Info should be specified on Marker Option before create marker.
	 * 
	 * @param mapView MapView
	 * @return true if an info-window was shown
	 */
	public boolean showInfoWindow(MapView mapView)
	{
   	 	String title = options.getTitle();
   	 	// No title means no window; a description alone is not enough.
   	 	if(title == null || title.length() == 0) return false;
   	 	InfoWindowOptions infoOptions = new InfoWindowOptions(title, getPosition());
   	 	infoOptions.snippet(options.getDescription());
   	 	
   	 	Bitmap icon = getIcon();
   	 	if(icon == null) icon = defaultIcon;
   	 	
   	 	Point xy = new Point();
   	 	// The offset is measured from the marker position to the window's anchor point. With a
   	 	// 40x60 icon and anchor (20,60) it is (0,-60), the top centre of the icon. Without an
   	 	// anchor it is (0,-height), matching the bottom-centre placement draw() uses.
   	 	if(options.getRotation() == 0)
		{
   		 	if(getAnchor() != null)
   		 	{
				xy.x = icon.getWidth()/2 - getAnchor().x;
	   	 		xy.y = -getAnchor().y;
   		 	}
   		 	else
   		 	{
   		 		xy.x = 0;
	   	 		xy.y = -icon.getHeight();
   		 	}
   		 	// An info-window anchor moves the point from the icon's top centre to that icon pixel.
   		 	if(options.getInfoWindowAnchor() != null)
   		 	{
   		 		xy.x += options.getInfoWindowAnchor().x - icon.getWidth()/2;
   		 		xy.y += options.getInfoWindowAnchor().y;
   		 	}
		}
		else
		{
			// The rotated info anchor is computed once and cached in the options. Later calls
			// reuse it until the options reset it.
			Point anchorPointRotated = options._getRotatedInfoAnchor();
			if(anchorPointRotated == null)
			{
				RotationUtils rotateMatrix = new RotationUtils(getRotation(), null);
				Point anchorPoint = options.getInfoWindowAnchor();
				if(anchorPoint == null)
						{
					anchorPoint = new Point();
					// The default info-window point is the top centre of the unrotated icon.
					anchorPoint.x = icon.getWidth()/2;
					anchorPoint.y = 0;
						}
				anchorPointRotated = rotateMatrix.rotate(anchorPoint, icon.getWidth(), icon.getHeight());
				
				options._setRotatedInfoAnchor(anchorPointRotated);
			}
			
			// Both points are in rotated-bitmap pixels, so their difference is the offset from the
			// marker position.
			xy.x = anchorPointRotated.x - options._getRotatedAnchor().x;
			xy.y = anchorPointRotated.y - options._getRotatedAnchor().y;
		}

	 	infoOptions.anchor(xy);
	 	
	 	
	 	this.window = new InfoWindow(infoOptions);
	 	// An adapter's whole window comes first; its content is asked for only when there is none.
	 	MapView.InfoWindowAdapter adapter = mapView.getInfoWindowAdapter();
	 	if(adapter != null)
	 	{
	 		View view = adapter.getInfoWindow(this);
	 		if(view != null) window.setView(view, false);
	 		else window.setView(adapter.getInfoContent(this), true);
	 	}
		mapView.showInfoWindow(window);
   	   return true;
	}
	
	/**
	 * Hide current info-window associates with this marker and remove it from layer
	 * @return true if the info-window was removed
	 */
	public boolean hideInfoWindow()
	{
		if(window != null)
		{
			boolean isSuccess = window.remove();
			// On failure the window reference is kept, so a later call can try again.
			if(isSuccess) 
			{
				window = null;
			}
			return isSuccess;
		}
		return false;
		
	}
	
	public boolean isInfoWindowShown()
	{
		if (window == null) return false;
		if( window.getLayer() == null) ;
		else 
		{
			MapLayer<? extends MapObject> layer = window.getLayer();
			// Only an exact InfoBoxLayer counts; a subclass of it returns false.
			if(layer.getClass().equals(InfoBoxLayer.class) == false) return false;
			if(((InfoBoxLayer)window.getLayer()).contains(window) == true) return true;
		}
		
		return false;
				
	}
	   
	/**
	 * Set position on map
	 * @param newPosition
	 */
	public void setPosition (LatLng newPosition) {
		options.position(newPosition);
		// Only the boundary follows the move. rect stays as it was until the next draw.
		updateBoundary();
	}
	
	public LatLng getPosition () {
		return options.getPosition();
	}
	/**
	 * Set title associate with marker for show info-window 
	 * @param newTitle
	 */
	public void setTitle(String newTitle)
	{
		options.title(newTitle);
	}
	
	public String getTitle()
	{
		return options.getTitle();
	}
	
	/**
	 * Set description. This text will be form of sub-text
	 * @param description
	 */
	public void setDescription(String description)
	{
		options.description(description);
	}
	
	public String getDescription()
	{
		return options.getDescription();
	}
	
	/**
	 * Set the pixel of the icon that is placed on the marker position.
	 * @param anchor
	 */
	public void setAnchor(Point anchor)
	{
		options.anchor(anchor);
	}
	
	public Point getAnchor()
	{
		return options.getAnchor();
	}
	
	/**
	 * Set icon to display in map
	 * @param icon
	 */
	public void setIcon(Bitmap icon)
	{
		options.icon(icon);
	}
	
	public final Bitmap getIcon()
	{
		Bitmap bitmap = options.getIcon();
		// Falls back to the shared default icon when the options have none.
		if(bitmap == null) bitmap = defaultIcon;
		
		return bitmap;
	}
	
	public void setVisible(boolean isVisible)
	{
		options.visible(isVisible);
	}
	
	public boolean isVisible()
	{
		return options.isVisible();
	}
	
	public void setDraggable(boolean isDrag)
	{
		options.draggable(isDrag);
	}
	
	public boolean isDraggable()
	{
		return options.isDraggable();
	}
	
	/**
	 * Set user object 
	 * @param data
	 */
	public void setUserData(Object data)
	{
		options.userData(data);
	}
	
	public Object getUserData()
	{
		return options.getUserData();
	}

	
	@Override
	public void draw(Canvas canvas, MapView mapView, Projection proj, LatLngBounds mapViewBoundary) {
		
	    // A marker that this frame does not draw has no rect, so it cannot be hit.
	    this.rect = null;
	    if(options.getPosition() == null) return;
		if(options.isVisible() == false) return;
		
		LatLng position = options.getPosition();
		if(mapViewBoundary.contains(position) == false) return;
		
		Bitmap bitMap = getIcon();
		if(bitMap == null) return;
		
		Point anchor = options.getAnchor();
		if(getRotation() != 0)
		{
			// The rotated bitmap and anchor are built once and stored in the options. Later frames
			// draw the cached pair.
			if(options._isRotated())
			{
				anchor = options._getRotatedAnchor();
				bitMap = options._getRotatedIcon();
			}
			else
			{
				if(anchor == null)
				{
					// The default anchor is the bottom centre of the icon, so the tip sits on the
					// position.
					anchor = new Point();
					anchor.x = bitMap.getWidth()/2;
					anchor.y = bitMap.getHeight();
				}
				
				RotationUtils rotateObj = new RotationUtils(getRotation(), null);
				final Bitmap rotatedBitmap = rotateObj.rotate(bitMap);
				final Point rotatedAnchor = rotateObj.rotate(anchor, bitMap.getWidth(), bitMap.getHeight());
				anchor = rotatedAnchor;
				bitMap = rotatedBitmap;
				options._setRotatedIcon(bitMap, rotatedAnchor);
			}
		}
		
		Point point = proj.toViewPixel(position);
		// The anchor pixel lands on the position. For a 40x60 icon at view pixel (100,200) with no
		// anchor, the bitmap is drawn from (80,140).
		if(anchor != null)
		{
			point.x = point.x - anchor.x;
			point.y = point.y - anchor.y;
		}
		else
		{
			point.x = point.x - bitMap.getWidth() / 2;
			point.y = point.y - bitMap.getHeight();
		}
		
		// View-space bounds of the icon as last drawn. This is the hit area callers use, since
		// pointInObject() always returns false.
		this.rect = new Rect (point.x, point.y, point.x + bitMap.getWidth(), point.y + bitMap.getHeight());
		canvas.drawBitmap(bitMap, point.x, point.y, defaultPaint);
	}
	
	@Override
	public void destroy(){
		this.rect = null;
		// After this, any accessor dereferences the null options.
		this.options = null;
		super.destroy();
	}
	
	private void updateBoundary()
	{
		this.mBoundary = null;
		if(options.getPosition() != null)
		{
			mBoundary = new LatLngBounds(options.getPosition(), options.getPosition());
		}
	}
	
	/**
	 * Get bounding box surround marker icon in view-space (Screen's ordinate).
	 * @return
	 */
	public Rect getRect()
	{
		return this.rect;
	}

	/**
	 * Hit testing is not done here; always returns false.
	 * 
	 *  Note: use getRect() for the icon bounds in view-space.
	 */
	@Override
	public boolean pointInObject(Point point, LatLng latlng)
	{
		return false;
	}
	
	/**
	 * Rotate the Marker around its position.
	 * 
	 * @param rotation
	 */
	public void setRotation(float rotation) {
		options.rotation(rotation);
	}
	
	public float getRotation()
	{
		return options.getRotation();
	}
	
	/**
	 * Comparison of two marker by their options
	 */
	@Override
	public boolean equals(Object obj)
	{
		if( obj == null) return false;
		if(this == obj) return true;
		
		// verify
		if( Marker.class.equals( obj.getClass() ) == false) return false;
		
		if(( (Marker)obj ).zIndex != this.zIndex) return false;
		MarkerOptions other = ((Marker)obj).options;
		if( (other == null) || this.options == null) return false;
		if( (other.getPosition() == null) || this.options.getPosition() == null) return false;
		if( other.getPosition().equals(this.options.getPosition()) == false) return false;
		if( (other.getPosition() == null && this.options.getPosition() == null)) ;
		else return false;
		if( other.isDraggable() != this.options.isDraggable() ) return false;
		if( other.isVisible() != this.options.isVisible() ) return false;
		if( (other.getTitle() == null) || this.options.getTitle() == null) return false;
		if( other.getTitle().equals(this.options.getTitle()) == false) return false;
		if( (other.getTitle() == null && this.options.getTitle() == null)) ;
		else return false;
		if( (other.getDescription() == null) || this.options.getDescription() == null) return false;
		if( other.getDescription().equals(this.options.getDescription()) == false) return false;
		if( (other.getDescription() == null && this.options.getDescription() == null)) ;
		else return false;
		if( (other.getAnchor() == null) || this.options.getAnchor() == null) return false;
		if( other.getAnchor().equals(this.options.getAnchor()) == false) return false;
		if( (other.getAnchor() == null && this.options.getAnchor() == null)) ;
		else return false;
		if( (other.getIcon() == null) || this.options.getIcon() == null) return false;
		if( other.getIcon().equals(this.options.getIcon()) == false) return false;
		if( (other.getIcon() == null && this.options.getIcon() == null));
		else return false;
		if( other.getRotation() != this.options.getRotation()) return false;
		return true;
	}
}//end Marker
