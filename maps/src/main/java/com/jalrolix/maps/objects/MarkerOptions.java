package com.jalrolix.maps.objects;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.RotationUtils;

/**
 * Options of a Marker. Setters return this, so calls can be chained.
 * equals/hashCode stay by identity: MarkersClusterizer keys a LinkedHashMap with options.
 */
public class MarkerOptions implements Cloneable {
	private LatLng position = null;
	private String title = null;
	private String description = null;
	private Bitmap icon = null; // null means the shared default icon
	private Point anchor = null; // icon pixel placed on the position; null means bottom centre
	private Point infoWindowAnchor = null; // icon pixel the info-window points at; null means top centre
	private boolean visible = true;
	private boolean draggable = false;
	private float rotation = 0;
	private Object userData = null;
	private int zIndex = MapObject.DEFAULT_ZINDEX;
	
	// Rotation caches owned by Marker. Changing the icon, anchors or rotation clears them.
	private Bitmap rotatedIcon = null;
	private Point rotatedAnchor = null;
	private Point rotatedInfoAnchor = null;
	
	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}
	
	public LatLng getPosition()
	{
		return position;
	}
	
	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public MarkerOptions description(String description)
	{
		this.description = description;
		return this;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public MarkerOptions icon(Bitmap icon)
	{
		this.icon = icon;
		clearRotationCache();
		return this;
	}
	
	public Bitmap getIcon()
	{
		return icon;
	}
	
	public MarkerOptions anchor(Point anchor)
	{
		this.anchor = anchor;
		clearRotationCache();
		return this;
	}
	
	public Point getAnchor()
	{
		return anchor;
	}
	
	public MarkerOptions infoWindowAnchor(Point infoWindowAnchor)
	{
		this.infoWindowAnchor = infoWindowAnchor;
		clearRotationCache();
		return this;
	}
	
	public Point getInfoWindowAnchor()
	{
		return infoWindowAnchor;
	}
	
	public MarkerOptions visible(boolean visible)
	{
		this.visible = visible;
		return this;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
		return this;
	}
	
	public boolean isDraggable()
	{
		return draggable;
	}
	
	/**
	 * Rotation of the icon around its anchor, in degrees clockwise.
	 */
	public MarkerOptions rotation(float rotation)
	{
		this.rotation = rotation;
		clearRotationCache();
		return this;
	}
	
	public float getRotation()
	{
		return rotation;
	}
	
	public MarkerOptions userData(Object userData)
	{
		this.userData = userData;
		return this;
	}
	
	public Object getUserData()
	{
		return userData;
	}
	
	public MarkerOptions zIndex(int zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}
	
	public int getZIndex()
	{
		return zIndex;
	}
	
	/**
	 * Copies every field; position and anchors are copied too, the icon and user data are shared.
	 */
	@Override
	public MarkerOptions clone()
	{
		try
		{
			MarkerOptions copy = (MarkerOptions) super.clone();
			if(position != null) copy.position = position.clone();
			if(anchor != null) copy.anchor = new Point(anchor);
			if(infoWindowAnchor != null) copy.infoWindowAnchor = new Point(infoWindowAnchor);
			return copy;
		}
		catch(CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
	
	private void clearRotationCache()
	{
		rotatedIcon = null;
		rotatedAnchor = null;
		rotatedInfoAnchor = null;
	}
	
	// ---------------- rotation caches, for Marker only ----------------
	
	public boolean _isRotated()
	{
		return rotatedIcon != null;
	}
	
	public Bitmap _getRotatedIcon()
	{
		return rotatedIcon;
	}
	
	/**
	 * The anchor in rotated-icon pixels. Before the first draw has cached it (Marker.showInfoWindow
	 * can ask that early), it is rotated here the way Marker.draw does it.
	 */
	public Point _getRotatedAnchor()
	{
		if(rotatedAnchor == null)
		{
			Bitmap bitmap = (icon != null) ? icon : Marker.defaultIcon;
			Point point = (anchor != null) ? anchor : new Point(bitmap.getWidth()/2, bitmap.getHeight());
			rotatedAnchor = new RotationUtils(rotation, null).rotate(point, bitmap.getWidth(), bitmap.getHeight());
		}
		return rotatedAnchor;
	}
	
	public void _setRotatedIcon(Bitmap rotatedIcon, Point rotatedAnchor)
	{
		this.rotatedIcon = rotatedIcon;
		this.rotatedAnchor = rotatedAnchor;
	}
	
	public Point _getRotatedInfoAnchor()
	{
		return rotatedInfoAnchor;
	}
	
	public void _setRotatedInfoAnchor(Point rotatedInfoAnchor)
	{
		this.rotatedInfoAnchor = rotatedInfoAnchor;
	}
}
