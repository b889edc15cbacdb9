/*
 * Static helpers for a tiled map view. They work out which tiles cover the screen, draw them, pick
 * zoom levels from pinch scales or bounding boxes, and name cache files for tiles. They also
 * decode encoded point strings, fetch text over HTTP and report free storage. The two
 * calculateTileGrid overloads form one path: the first turns a center and view size into map-unit
 * bounds, and the second walks those bounds to build MapTile objects with screen rectangles. The
 * only shared state is the lazily created tile Paint and the proxy host and port fields that
 * readDataFromServer overwrites on each call.
 */
package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Proxy;
import android.os.Environment;
import android.os.StatFs;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MapUtils {
   
	/**
     * Hàm tính khoảng cách giữa 2 điểm theo đơn vị pixel trên màn hình.
     */
    public static double getDistanceBetween(Point pt1, Point pt2) {
    	// Each axis difference is an int product, so for very distant points it can overflow
    	// before sqrt.
    	return Math.sqrt(((pt2.x - pt1.x) * (pt2.x - pt1.x)) + ((pt2.y - pt1.y) * (pt2.y - pt1.y)));
    }
    
    /**
     * Hàm tính toán ma trận các ô bản đồ được hiển thị trên màn hình.
     * @param rectView Kích thước của mặt phẳng chứa bản đồ (Không bao gồm phần bản đồ bị cuộn ngoài vùng nhìn thấy)
     * @return Danh sách tất cả các ô bản đồ cần vẽ
     */
	public static List<MapTile> calculateTileGrid(int mapType, LatLng ptCenter, Rect rectView, int zoomLevel) {

		// Half the view size in pixels, so the bounds below extend equally on each side of the
		// center.
		double w = rectView.width() / 2d;
		double h = rectView.height() / 2d;
		
		float scaleScreen = AppInfo.getMapScreenScale();
		// The center is cloned before transform, so the caller's LatLng is left as given, and then
		// moved into the map's own coordinate system.
		ptCenter = ptCenter.clone().transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);

		double lngCenter = ptCenter.getLongitude();
		double latCenter = ptCenter.getLatitude();
		// Half-span in map units is half-pixels × resolution ÷ screen scale; e.g. an 800 px wide
		// view at scale 2 gives boundLeft = lng − 200 × RESOLUTIONS[zoomLevel].
		double boundLeft = lngCenter - w * MapConfig.RESOLUTIONS[zoomLevel] / scaleScreen;
		double boundRight = lngCenter + w * MapConfig.RESOLUTIONS[zoomLevel] / scaleScreen;
		double boundTop = latCenter + h * MapConfig.RESOLUTIONS[zoomLevel] / scaleScreen;
		double boundBottom = latCenter - h * MapConfig.RESOLUTIONS[zoomLevel] / scaleScreen;
		
		return calculateTileGrid(mapType, zoomLevel, boundLeft, boundRight, boundTop, boundBottom, scaleScreen);
	}
	
	/**
     * Hàm tính toán ma trận các ô bản đồ được hiển thị trên màn hình.
     * @return Danh sách tất cả các ô bản đồ cần vẽ
     */
	public static List<MapTile> calculateTileGrid(int mapType, int zoomLevel, double boundLeft, double boundRight, double boundTop, double boundBottom, float scaleScreen) {
		
		// Map units covered by one tile at this zoom, the same on both axes.
		double tilelng = MapConfig.RESOLUTIONS[zoomLevel] * MapConfig.TileInfo.TILE_SIZE;
		double tilelat = MapConfig.RESOLUTIONS[zoomLevel] * MapConfig.TileInfo.TILE_SIZE;
		// On-screen tile size is cast to int, so a fractional scale × TILE_SIZE is truncated to
		// whole pixels.
		float tileScreenSize = (int) (scaleScreen * MapConfig.TileInfo.TILE_SIZE);
		
		double offsetlon = boundLeft - MapConfig.MIN_BORDER_LEFT;
		// Column index counted from the left border; e.g. border 0, tilelng 100, boundLeft 250
		// gives tilecol 2, tileoffsetlng 200 and remainder 0.5, so with 256 px tiles the first
		// tile starts at x = −128.
		int tilecol = (int) Math.floor(offsetlon / tilelng) - 0;
		double tileoffsetlng = MapConfig.MIN_BORDER_LEFT + tilecol * tilelng;
		double tilecolremain = (offsetlon / tilelng) - tilecol;
		double tileoffsetx = -tilecolremain * tileScreenSize;

		// Rows are counted from the bottom border, and tileoffsetlat becomes the bottom edge of
		// the top row. That row's top edge, tileoffsetlat + tilelat, is then at or above boundTop.
		double offsetlat = boundTop - (MapConfig.MIN_BORDER_BOTTOM + tilelat);
		int tilerow = (int) Math.ceil(offsetlat / tilelat) + 0;
		double tileoffsetlat = MapConfig.MIN_BORDER_BOTTOM + tilerow * tilelat;
		double tilerowremain = tilerow - (offsetlat / tilelat);
		// Negative y offset shifts the top row up by the part of it that lies above boundTop.
		double tileoffsety = -tilerowremain * tileScreenSize;

		// Offsets are rounded to whole pixels, and every later tile adds the integer tile size, so
		// tiles abut without sub-pixel gaps.
		tileoffsetx = Math.round(tileoffsetx);
		tileoffsety = Math.round(tileoffsety);

		double startLng = tileoffsetlng;
		double startX = tileoffsetx;

		List<MapTile> gridTiles = new ArrayList<MapTile>();

		double maxLng = boundRight + tilelng * 0d;
		// One extra tile height below boundBottom lets the loop keep a row whose bottom edge lies
		// under the view.
		double minLat = boundBottom - tilelat - tilelat * 0d;
		int row = 0, col = 0;
		// Rows go top to bottom and columns left to right; row and col are grid-relative indexes
		// starting at 0 and are stored in each tile.
		while (tileoffsetlat >= minLat) {
			tileoffsetlng = startLng;
			tileoffsetx = startX;
			while (tileoffsetlng <= maxLng) {
				String url = MapConfig.getWMSURL(tileoffsetlat, tileoffsetlng, tilelat, tilelng, mapType);
				// Edges are passed as top and right first, then bottom and left, and the screen
				// rect is the tile's pixel square.
				MapTile tile = new MapTile(tileoffsetlat + tilelat, tileoffsetlng + tilelng, tileoffsetlat, tileoffsetlng,
						url, zoomLevel, new RectF((float)tileoffsetx, (float)tileoffsety, (float)tileoffsetx + tileScreenSize,
								(float)tileoffsety + tileScreenSize), row, col, mapType);
				gridTiles.add(tile);
				// The next left edge is recomputed from the index, not by adding tilelng again, so
				// floating-point error doesn't build up along a row.
				tileoffsetlng = MapConfig.MIN_BORDER_LEFT + (tilecol + col + 1) * tilelng;
				tileoffsetx = tileoffsetx + tileScreenSize;
				col++;
			}
			// Moves down one row; col is reset so the next row's edges are again computed from
			// tilecol.
			tileoffsetlat = MapConfig.MIN_BORDER_BOTTOM + (tilerow - row - 1) * tilelat;
			tileoffsety = tileoffsety + tileScreenSize;
			row++;
			col = 0;
		}
		return gridTiles;
	}

	/**
	 * Shared paint, created on the first drawMap call and reused for every tile after that.
	 */
	public static Paint paintDrawMapTile = null;

	public static void drawMap(Canvas canvas, Bitmap bmp, MapTile tile) {
		canvas.save();
		if (paintDrawMapTile == null) {
			// Bitmap filtering smooths the tile when its pixel size differs from the destination
			// rect.
			paintDrawMapTile = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDrawMapTile.setAntiAlias(true);
			paintDrawMapTile.setFilterBitmap(true);
			paintDrawMapTile.setDither(true);
		}
		// A null source rect draws the whole bitmap, scaled to fill the tile's screen rect.
		canvas.drawBitmap(bmp, null, tile.getRect(), paintDrawMapTile);
		canvas.restore();
	}
	
	//Find Zoom algorithm
	public static int getNextLevelZoom(float scaleMap, int zoomLevel) {
		// Candidates are compared by how much larger each level appears than the current one, i.e.
		// old resolution ÷ level resolution.
		double nOldScale = MapConfig.RESOLUTIONS[zoomLevel];
		if (scaleMap > 1) { // zoom + =>Tìm mức dài hơn gần nhất
			// Zooming in: the scan finds the adjacent pair of levels whose ratios bracket
			// scaleMap. If each level halved the resolution, level z with scaleMap 1.6 gives
			// ratios 1 and 2; since 2 − 1.6 < 1.6 − 1, it returns z+1.
			for (int i = zoomLevel; i < MapConfig.RESOLUTIONS.length - 1; i++) {
				float fScale1 = (float) (nOldScale / MapConfig.RESOLUTIONS[i]);

				float fScale2 = (float) (nOldScale / MapConfig.RESOLUTIONS[i+1]);

				if (fScale1 <= scaleMap && scaleMap <= fScale2) {
					// Within one level of the current zoom the nearer ratio wins; further out the
					// higher level of the pair is always taken.
					if (i - zoomLevel <= 1) {
						if (fScale2 - scaleMap < scaleMap - fScale1)
							return i+1;
						else
							return i;
					} else {
						return i+1;
					}
				}
			}
			// No bracket found means the scale is beyond every pair, so the last level is
			// returned.
			return MapConfig.RESOLUTIONS.length - 1;
		} else { // zoom -=> Tìm mức ngắn hơn gần nhất
			// Zooming out (scaleMap ≤ 1) scans every adjacent pair from level 1 up, not from the
			// current level.
			for (int i = 1; i < MapConfig.RESOLUTIONS.length; i++) {
				float fScale1 = (float) (nOldScale / MapConfig.RESOLUTIONS[i - 1]);

				float fScale2 = (float) (nOldScale / MapConfig.RESOLUTIONS[i]);

				if (fScale1 <= scaleMap && scaleMap <= fScale2) {
					if (zoomLevel - i <= 1) {
						if (fScale2 - scaleMap < scaleMap - fScale1)
							return i;
						else
							return i-1;
					} else {
						return i-1;
					}
				}
			}
			// No bracket found means the lowest level.
			return 0;
		}
	}

	/**
	 * Pixel distance between the first two touch pointers, found by reflective calls to getX(int)
	 * and getY(int) for pointers 0 and 1.
	 */
	public static float spacing(MotionEvent event) {
		try {
			Class<?> c = event.getClass();
			Method method = c.getDeclaredMethod("getX", int.class);
			float x = (Float) method.invoke(event, 0) - (Float) method.invoke(event, 1);

			method = c.getDeclaredMethod("getY", int.class);
			float y = (Float) method.invoke(event, 0) - (Float) method.invoke(event, 1);

			return (float) Math.sqrt(x * x + y * y);
		}catch (Exception e) {
			return 0;
		}
	}
	
	public static File buildTileCacheImagePath(File cacheRoot, MapTile tileObj) throws NoSuchAlgorithmException {
		
		//Get Key
		int row = (int)Math.floor(tileObj.getTileBoundary().getSouthWest().getLatitude() / (51200.0 * MapConfig.RESOLUTIONS[tileObj.getZoomLevel()]));
		int col = (int)Math.floor(tileObj.getTileBoundary().getSouthWest().getLongitude() / (51200.0 * MapConfig.RESOLUTIONS[tileObj.getZoomLevel()]));
		//Build Folder path
		String strRow = "";
	    String strCol = "";
	    // Sign goes into a prefix because a minus sign isn't used in the folder name; e.g. row −3
	    // and col 5 give folder "N3_P5".
	    if (row < 0) {
	        row = -row;
	        strRow = "N" + row;
	    } else {
	        strRow = "P" + row;
	    }
		
	    if (col < 0) {
	        col = -col;
	        strCol = "N" + col;
	    } else {
	        strCol = "P" + col;
	    }
	      
		// The path is cacheRoot/<map type name>/LEVEL_<zoom>/<row>_<col>.
		File fileDir = new File(cacheRoot.getAbsolutePath() + File.separator + MapConfig.getMapTypeName(tileObj.getMapType()) + File.separator + "LEVEL_" + tileObj.getZoomLevel() + File.separator + strRow + "_" + strCol);
		// If the folder can't be created, the file goes straight under cacheRoot so callers still
		// get a usable path.
		if (!fileDir.exists() && !fileDir.mkdirs()) {
			AppInfo.logE("Unable to create cache directory '" + fileDir.getAbsolutePath() + "'");
			fileDir = cacheRoot;
		}
		// File name is the MD5 of the tile URL, so tiles with the same URL share one cache file.
		return new File(fileDir, (md5(tileObj.getUrl())));
	}
	 
	public static String md5(String str) throws NoSuchAlgorithmException {
		MessageDigest m = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset.
		m.update(str.getBytes());
		byte[] digest = m.digest();
		StringBuffer result = new StringBuffer();
		for (int i=0; i<digest.length; i++) {
			// Each byte is written with toHexString and no zero padding, so the result can be
			// shorter than 32 characters.
			result.append(Integer.toHexString(0xFF & digest[i]));
		}
		return result.toString();
	}
	
	public static int computeSampleSizeFromFile(File file, int maxWidth, int maxHeight) {
		// A zero limit means no limit, so the image is not downsampled.
		if(maxWidth == 0 || maxHeight == 0) {
			return 1;
		}
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	    // inJustDecodeBounds reads only the image size into outWidth and outHeight, without
	    // allocating pixels.
	    bmpFactoryOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);

	    int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (double) maxHeight);
	    int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (double) maxWidth);

	    bmpFactoryOptions.inSampleSize = 1;
	    // Downsampling happens only when both sides exceed their limits, using the larger ratio;
	    // e.g. 1000×600 with limits 300×300 gives ratios 4 and 2, so 4.
	    if (heightRatio > 1 && widthRatio > 1) {
	    	if (heightRatio > widthRatio) {
	    		bmpFactoryOptions.inSampleSize = heightRatio;
	    	} else {
	    		bmpFactoryOptions.inSampleSize = widthRatio;
	    	}
	    }
		return bmpFactoryOptions.inSampleSize;
	}
	
	public static int computeSampleSizeFromArray(byte[] raw, int maxWidth, int maxHeight) {
		// Same rules as computeSampleSizeFromFile, but the bounds are read from a byte array.
		if(maxWidth == 0 || maxHeight == 0) {
			return 1;
		}
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	    bmpFactoryOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(raw, 0, raw.length, bmpFactoryOptions);

	    int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight/(double) maxHeight);
	    int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth/(double) maxWidth);

	    bmpFactoryOptions.inSampleSize = 1;
	    if (heightRatio > 1 && widthRatio > 1) {
	    	if (heightRatio > widthRatio) {
	    		bmpFactoryOptions.inSampleSize = heightRatio;
	    	} else {
	    		bmpFactoryOptions.inSampleSize = widthRatio;
	    	}
	    }
		return bmpFactoryOptions.inSampleSize;
	}
	
	/**
	 * Returns the response body as one string, or an empty string on a non-200 status or any
	 * exception; a failure mid-read returns the lines read so far.
	 */
	public static String readDataFromServer(String url) {
		StringBuilder builder = new StringBuilder();
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, MapConfig.GEOSERIVCE_CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, MapConfig.GEOSERIVCE_SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		// Newer platform versions read the proxy from system properties, with port −1 when none is
		// set; older ones ask android.net.Proxy for the context.
		if (AppInfo.VERSION_CURRENT >= AppInfo.VERSION_4) {
			proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
		} else {
			proxyAddress = Proxy.getHost(AppInfo.getAppContext());
			proxyPort = Proxy.getPort(AppInfo.getAppContext());
		}
        // A proxy route is set only for a non-empty host.
        if (proxyAddress != null && !proxyAddress.equals("")) {
            HttpHost proxy = new HttpHost(proxyAddress, proxyPort);
            client.getParams().setParameter("http.route.default-proxy", proxy);
        }
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Referer", "http://" + AppInfo.getAppId());
		// gzip is requested here and detected again below from Content-Encoding, since a server
		// may still answer uncompressed.
		httpGet.setHeader("Accept-Encoding", "gzip,deflate");
		try {
			//Gọi thực hiện lấy về data
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = null;
				//Kiểm tra xem dữ liệu gửi về có phải là gziped
				boolean isCompressed = false;
			    Header[] header = response.getHeaders("Content-Encoding");
			    if (header != null && header.length > 0) {
			        for(int i=0;i<header.length;i++) {
			            // Any Content-Encoding header containing "gzip" turns on decompression.
			            if (header[i].getValue().indexOf("gzip") >= 0) {
			                isCompressed = true;
			                break;
			            }
			        }
			    }
			    entity = response.getEntity();
			    //Giãi nén và String hóa dữ liệu trả về
			    InputStream content = entity.getContent(); 
			    InputStreamReader reader = null;
				if (isCompressed) {
					GZIPInputStream gzis = new GZIPInputStream(content);  
    				reader = new InputStreamReader(gzis);  
				} else {
					reader = new InputStreamReader(content);
				}
				BufferedReader in = new BufferedReader(reader, MapConfig.BUFFER_READER_SIZE);
				String result = null;
				//Thực hiện đọc dữ liệu trả về vào buffer
				while((result = in.readLine()) != null) {
					builder.append(result);
				}
				in.close();
			} else {
				AppInfo.logE("Server response error when getting service data.");
				// The error body is read only for logging; the method still returns the empty
				// builder.
				String errMessage = MapUtils.getMessageFromResponseErrorStream(response.getEntity().getContent());
				AppInfo.logE("Server response error: statusCode=" + statusCode + " (" + errMessage + ")");
			}
		} catch(ConnectTimeoutException e) {
			AppInfo.logE("Exception time out when getting service data.");
		} catch (Exception e) {
			AppInfo.logE("Unable to read data when getting service data.");
			if (MapConfig.ENABLE_MAP_LOG) {
				e.printStackTrace();
			}
		} finally {
			// The client is made for this call alone, so its connection is closed on every path.
			client.getConnectionManager().shutdown();
		}
		return builder.toString();
	}
	
	/**
	 * Static and rewritten by every readDataFromServer call, so concurrent calls share these
	 * values.
	 */
	static String proxyAddress;
	private static int proxyPort;
	
	public static double calculateGroundResolution(double latitude, int zoom) {
        // Meters per screen pixel at a latitude: equator circumference × cos(latitude) ÷ (scale ×
        // 256 × 2^zoom); e.g. at latitude 0, zoom 0 and scale 1 this is 2πR ÷ 256.
        return Math.cos(latitude * Math.PI / 180.0) * 2 * Math.PI * MapConfig.MapConstants.EARTH_RADIUS /
                      (AppInfo.getMapScreenScale() * (256L << zoom));
    }
	
	/**
	 * Decodes a string where each number is written in 5-bit chunks: char − 63 gives a value whose
	 * low 5 bits are data and whose 0x20 bit means more chunks follow. The lowest bit of the
	 * result holds the sign. E.g. "A" gives 2, i.e. +1, and "@" gives 1, i.e. −1, each × 1e-6
	 * degrees. An empty string returns null.
	 */
	public static ArrayList<LatLng> decodePoints(String encodedString, int encryptedType) {
		int len = encodedString.length();
		if (len <= 0) {
			return null;
		}
		double precision = 1e-6d;
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (encryptedType == MapConfig.EncryptPoint.ENCRYPT_DISTANCE_POINT) {
			// First point is absolute, following points are offsets from the previous one
			LatLng pt = null;
	        int index = 0;
	        // Always true here because len > 0; the first pair is read as an absolute point.
	        if (index < len) {
	            int shift = 0;
	            int result = 0;
	            while (true) {
	            	int b = encodedString.charAt(index++) - 63;
	            	result |= (b & 31) << shift;
	            	shift += 5;
	            	if (b < 0x20) {
	            		break;
	            	}
	            }
	            int lat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            shift = 0;
	            result = 0;
	            while (true) {
	            	int b = encodedString.charAt(index++) - 63;
	            	result |= (b & 31) << shift;
	            	shift += 5;
	            	if (b < 0x20) {
	            		break;
	            	}
	            }
	            int lng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            pt = new LatLng(lat * precision, lng * precision);
	        }
	        if (pt != null) {
	        	points.add(pt);
	        	LatLng ptOld = pt;
                // Each further pair is an offset added to the previous point's coordinates.
                while (index < len) {
                    int shift = 0;
                    int result = 0;
                    while (true) {
                    	int b = encodedString.charAt(index++) - 63;
                    	result |= (b & 31) << shift;
                    	shift += 5;
                    	if (b < 0x20) {
                    		break;
                    	}
                    }
                    int latOff = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                    shift = 0;
                    result = 0;
                    while (true) {
                    	int b = encodedString.charAt(index++) - 63;
                    	result |= (b & 31) << shift;
                    	shift += 5;
                    	if (b < 0x20) {
                    		break;
                    	}
                    }
                    int lonOff = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                    pt = new LatLng(ptOld.getLatitude() + latOff * precision, ptOld.getLongitude() + lonOff * precision);
                    points.add(pt);
                    ptOld = pt;
                }
	        }
		} else {
			// Every point is encoded with absolute coordinates
			int index = 0;
			// Absolute mode: every pair is a full point, so a string holding an odd number of
			// values ends in StringIndexOutOfBoundsException.
			while (index < len) {
				int shift = 0;
	            int result = 0;
	            while (true) {
	            	int b = encodedString.charAt(index++) - 63;
	            	result |= (b & 31) << shift;
	            	shift += 5;
	            	if (b < 0x20) {
	            		break;
	            	}
	            }
	            int lat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

	            shift = 0;
	            result = 0;
	            while (true) {
	            	int b = encodedString.charAt(index++) - 63;
	            	result |= (b & 31) << shift;
	            	shift += 5;
	            	if (b < 0x20) {
	            		break;
	            	}
	            }
	            int lng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            points.add(new LatLng(lat * precision, lng * precision));
			}
		}
		return points;
	}
	
	public static ArrayList<LatLng> decodePointsOSRM(String encodedString, double precision) {
		// precision is a count of decimal digits, e.g. 5 becomes a factor of 1e-5.
		precision = Math.pow(10, -precision);
		// lat and lng are running int totals; every decoded pair, including the first, is a delta
		// added to them, starting from 0.
		int len = encodedString.length(), index = 0, lat = 0, lng = 0;
        ArrayList<LatLng> array = new ArrayList<LatLng>();

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            // Same chunk scheme as decodePoints; do/while stops at the first chunk without the
            // 0x20 continuation bit.
            do {
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
             
            // An empty string yields an empty list, not null.
            array.add(new LatLng(lat * precision, lng * precision));
        }
        return array;
    }
	
	public static int getZoomFromBoundary(MapView mapView, LatLngBounds boundary) {
		if (boundary == null || boundary.isEmpty()) {
			return MapConfig.MAP_ZOOMLEVEL_DEFAULT;
		} else {
			float screenScale = AppInfo.getMapScreenScale();
	        // Both points are converted to the map's coordinate system so the spans match
	        // RESOLUTIONS units.
	        LatLng center = boundary.getCenter().transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);
	        LatLng sw = boundary.getSouthWest().clone().transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);
	        // Resolution needed to fit the half-span into half the map's pixels, multiplied by
	        // screen scale to match the units used in calculateTileGrid.
	        double latResolution = screenScale * (center.getLatitude() - sw.getLatitude()) / (mapView.getMapHeight() / 2d);
	        double lngResolution = screenScale * (center.getLongitude() - sw.getLongitude()) / (mapView.getMapWidth() / 2d);
	        // The larger of the two is kept so the whole box fits on both axes.
	        double resolutionZoom = (latResolution <= lngResolution ? lngResolution : latResolution);
	        double[] resolution = MapConfig.RESOLUTIONS;
	        // The scan goes from the highest index down and returns the first level whose
	        // resolution is at least the one needed; if none is, 0.
	        for (int i = resolution.length - 1; i >= 0; i--) {
	        	if (resolution[i] >= resolutionZoom) {
	        		return i;
	        	}
	        }
	        return 0;
		}
	}
	
	/**
	 * Joins each point's URL form with ";"; an empty list gives "".
	 */
	public static String toURLValue(ArrayList<LatLng> pts) {
		String urlValue = "";
		for (int i = 0; i < pts.size(); i++) {
			if (i > 0) {
				urlValue += ";";
			}
			urlValue += pts.get(i).toUrlValue();
		}
		return urlValue;
	}

	public static String getMessageFromResponseErrorStream(InputStream errorStream) {
		String message = "Unknown error";
		if (errorStream == null) {
			return message;
		}
		try {
			Scanner s = new Scanner(errorStream);
			// The \Z delimiter makes next() return the whole remaining stream in one token; an
			// empty stream throws, and that leaves "Unknown error".
			s.useDelimiter("\\Z");
			String errMessage = s.next();
			// Parse message
			if (errMessage != null && errMessage.length() > 0) {
				int startIdx = errMessage.indexOf("<h1>");
				int endIdx = errMessage.indexOf("</h1>");
				// Takes the text between the first <h1> and </h1>, and falls back to the whole
				// body if the tags are missing or out of order.
				if (startIdx != -1 && endIdx != -1 && endIdx > startIdx) {
					message = errMessage.substring(startIdx + 4, endIdx);
				} else {
					message = errMessage;
				}
			}
		} catch (Exception e) {
			AppInfo.logE("Error to parse message from ResponseErrorStream");
			if (MapConfig.ENABLE_MAP_LOG) {
				AppInfo.logE(e);
			}
		} finally {
			// The stream is closed on every path, and a failure to close is ignored.
			if (errorStream != null) {
				try {
					errorStream.close();
				}catch (Exception e) {}
			}
		}
		return message;
	}
	
	/**
	 * Kiểm tra xem có external sdcard hay không
	 */
    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Lấy kích thước vùng nhớ có thể dùng ở internal storage
     */
    public static long getAvailableInternalMemorySize() {
    	long availableSize = 0;
    	try {
    		File path = Environment.getDataDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		// Free bytes are available blocks × block size, both long, so large volumes don't
    		// overflow int; any exception gives 0.
    		long blockSize = stat.getBlockSize();
    		long availableBlocks = stat.getAvailableBlocks();
    		availableSize = availableBlocks * blockSize;
    	} catch(Exception e) {
    		if (MapConfig.ENABLE_MAP_LOG) {
    			AppInfo.logE(e);
            }
    		availableSize = 0;
    	}
		return availableSize;
    }

    /**
     * Lấy kích thước vùng nhớ có thể dùng ở external storage
     */
    @SuppressWarnings("deprecation")
	public static long getAvailableExternalMemorySize() {
    	long availableSize = 0;
    	try {
			// Same computation as the internal case, for the external storage directory.
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSize = availableBlocks * blockSize;
		} catch(Exception e) {
			if (MapConfig.ENABLE_MAP_LOG) {
    			AppInfo.logE(e);
            }
			availableSize = 0;
		}
		return availableSize;
    }
}
