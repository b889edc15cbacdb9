/*
 * Holds process-wide static state for the map library: the application Context given to
 * setAppContext, the package name taken from it as the app id, an app key and screen metrics.
 * Resource lookups resolve names with getIdentifier against that Context's package, so
 * setAppContext must run before them. The other setters check their input and write straight into
 * MapConfig statics, and ignore rejected values without notice.
 */
package com.jalrolix.maps.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 
 * Lưu thông tin về Ứng dụng
 *
 */
public class AppInfo {
	private static Context appContext = null;		// Context của ứng dụng hiện tại
	private static String appId = null; 			// ID ứng dụng
	private static String appKey = null; 			// key mà ứng dụng sử dụng

	// fix version flag
	public static int VERSION_CURRENT = Build.VERSION.SDK_INT;
	/**
	 * Android 4.0, for comparison with VERSION_CURRENT.
	 */
	public static int VERSION_4 = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	
	/**
	 * These start as 0, 0 and 1.0 until set from outside; the scale helpers below read only
	 * screenDensity.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float screenDensity = 1.0f;
	/**
	 * Map drawing scales by density only when MapConfig.SUPPORT_MULTIPLE_SCREEN is set, otherwise
	 * by 1.
	 */
	public static float getMapScreenScale() {
		return (MapConfig.SUPPORT_MULTIPLE_SCREEN ? screenDensity : 1);
	}
	public static float getScreenScale() {
		return screenDensity;
	}
	/**
	 * The product is truncated toward zero: size 10 gives 15 at density 1.5 and 13 at density
	 * 1.33.
	 */
	public static int getSizeDependScreenScale(int size) {
		return (int)(size * getScreenScale());
	}
	
	// ten plugin
	public static String getMapPackageName() {
		return "com.jalrolix.maps";
	}
	
	public static int getDrawableResourceID(String resName) {
		return appContext.getResources().getIdentifier(resName, "drawable", appContext.getPackageName());
	}
	
	public static int getStyleableResourceID(String resName) {
		return appContext.getResources().getIdentifier(resName, "styleable", appContext.getPackageName());
	}
	
	/**
	 * An unknown name makes getIdentifier return 0 and getString throw, so a warning is logged and
	 * the default is returned; a null context ends the same way.
	 */
	public static String getStringFromResource(String resName, String defaultValue) {
		try {
			int resID = appContext.getResources().getIdentifier(resName, "string", appContext.getPackageName());
			return appContext.getString(resID);
		} catch (Exception e) {
			AppInfo.logW("Resource '" + resName + "' not found. Default value is used.");
		}
		return defaultValue;
	}

	public static void logE(Object e) {
		Log.e("VTMap", e == null ? "null" : e.toString());
	}

	public static void logW(Object e) {
		Log.w("VTMap", e == null ? "null" : e.toString());
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	/**
	 * A null context leaves appId as an empty string rather than null.
	 */
	public static void setAppContext(Context context) {
		appContext = context;
		if (appContext != null) appId = appContext.getPackageName();
		else appId = ""; 
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}
	
	public static void setAppKey(String key) {
		if (key == null) appKey = "";
		else appKey = key;
	}
	
	public static void setServerAddress(String protocol, String ipAddress, int port) {
		if (protocol == null || protocol.length() == 0 || ipAddress == null || ipAddress.length() == 0) return;
		MapConfig.resetServiceBaseURL(protocol, ipAddress, port);
	}
	
	/**
	 * Values outside 0 to 100 are dropped and the previous limit stays.
	 */
	public static void setLoadTileThread(int max) {
		if (max < 0 || max > 100) return;
		MapConfig.MAPTILE_THREAD_MAX = max;
	}
	
	/**
	 * Accepts 0 to 1000 tiles; any other value is dropped and the previous size stays.
	 */
	public static void setMemoryTileMax(int num) {
		if (num < 0 || num > 1000) return;
		MapConfig.Cache.MAX_CACHE_SIZE = num;
		
	}
	public static int getMemoryTileMax() {
		return MapConfig.Cache.MAX_CACHE_SIZE;
	}
	
	public static void enableUsingImageBackground(boolean enabled) {
		MapConfig.USING_BACKGROUND_IMAGE = enabled;
	}
	public static void enableSupportMultiScreen(boolean supported) {
		MapConfig.SUPPORT_MULTIPLE_SCREEN = supported;
	}
	
	public static void enableDebugMode(boolean enabled) {
		MapConfig.DEBUG_MODE = enabled;
	}
	
	public static void changeSRS(int srsID) {
		MapConfig.changeSRS(srsID);
	}
	
	public AppInfo() {
	}
}
