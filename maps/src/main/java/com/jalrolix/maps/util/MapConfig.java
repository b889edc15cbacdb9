package com.jalrolix.maps.util;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.objects.Polygon;
import com.jalrolix.maps.v3.services.AdminLevelType;
import com.jalrolix.maps.v3.services.GeoObjType;
import com.jalrolix.maps.services.RoutingOptions;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Static settings of the map library, plus builders for the request URLs of each map service. Most
 * fields are public and mutable, and the builders read them at call time, so a change affects
 * every URL built afterwards.
 */
public class MapConfig {

	/**
	 * Namespace to read the attribute from mapview
	 */
	public static final String NAME_SPACE = "http://schemas.android.com/apk/lib/com.jalrolix.maps";
	/**
	 * Enable or disable Map logs
	 */
	public static boolean ENABLE_MAP_LOG = false;
	/**
	 * The max number of times it will reload.
	 * If value less than 0, the number of reload is unlimited. (Default is 0)
	 * If value equals 0, when loading error, It do not reload anymore; reload canceled
	 * If value larger than 0, when loading error, It will reload if the current number of reload is less than this number.
	 * [Note] This value is total of reload.
	 */
	public static int MAPTILE_RELOAD_COUNT = 0;
	/**
	 * The time duration that the class Gestures handles the MotionEvent
	 * to a fling invented because this action is so small.
	 */
	public static int TOUCHEVENT_LONGTIME_CHECK = 1000;
	/**
	 * The maximum number of tile image request that can be done at the same time. 
	 */
	public static int MAPTILE_THREAD_MAX = 5;
	
	public static boolean SUPPORT_MULTIPLE_SCREEN = true;
	/***
	 * Define the connection time out and socket time out for HTTP request
	 */
	public static final int GEOSERIVCE_SOCKET_TIMEOUT = 30000;
	public static final int GEOSERIVCE_CONNECTION_TIMEOUT = 30000;
	/**
	 * 10 × 1024 = 10240.
	 */
	public static final int BUFFER_READER_SIZE = 1024 * 10;
	
	public static final float SCALE_FACTOR_CHECK = 0.05f; //5% of the original scale factor
	
	/**
	 * Define values contain address of server
	 */
	private static class MapAddress{
		/**
		 * These are not final so that resetServiceBaseURL can replace them.
		 */
		static String PROTOCOL = "http";
		static String IP_ADDRESS = "203.0.113.10";
		static int PORT_ADDRESS = 8080;
		
		/**
		 * Service paths have no leading slash because getServerBaseURL already ends with one.
		 */
		final static String WMS_SERVICE="VTMapService/wms";
		final static String GEOCODE_SERVICE="VTMapService/geocoding";
		final static String GEOPROCESS_SERVICE="VTMapService/geoprocessing";
		final static String ROUTING_SERVICE="VTMapService/routing";
		final static String ADMIN_SERVICE="VTMapService/administrationService";
		final static String IMAGE_SERVICE="VTMapService/imageService";
	}
	/**
	 * Tile information
	 */
	public static class TileInfo{
		public static final int TILE_SIZE = 256;
		public static String SRS = "EPSG:900913";
	}
	/**
	 * Must stay one character long, because getRoutingURL trims exactly one character after the
	 * last waypoint.
	 */
	private static final String PARAM_ARRAY_DELIMETER = ";";
	public static final String BUNDLE_TILE_NAME = "tile";
	public static final double POLYLINE_TOLERANCE = 8.0;
	public static final int OSRM_ALGO = 2;
	public static final float VELOCITY_MINIMUM = 200.0f;
	public static final float VELOCITY_MAXIMUM = 5000f;
	
	public static String MAP_DATA_VERSION = "v2.0";
	public static int MAP_TYPE_DEFAULT = MapType.TRANSPORT;
	public static LatLng MAP_CENTER_DEFAULT = new LatLng(21.0289442, 105.852731);
	public static boolean USING_BACKGROUND_IMAGE = false;
	public static int MAP_BACKGROUND_COLOR = 0xffe5e3df;
	public static final int MAP_ZOOMLEVEL_DEFAULT = 15;
	/**
	 * The type of point is encrypted to transfer between client & server
	 * 1. Encrypt all of point by calculating distance and angle between each 2 points. 
	 * 2. Encrypt by both calculating distance/angle and a calculated value "alpha" to increase security.
	 */
	public static int ENCRYPT_POINT_TYPE = EncryptPoint.ENCRYPT_EARCH_POINT;
	/**
	 * The range that the user is allowed to zoom when double click
	 */
	public static float ZOOM_DISTANCE_CHECK = 5;
	public static float ZOOM_SCALE_CHECK = 0.01f;
	/**
	 * true if in a debug mode, else false.
	 */
	public static boolean DEBUG_MODE = false;
	
	public static class AutoUpdateConfig{
		public static final String FILE_PATH = "map/data/";
		public static final String FILE_NAME = "data_update.xml";
		public static final int UPDATE_INTERVAL = 7;
		public static final int MAX_RETRY = 10;
		public static final int WAIT_TIME = 2;
	}
	
	/**
	 * Specifies Map Projection Id definition, default is 900913 google alike, 
	 * this will be assumed as 4326, if you want to change Map Projection Id:
	 * 		make sure to change all Map Source on server from source code, 
	 * 			map configuration (include schema, tile information, bondary in the service config); 
	 * 		call change SRS protocol 
	 * 			MapConfig.changeSRS(projection map), MapConfig.MAP_SRS_ID
	 */
	public static int MAP_SRS_ID = SRSType.SRS_900913;
	/**
	 * Specifies all cache photo configuration
	 */
	public static class Cache{
		/**
		 * Maximum number of tile in cache
		 */
		static final int RC_TILE_NUMBER = 200;
		/**
		 * maximum buffer extend each tile cache.
		 */
		static final int BUFFER_EXTEND = 0;		
		/**
		 * The following code is used to check whether the new maptile is in visible place (inside MAX_CACHE_BOUNDARY or not).
		 * if false, the service will NOT check the validation of center coordinate.
		 * if true, only allow the tiles inside this boundary.
		 * Default value is FALSE.
		 * */
		static final boolean CHECK_MAP_BOUNDARY = false;
		/**
		 * max cache boundary in SRS 4326
		 */
		static final LatLngBounds maxMapBoundary_SRS_4326 = new LatLngBounds(
				new LatLng(5, 102.144),new LatLng(23.392, 115));
		/**
		 * max cache boundary in SRS 900913
		 */
		static final LatLngBounds maxMapBoundary_SRS_900913 = new LatLngBounds(
				maxMapBoundary_SRS_4326.getSouthWest().transform(SRSType.SRS_4326, SRSType.SRS_900913), maxMapBoundary_SRS_4326.getNorthEast().transform(SRSType.SRS_4326, SRSType.SRS_900913));
		/**
		 * Constant to define two action in MapEngine that help out-side can reuse this engine.
		 * p (positive): will load more image if ask more tile.
		 * n (negative): will NOT load more image if ask more tiles.
		 */
		static final String NEGATIVE = "N";
		static final String POSSITIVE = "P";
		/***
		 * maximum of pictures in external/internal cache
		 */
		static final long MAX_SIZE_IMAGE_CACHE = 20971520;
		/***
		 * the minimum free space in disk allowed to cache photos
		 * e.g. 10MB
		 */
		static final long MIN_FREE_SIZE_DISK = 10485760;
		/**
		 * allowance amount of memory size for tile photos
		 */
		static final float ALLOWED_MEMORY_SIZE = 20;
		/**
		 * Maximum number of tiles can be cached
		 */
		public static int MAX_CACHE_SIZE_DEFAULT = 32;
		/**
		 * Copies the default once, when Cache is initialised; later changes to
		 * MAX_CACHE_SIZE_DEFAULT do not reach it.
		 */
		public static int MAX_CACHE_SIZE = MAX_CACHE_SIZE_DEFAULT;
		/**
		 * The maximum percentage of free available memory that
		 * can be used to store all photos in cache memory
		 */
		public static float MAX_CACHE_PERCENT = 0.3f;
		/**
		 * Constant to define the way to caching image
		 */
		static final int TYPE_CACHE_EXTERNAL = 0;
		static final int TYPE_CACHE_INTERNAL = 1;
		/***
		 * global external cache file name to save current size of cache
		 */
		static String CACHE_FILE_INFO = "CacheInfo.txt";
		static String IMAGE_CACHE = "IMAGE_CACHE_MAP";
	}
	// Special values for LatLng
	public interface MapConstants{
		/**
		 * Degrees per pixel. Each entry is half the one before it, 20 entries in all. The first is
		 * 180 / 256 = 0.703125.
		 */
		public static final double RESOLUTIONS_EPSG_4326[]={0.703125,0.3515625,0.17578125,0.087890625,0.0439453125,0.02197265625,
									0.010986328125,0.0054931640625,0.00274658203125,0.001373291015625,0.0006866455078125,
									0.00034332275390625,0.000171661376953125,8.58306884765625E-05,4.2915344238281250E-5,
									2.1457672119140625E-5,1.0728836059570312E-5,5.364418029785156E-6,2.682209014892578E-6,
									1.341104507446289E-6};// SRS: 4326
		/**
		 * Metres per pixel, halving at each of the 20 entries. The first is the equator length
		 * over one 256-pixel tile: 2π × 6378137 / 256 ≈ 156543.03.
		 */
		public static final double RESOLUTIONS_EPSG_900913[] = {156543.03390625, 78271.516953125, 39135.7584765625, 
									19567.87923828125, 9783.939619140625, 4891.9698095703125, 2445.9849047851562,
									1222.9924523925781, 611.4962261962891, 305.74811309814453, 152.87405654907226, 
									76.43702827453613, 38.218514137268066, 19.109257068634033, 9.554628534317017, 
									4.777314267158508, 2.388657133579254, 1.194328566789627, 0.5971642833948135,
									0.2985821416974068};//SRS: 900913

		final static double MIN_LATITUDE = -90;
		final static double MAX_LATITUDE = 90;
		final static double MIN_LONGITUDE = -180;
		final static double MAX_LONGITUDE = 180;
		/**
		 * Use for calculate the range of zoom allowable
		 */
		final static int EARTH_RADIUS = 6378137;
		/**
		 * Velocity of zoom
		 */
		final static float VELOCITY_ZOOM = 0.05f;
		/**
		 * Velocity zoom factor
		 */
		final static float VELOCITY_ZOOM_FACTOR = 1.05f;
		/**
		 * Time allow for looping when zooming
		 */
		final static int TIME_LOOP_WHEN_ZOOM = 20;
		/**
		 * The minimum scale factor allowed to zoom
		 */
		public final static float MIN_SMALL_SCALE = 0.0f;
		/**
		 * The default animation duration 
		 */
		public final static int ANIMATION_DURATION_DEFAULT = 1000;
	}
	
	private static String getTileImageFormat(int mapType){
		// PNG8 is used for every type not listed here, including TRANSPORT and ADMIN. The value
		// follows "image%2F" in the FORMAT parameter, which decodes to e.g. "image/jpeg".
		String strImageType = TileImageType.IMG_TYPE_PNG8;
		if (mapType == MapType.GSATELLITE){
			strImageType = TileImageType.IMG_TYPE_JPEG;
		}else if (mapType == MapType.GHYBRID){
			strImageType = TileImageType.IMG_TYPE_JPEG;
		}else if (mapType == MapType.GTRANSPORT){
			strImageType = TileImageType.IMG_TYPE_PNG;
		}
		return strImageType;
	}
	
	/**
	 * Builds a WMS 1.1.1 GetMap request for one square tile of TILE_SIZE pixels. The bounding box
	 * is written for the current MAP_SRS_ID, so the bounds must already be in that projection.
	 * MAP_DATA_VERSION goes out as the v parameter.
	 */
	public static String getWMSURL(final LatLngBounds tileBoundaryonMapSRS, int mapType){
		String url = getMapServiceBaseURL(MapAddress.WMS_SERVICE);
		url = url + "&LAYERS=" + getMapTypeName(mapType);
		//WMS service request
		url += "&FORMAT=image%2F" + getTileImageFormat(mapType);
		url += "&TILED=" + "true"; 
		//Service information
		url += "&SERVICE=" + "WMS";
		url += "&VERSION=" + "1.1.1";
		url += "&REQUEST=" + "GetMap";
		//Coordination information
		url += "&SRS=" + TileInfo.SRS;
		url += "&WIDTH=" + TileInfo.TILE_SIZE;
		url += "&HEIGHT=" + TileInfo.TILE_SIZE;
		url += "&v=" + MAP_DATA_VERSION;
		url += "&BBOX=" + tileBoundaryonMapSRS.toWMSUrlValue(MAP_SRS_ID);
		return url;
	}

	/**
	 * Builds the same request from a start corner and a tile extent; this overload sends no v
	 * parameter.
	 */
	public static String getWMSURL(double startTileLat, double startTileLng,
			double tileWidthLat,double tileWidthLng, int mapType) {
		String url = getMapServiceBaseURL(MapAddress.WMS_SERVICE);
		url = url + "&LAYERS=" + getMapTypeName(mapType);
		//WMS service request
		url += "&FORMAT=image%2F" + getTileImageFormat(mapType);
		url += "&TILED=" + "true"; 
		//Service information
		url += "&SERVICE=" + "WMS";
		url += "&VERSION=" + "1.1.1";
		url += "&REQUEST=" + "GetMap";
		//Coordination information
		url += "&SRS=" + TileInfo.SRS;
		url += "&WIDTH=" + TileInfo.TILE_SIZE;
		url += "&HEIGHT=" + TileInfo.TILE_SIZE;
		url += "&BBOX=" + LatLngBounds.toWMSUrlValue(startTileLat, startTileLng, tileWidthLat, tileWidthLng, MAP_SRS_ID);
		return url;
	}

	/**
	 * Returns URL to Geo Processing service. This service will find the object
	 * near this point
	 *
	 * @param pt
	 *            the coordinate which the service find the object near this
	 *            point
	 * @return URL to this service
	 */
	public static String getGeoProcessURL(final LatLng pt) {
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url = url + "&f=" + "getaddr";
		url = url + "&pt=" + pt.toUrlValue();
		return url;
	}

	/**
	 * Returns URL to Geo Processing service. This service will find the objects
	 * near these points
	 *
	 * @param pts
	 *            the coordinates which the service find the objects near
	 * @return URL to this service
	 */
	public static String getGeoProcessURL(final ArrayList<LatLng> pts) {
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url = url + "&f=" + "getmultiaddr";
		url +="&pt=" + MapUtils.toURLValue(pts);
		return url;
	}

	/**
	 * Returns URL to find addresses matching a text
	 *
	 * @param text
	 *            input text
	 * @param offset
	 *            offset of the first result
	 * @param limit
	 *            number of result
	 */
	public static String getGeoCodingURL(String text, int offset, int limit) {
		String url = getMapServiceBaseURL(MapAddress.GEOCODE_SERVICE);
		url = url + "&t=" + encode(text);
		url = url + "&off=" + offset;
		url = url + "&lm=" + limit;
		return url;
	}
	public static String getGeoCodingURL(String text, int offset, int limit, LatLng userPoint) {
		String url = getMapServiceBaseURL(MapAddress.GEOCODE_SERVICE);
		url += "&t=" + encode(text);
		url += "&off=" + offset;
		url += "&lm=" + limit;
		if (userPoint != null){
			StringBuilder sb = new StringBuilder();
			// The user point is appended as raw "lat,lng" digits, e.g.
			// "&up=21.0289442,105.852731", without passing through encode.
			sb.append("&up=").append(userPoint.getLatitude()).append(",").append(userPoint.getLongitude());
			url += sb.toString();
		}
		return url;
	}

	/**
	 * Returns a URL to call this service
	 *
	 * @param pt
	 *            the position which a client wants to find the object(s)
	 * @param radius
	 *            The radius to find
	 * @param types
	 *            Type of objects
	 * @param text
	 *            optinal, this text will be search together this pattern
	 * @param offset
	 *            The number which we want the result start.
	 * @param limit
	 *            The number which we want the result end.
	 */
	public static String getGeoProcessURL(final LatLng pt,
			double radius, ArrayList<GeoObjType> types, String text, int offset,
			int limit) {
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url += "&f=" + "search";
		url += "&pt=" + pt.toUrlValue();
		url += "&r=" + radius;
		// Add type search
		String typeStr = "";
		// A null list sends t=0, while an empty list sends an empty t. Two types are joined as
		// "A,B" with no trailing comma.
		if (types != null) {
			for (int i = 0; i < types.size(); i++) {
				if (i > 0) {
					typeStr += ",";
				}
				typeStr += types.get(i).toInt();
			}
		} else {
			typeStr = "0";
		}
		url += "&t=" + typeStr;
		// Add text search
		if (text != null) {
			url += "&text=" + encode(text);
		}
		url += "&off=" + offset;
		url += "&lm=" + limit;
		return url;
	}

	/**
	 * Returns a URL to call this service in an bounding box
	 *
	 * @param boundary
	 *            the bounding box which a client wants to find the object(s)
	 * @param types
	 *            Type of objects
	 * @param text
	 *            optinal, this text will be search together this pattern
	 * @param offset
	 *            The number which we want the result start.
	 * @param limit
	 *            The number which we want the result end.
	 */
	public static String getGeoProcessURL(final LatLngBounds boundary,
			ArrayList<GeoObjType> types, String text, int offset,
			int limit)
			{
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url += "&f=" + "search";
		url += "&b=" + boundary.toUrlValue();
		// Add type search
		String typeStr = "";
		// Same type encoding as the point search: null gives "0", and entries are joined with
		// commas.
		if (types != null) {
			for (int i = 0; i < types.size(); i++) {
				if (i > 0) {
					typeStr += ",";
				}
				typeStr += types.get(i).toInt();
			}
		} else {
			typeStr = "0";
		}
		url += "&t=" + typeStr;
		// Add text search
		if (text != null) {
			url += "&text=" + encode(text);
		}
		url += "&off=" + offset;
		url += "&lm=" + limit;
		return url;
	}

	/**
	 * Returns a URL to call this service in an polygon
	 *
	 * @param polygon
	 *            the polygon which a client wants to find the object(s)
	 * @param types
	 *            Type of objects
	 * @param text
	 *            Optinal, this text will be search together this pattern
	 * @param offset
	 *            The number which we want the result start.
	 * @param limit
	 *            The number which we want the result end.
	 */
	public static String getGeoProcessURL(final Polygon polygon,
			ArrayList<GeoObjType> types, String text, int offset,
			int limit){
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url += "&f=" + "polysearch";
		url += "&poly=" + polygon.toURLValue();
		// Add type search
		String typeStr = "";
		// Same type encoding as the point search: null gives "0", and entries are joined with
		// commas.
		if (types != null) {
			for (int i = 0; i < types.size(); i++) {
				if (i > 0) {
					typeStr += ",";
				}
				typeStr += types.get(i).toInt();
			}
		} else {
			typeStr = "0";
		}
		url += "&t=" + typeStr;
		// Add text search
		if (text != null) {
			url += "&text=" + encode(text);
		}
		url += "&off=" + offset;
		url += "&lm=" + limit;
		return url;
	}

	/**
	 * Returns a URL to call this service to find the route
	 *
	 * @param startPoint
	 *            the start position
	 * @param endPoint
	 *            the end position
	 * @param opts
	 *            The list of options for routing service
	 */
	public static String getRoutingURL(final LatLng startPoint, LatLng endPoint, RoutingOptions opts) {
		String url = getMapServiceBaseURL(MapAddress.ROUTING_SERVICE);
		url += "&sp=" + startPoint.toUrlValue();
		url += "&ep=" + endPoint.toUrlValue();
		// A null opts falls back to default RoutingOptions, so the tt, instruction and alt
		// parameters are always sent.
		if (opts == null){
			opts = new RoutingOptions();
		}
		// add wapoint
		ArrayList<LatLng> waypoints = opts.getWaypoints();
		// No wp parameter is sent when the waypoint list is null or empty.
		if (waypoints != null && !waypoints.isEmpty()) {
			url += "&wp=";
			for (LatLng pt : waypoints) {
				url += pt.toUrlValue() + PARAM_ARRAY_DELIMETER;
			}
			// Drops the delimiter after the last waypoint, so "a;b;" becomes "a;b". This relies on
			// PARAM_ARRAY_DELIMETER being one character long.
			url = url.substring(0, url.length() - 1);
		}
		// Add algorithm index
		if (opts.getAlgoType() != null) {
			url += "&at=" + opts.getAlgoType().toInt();
		}
		String mode = opts.getMode();
		// Add mode index
		if (mode != null && mode.length() > 0) {
			url += "&mode=" + mode;
		}
		// Add travel type index
		url += "&tt=" +opts.getTravelMode().toInt();
		// Add instruction index
		url += "&instruction=" + opts.getInstruction();
		// Add alternative index
		url += "&alt=" + opts.getAlternative();

		return url;
	}
	public static String getAdminServiceURL(String code, AdminLevelType levelType, int returnType){
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE);
		url += "&f=" + "code";
		url += "&code=" + encode(code);
		url += "&l=" + levelType.toInt();
		url += "&rt=" + returnType;	
		return url;
	}

	public static String getAdminServiceURL(LatLng pt, AdminLevelType levelType, int returnType){
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE);
		url += "&f=" + "point";
		url += "&pt=" + pt.toUrlValue();
		url += "&l=" + levelType.toInt();
		url += "&rt=" + returnType;	
		return url;
	}

	public static String getAdminServiceURL(LatLng pt, double radius, AdminLevelType levelType, int returnType){
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE);
		url += "&f=" + "circle";
		url += "&pt=" + pt.toUrlValue();
		url += "&r=" + radius;
		url += "&l=" + levelType.toInt();
		url += "&rt=" + returnType;	
		return url;
	}
	public static String getAdminServiceURL(LatLngBounds boundary, AdminLevelType levelType, int returnType){
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE);
		url += "&f=" + "view";
		url += "&b=" + boundary.toUrlValue();
		url += "&l=" + levelType.toInt();
		url += "&rt=" + returnType;	
		return url;
	}
	/**
	 * Returns a URL to call this service to get the image from agency. It
	 * include symbol and normal view
	 */
	public static String getImageServiceURL(long id, boolean isAvatar) {
		String url = getMapServiceBaseURL(MapAddress.IMAGE_SERVICE);
		url += "&id=" + id;
		// fullimage is the inverse of isAvatar, so an avatar request sends fullimage=false.
		url += "&fullimage=" + (isAvatar ? "false" : "true");
		return url;
	}
	/**
	 * Get the map type name
	 */
	public static String getMapTypeName(int mapType) {
		String strTypeName = "";
		// Under 4326, only ADMIN has its own layer; every other type, the G types included, uses
		// "Trans_02". Under any other SRS id, unlisted types fall back to "VTrans".
		if (MAP_SRS_ID == SRSType.SRS_4326){
			strTypeName = "Trans_02";
			if (mapType == MapType.ADMIN) {
				strTypeName = "Admin_02";
			} 
		}else {//SRS_MAP = SRSType.SRS_900913;
			strTypeName = "VTrans";
			if (mapType == MapType.ADMIN) {
				strTypeName = "VAdmin";
			} else if (mapType == MapType.GTRANSPORT) {
				strTypeName = "GTrans";
			} else if (mapType == MapType.GSATELLITE) {
				strTypeName = "GSat";
			} else if (mapType == MapType.GHYBRID) {
				strTypeName = "GHybrid";
			}
		}
		return strTypeName;
	}
	/**
	 * Get the map type
	 */
	public static int getMapTypeFromName(final String name) {
		// Unknown or null names fall back to TRANSPORT. "Admin" and "VAdmin" both map to ADMIN.
		// "Trans_02" and "Admin_02", produced by the 4326 branch of getMapTypeName, are not
		// matched and also give TRANSPORT.
		int type = MapType.TRANSPORT;
		if ("Admin".equalsIgnoreCase(name) || "VAdmin".equalsIgnoreCase(name)) {
			type = MapType.ADMIN;
		} else if ("GTrans".equalsIgnoreCase(name)) {
			type = MapType.GTRANSPORT;
		} else if ("GSat".equalsIgnoreCase(name)) {
			type = MapType.GSATELLITE;
		} else if ("GHybrid".equalsIgnoreCase(name)) {
			type = MapType.GHYBRID;
		}
		return type;
	}

	/**
	 * Cached result of getServerBaseURL; null means it is rebuilt on next use.
	 */
	private static String mapServiceBaseURL = null;
	/**
	 * Every service URL starts with "?k=" followed by the app key, so all later parameters are
	 * appended with "&".
	 */
	private static String getMapServiceBaseURL(final String baseService){
		String baseURL = getServerBaseURL();
		baseURL += baseService;
		baseURL += "?k=" + AppInfo.getAppKey();
		return baseURL;
	}
	/**
	 * Reset the server address; the base URL is rebuilt on next use
	 */
	public static void resetServiceBaseURL(final String protocol, final String ipAddress, final int port){
		MapAddress.PROTOCOL = protocol;
		MapAddress.IP_ADDRESS = ipAddress;
		MapAddress.PORT_ADDRESS = port;
		// Without this, the cached base URL keeps the old address, since getServerBaseURL rebuilds
		// it only when the cache is null.
		mapServiceBaseURL = null;
	}

	/**
	 * Encode utf-8 string
	 */
	public static String encode(final String input){
		// If encoding throws, ret stays empty and the parameter is sent with no value.
		String ret = "";
		try {
			ret = URLEncoder.encode(input, ENCODE_UTF8);
		} catch (Exception e) {
			if (MapConfig.DEBUG_MODE){
				AppInfo.logE(e);
			}
		}
		// URLEncoder uses form encoding, which turns a space into "+"; the server gets "%20"
		// instead, so "Ha Noi" becomes "Ha%20Noi". A literal plus in the input was already encoded
		// as "%2B" and is not touched here.
		ret = ret.replace("+", "%20");
		return ret;
	}

	/**
	 * Checks against the current borders, so the answer depends on the last changeSRS call. Under
	 * 4326, a point is valid within ±90 latitude and ±180 longitude, bounds included. A null point
	 * is invalid.
	 */
	public static boolean isValidLatLng(final LatLng pt){
		if (pt == null)
			return false;
		double lat = pt.getLatitude();
		double lng = pt.getLongitude();
		if (lat >= MIN_BORDER_BOTTOM && lat <= MAX_BORDER_TOP
				&& lng >= MIN_BORDER_LEFT && lng <= MAX_BORDER_RIGHT)
			return true;
		else
			return false;
	}
	public static interface MapMessage{
		/**
		 * Message for map screen
		 */
		/**
		 * Map tile image has been loaded in current view
		 */
		public static final int MAP_TILE_INVIEW_LOADED = 1;
		/**
		 * map tile image has been loaded but not in current view
		 * (usually in flight zooming)
		 */
		public static final int MAP_TILE_OUTVIEW_LOADED = 2;
		/**
		 * Center coordinate of map has been changed
		 */
		public static final int MAP_CENTER_CHANGED = 10;
		/**
		 * boundary of map has been changed
		 */
		public static final int MAP_BOUND_CHANGED = 11;
		/**
		 * Zoom animate will be stoped
		 */
		public static final int MAP_STOP_ANIMATE = 12;
		
		public static final int MAP_IDLE = 13;
		/**
		 * Map move started
		 */
		public static final int MAP_MOVESTART = 20;
		/**
		 * Map move ended
		 */
		public static final int MAP_MOVEEND = 21;
		/**
		 * Map zoom started
		 */
		public static final int MAP_ZOOMSTART = 30;
		/**
		 * Map zoom ended
		 */
		public static final int MAP_ZOOMEND = 31;
		/**
		 * Updating has been started
		 */
		public static final int UPDATE_START = 100;
		/**
		 * Package updating has been started
		 */
		public static final int UPDATE_PACKAGE_START = 101;
		/**
		 * Package updating has been finished
		 */
		public static final int UPDATE_PACKAGE_FINISH = 102;
		/**
		 * Package updating has been error
		 */
		public static final int UPDATE_PACKAGE_ERROR = 103;
		/**
		 * Updating for all package has been finished successfully
		 */
		public static final int UPDATE_FINISH = 104;
		/**
		 * Updating packages has been error
		 */
		public static final int UPDATE_ERROR = 105;
	}
	public static interface EncryptPoint{
		/**
		 * Encrypt by distance and angle between each traversal Point
		 * This type encryption will make the value smaller than normal
		 *  
		 */
		public static final double FLOOR_VALUE = 1e6;// 10^6 
		public static final int ENCRYPT_EARCH_POINT = 1;
		/**
		 * Encrypt by both distance and angle between each traversal
		 * Point and a calculated value to increase
		 * security.
		 *  
		 */
		public static final int ENCRYPT_DISTANCE_POINT = 2;
	}
	
	public static interface TileImageType{
		public static final String IMG_TYPE_PNG8 = "png8";
		public static final String IMG_TYPE_PNG = "png";
		public static final String IMG_TYPE_JPEG	= "jpeg";
	}
	public static boolean IS_LATLNG_CORD = true; //true: format for LatLng is Latitude/longitude. (default)
									//false: format for LatLng is Longitude/latitude.
	static LatLngBounds maxMapCacheBoundary = Cache.maxMapBoundary_SRS_900913;
	/**
	 * These are start-up values; changeSRS overwrites them as a set, together with MAP_SRS_ID.
	 */
	public static double[] RESOLUTIONS = MapConstants.RESOLUTIONS_EPSG_900913;//SRS: 900913
	public static double MAX_BORDER_RIGHT = 2.0037508342789244E7;
	public static double MIN_BORDER_LEFT = -2.0037508342789244E7;
	public static double MAX_BORDER_TOP = 2.0037508342789244E7;
	public static double MIN_BORDER_BOTTOM = -2.0037508342789244E7;
	private static final String ENCODE_UTF8 = "UTF-8";
	
	/**
	 * Switches every SRS-dependent setting together: the id, the resolution table, the borders
	 * used by isValidLatLng, the cache boundary and the WMS SRS name. Any id other than 4326 falls
	 * into the 900913 branch. Setting one of these fields alone leaves the others describing a
	 * different projection.
	 */
	public static void changeSRS(int srsID){
		if (srsID == SRSType.SRS_4326){
			MAP_SRS_ID = SRSType.SRS_4326;
			RESOLUTIONS = MapConstants.RESOLUTIONS_EPSG_4326;//EPSG-4326
			MAX_BORDER_RIGHT = MapConstants.MAX_LONGITUDE;
			MIN_BORDER_LEFT = MapConstants.MIN_LONGITUDE;
			MAX_BORDER_TOP = MapConstants.MAX_LATITUDE;
			MIN_BORDER_BOTTOM = MapConstants.MIN_LATITUDE;
			maxMapCacheBoundary = Cache.maxMapBoundary_SRS_4326;
		}else{//900913
			MAP_SRS_ID = SRSType.SRS_900913;
			RESOLUTIONS = MapConstants.RESOLUTIONS_EPSG_900913; //SRS: 900913
			// Half the equator length in metres: π × 6378137 ≈ 20037508.34, so the 900913 plane
			// spans ±2.0037508342789244E7 on both axes.
			MAX_BORDER_RIGHT = 2.0037508342789244E7;
			MIN_BORDER_LEFT = -2.0037508342789244E7;
			MAX_BORDER_TOP = 2.0037508342789244E7;
			MIN_BORDER_BOTTOM = -2.0037508342789244E7;
			maxMapCacheBoundary = Cache.maxMapBoundary_SRS_900913;
		}
		// Gives "EPSG:4326" or "EPSG:900913", which the WMS builders send as the SRS parameter.
		TileInfo.SRS = "EPSG:" + MAP_SRS_ID;
	}
	public static final String getServerBaseURL(){
		if (mapServiceBaseURL == null) {
			mapServiceBaseURL = MapAddress.PROTOCOL 
					+ "://" 
					+ MapAddress.IP_ADDRESS
					+  ((MapAddress.PORT_ADDRESS == 80)?"" :":" + MapAddress.PORT_ADDRESS) 
					+ "/"; 
		}
		return mapServiceBaseURL;
	}
	/**
	 * Turn directions of a route instruction
	 */
	public static interface RoutingTurn{
		/**
		 * go ahead
		 */
		public static final int GO_AHEAD = 0;
		/**
		 * go to the left lane
		 */
		public static final int LEFT_LANE = 1;
		/**
		 * go to the right lane
		 */
		public static final int RIGHT_LANE = 2;
		/**
		 * turn left
		 */
		public static final int TURN_LEFT = 3;
		/**
		 * turn right
		 */
		public static final int TURN_RIGHT = 4;
		/**
		 * twist left
		 */
		public static final int TWIST_LEFT = 5;
		/**
		 * twist right
		 */
		public static final int TWIST_RIGHT = 6;
		/**
		 * turn back
		 */
		public static final int TURN_BACK = 7;
		/**
		 * arrive to the destination
		 */
		public static final int TO_DESTINATION = 8;
	}
	/**
	 * Status of a routing service response
	 */
	public static interface RoutingStatus{
		/**
		 * Ok.
		 */
		public static final int OK = 0;
		/**
		 * This service is invalid request
		 */
		public static final int INVALID_REQUEST = 1;

	    /**
	     * This request was denied.
	     */
	    public static final int REQUEST_DENIED = 2;
	    /**
	     *Something is wrong.
	     */
	    public static final int UNKNOWN_ERROR = 3;
	    
	    /**
	     * The server could not find a valid route.
	     */
	    public static final int ZERO_RESULTS = 4;
	    
	    public static final int ERROR = 5;
	    
	    /**
	     * The max number of allowed waypoints has been exceeded
	     */
	    public static final int MAX_WAYPOINTS_EXCEEDED = 6;
	    
	    public static final int NOT_FOUND = 7;
	    /**
	     * The service has received too many requests, or the daily limit has been
	     * reached.
	     */
	    public static final int OVER_QUERY_LIMIT = 8;
	}
	/**
	 * Define the map types
	 */
	public static interface MapType {
		public static final int TRANSPORT = 0;

		public static final int ADMIN = 1;

		public static final int GTRANSPORT = 2;

		public static final int GSATELLITE = 3;

		public static final int GHYBRID = 4;
	}
	
	public static interface SRSType{
		public static final int SRS_4326 = 4326;
		public static final int SRS_900913 = 900913;
	}
	
	/**
	 * Define the travel mode
	 */
	public static interface TravelMode {
		public static final int WALKING = 0;

		public static final int MOTOR = 1;

		public static final int CAR = 2;

		public static final int LORRY = 3;
	}
}
