package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.AppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Callout box with a title and a snippet, its tip pointing at a position on the map.
 */
public class InfoWindow extends MapObject {
	protected static final String INFOWINDOW_OBJECT_ID = "I";
	protected static int zCounterInfoWindowObject = 0;
	
	private static final Pattern LINE_BREAK = Pattern.compile("\n|<br\\s*/?>", Pattern.CASE_INSENSITIVE);
	private static final Pattern HYPERLINK = Pattern.compile(
			"<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE);
	
	// Shared by all info windows; text sizes are set on every draw, as the screen density may change.
	protected static Paint boxPaint = new Paint();
	protected static Paint borderPaint = new Paint();
	protected static Paint titlePaint = new Paint();
	protected static Paint textPaint = new Paint();
	protected static Paint linkPaint = new Paint();
	
	static {
		boxPaint.setStyle(Paint.Style.FILL);
		boxPaint.setColor(Color.WHITE);
		boxPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setAntiAlias(true);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setAntiAlias(true);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setAntiAlias(true);
		linkPaint.setColor(Color.BLUE);
		linkPaint.setUnderlineText(true);
		linkPaint.setAntiAlias(true);
	}
	
	private InfoWindowOptions options = null;
	private Rect rect = null;
	private Map<Rect, String> mapHyperlink = null;
	private View view = null; // an InfoWindowAdapter's whole window
	private View content = null; // an InfoWindowAdapter's content, drawn in the box in place of title and snippet
	
	public InfoWindow(InfoWindowOptions infoWindowOptions)
	{
		// super() already advanced the shared counter, so step it back as Marker does.
		zCounter--;
		mId = INFOWINDOW_OBJECT_ID + zCounterInfoWindowObject++;
		options = infoWindowOptions;
		zIndex = options.getZIndex();
		if(options.getPosition() != null)
		{
			mBoundary = new LatLngBounds(options.getPosition(), options.getPosition());
		}
	}
	
	public LatLng getPosition()
	{
		return options.getPosition();
	}
	
	public String getTitle()
	{
		return options.getTitle();
	}
	
	public String getSnippet()
	{
		return options.getSnippet();
	}
	
	/**
	 * View-space bounds of the window (box and tip) as last drawn; null before the first draw.
	 */
	public Rect getRect()
	{
		return rect;
	}
	
	/**
	 * Areas of the snippet's hyperlinks as last drawn, relative to the top-left corner of getRect(),
	 * each mapped to its href. Null before the first draw.
	 */
	public Map<Rect, String> getMapHyperlink()
	{
		return mapHyperlink;
	}
	
	/**
	 * Sets a view from MapView.InfoWindowAdapter: the whole window, or with isContent what the
	 * default box shows. A null view leaves the window as it is.
	 */
	void setView(View view, boolean isContent)
	{
		if(view == null) return;
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		if(isContent) content = view;
		else this.view = view;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, Projection proj, LatLngBounds mapViewBoundary)
	{
		if(options.getPosition() == null) return;
		
		// The tip sits at the position moved by the options' anchor.
		Point tip = proj.toViewPixel(options.getPosition());
		if(options.getAnchor() != null)
		{
			tip.x += options.getAnchor().x;
			tip.y += options.getAnchor().y;
		}
		if(view != null)
		{
			// An adapter's whole window stands with its bottom centre on the tip.
			int left = tip.x - view.getWidth() / 2;
			rect = new Rect(left, tip.y - view.getHeight(), left + view.getWidth(), tip.y);
			mapHyperlink = new LinkedHashMap<Rect, String>();
			canvas.save();
			canvas.translate(rect.left, rect.top);
			view.draw(canvas);
			canvas.restore();
			return;
		}
		
		int padding = AppInfo.getSizeDependScreenScale(8);
		int tipSize = AppInfo.getSizeDependScreenScale(10);
		titlePaint.setTextSize(AppInfo.getSizeDependScreenScale(15));
		textPaint.setTextSize(AppInfo.getSizeDependScreenScale(13));
		linkPaint.setTextSize(textPaint.getTextSize());
		
		// Each snippet line is a list of {text, href} pieces; href is null for plain text.
		String title = (content == null) ? options.getTitle() : null;
		String snippet = (content == null) ? options.getSnippet() : null;
		ArrayList<ArrayList<String[]>> lines = new ArrayList<ArrayList<String[]>>();
		if(snippet != null && snippet.length() > 0)
		{
			for(String line : LINE_BREAK.split(snippet, -1))
			{
				lines.add(splitHyperlinks(line));
			}
		}
		
		float textWidth = (title != null) ? titlePaint.measureText(title) : 0;
		for(ArrayList<String[]> line : lines)
		{
			float lineWidth = 0;
			for(String[] piece : line) lineWidth += textPaint.measureText(piece[0]);
			textWidth = Math.max(textWidth, lineWidth);
		}
		float textHeight = lines.size() * textPaint.getFontSpacing();
		if(title != null) textHeight += titlePaint.getFontSpacing();
		if(content != null)
		{
			textWidth = content.getWidth();
			textHeight = content.getHeight();
		}
		
		int width = (int) Math.ceil(textWidth) + 2 * padding;
		int height = (int) Math.ceil(textHeight) + 2 * padding;
		
		// The box is centred above the tip.
		int left = tip.x - width / 2;
		int top = tip.y - tipSize - height;
		rect = new Rect(left, top, left + width, tip.y);
		
		// Everything below is drawn relative to the window's top-left corner, like the link areas.
		canvas.save();
		canvas.translate(left, top);
		Path callout = new Path();
		callout.moveTo(0, 0);
		callout.lineTo(width, 0);
		callout.lineTo(width, height);
		callout.lineTo(width / 2 + tipSize, height);
		callout.lineTo(width / 2, height + tipSize);
		callout.lineTo(width / 2 - tipSize, height);
		callout.lineTo(0, height);
		callout.close();
		canvas.drawPath(callout, boxPaint);
		canvas.drawPath(callout, borderPaint);
		
		float y = padding;
		if(title != null)
		{
			canvas.drawText(title, padding, y - titlePaint.ascent(), titlePaint);
			y += titlePaint.getFontSpacing();
		}
		Map<Rect, String> links = new LinkedHashMap<Rect, String>();
		for(ArrayList<String[]> line : lines)
		{
			float x = padding;
			for(String[] piece : line)
			{
				float pieceWidth = textPaint.measureText(piece[0]);
				canvas.drawText(piece[0], x, y - textPaint.ascent(), (piece[1] == null) ? textPaint : linkPaint);
				if(piece[1] != null)
				{
					links.put(new Rect((int) x, (int) y, (int) Math.ceil(x + pieceWidth),
							(int) Math.ceil(y + textPaint.getFontSpacing())), piece[1]);
				}
				x += pieceWidth;
			}
			y += textPaint.getFontSpacing();
		}
		if(content != null)
		{
			canvas.translate(padding, padding);
			content.draw(canvas);
		}
		canvas.restore();
		mapHyperlink = links;
	}
	
	/**
	 * Splits one line into plain pieces and hyperlink pieces, e.g. "see <a href='u'>map</a>" gives
	 * {"see ", null}, {"map", "u"}, {"", null}.
	 */
	private static ArrayList<String[]> splitHyperlinks(String line)
	{
		ArrayList<String[]> pieces = new ArrayList<String[]>();
		Matcher matcher = HYPERLINK.matcher(line);
		int start = 0;
		while(matcher.find())
		{
			pieces.add(new String[] {line.substring(start, matcher.start()), null});
			pieces.add(new String[] {matcher.group(2), matcher.group(1)});
			start = matcher.end();
		}
		pieces.add(new String[] {line.substring(start), null});
		return pieces;
	}
	
	/**
	 * True when the screen point is inside the window as last drawn.
	 */
	@Override
	public boolean pointInObject(Point scPoint, LatLng mapPoint)
	{
		return rect != null && scPoint != null && rect.contains(scPoint.x, scPoint.y);
	}
}
