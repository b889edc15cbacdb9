package com.jalrolix.maps.util;

import android.content.Context;
import android.util.Log;

/**
 * Lop lay thong tin ve ung dung
 * 
 */
public class AppInfo {

	/** context chua Activity chay ung dung */
	private static Context appContext = null;

	/** Ten package */
	private static String appId = null;
	/** Key xac thuc ung dung */
	private static String appKey = null;
	
	/** Thong so man hinh khi khoi tao co kich thuoc vat ly */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float screenDensity = 1.0f;

	/** Kiem tra phien ban cua API dang dung */
	public static int VERSION_CURRENT = android.os.Build.VERSION.SDK_INT;
	/** Phien ban API */
	public static int VERSION_4 = android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	
	/** Tra ve ten package cua ban do */
	public static String getMapPackageName() {
		return "com.jalrolix.maps";
	}

	/**
	 * Tra ve ti le giua kich thuoc that va kich thuoc diemj anhr
	 */
	public static float getMapScreenScale() {		
		// The density applies only when multi-screen support is on. Otherwise the map scale stays
		// 1.0, so density 2.0 with the flag off still gives 1.0.
		if(MapConfig.SUPPORT_MULTIPLE_SCREEN) 
			return screenDensity;
		return 1.0f;
	}

	/**
	 * Tra ve ti le giua kich thuoc that va kich thuoc diemj anhr
	 */
	public static float getScreenScale() {		
		return screenDensity;
	}
	
	/** Tinh lai kich thuoc con so theo kich thuoc man hinh */
	public static int getSizeDependScreenScale(int size) {
		// The product is truncated toward zero. Size 15 at density 1.5 gives 22, not 23. Density
		// stays 1.0 until screenDensity is set.
		return (int) (size * getScreenScale());
	}

	/**
	 * Tra ve ID cua resource drawable co ten cho truoc
	 * 
	 * @param resName ten cua resource
	 */
	public static int getDrawableResourceID(String resName) {
		// setAppContext must first be called with a non-null context. The result is 0 when no
		// drawable has this name.
		return appContext.getResources().getIdentifier(resName, "drawable", appContext.getPackageName());
	}

	/**
	 * Tra ve ID cua resource styleable co ten cho truoc
	 * 
	 * @param resName ten cua resource
	 */
	public static int getStyleableResourceID(String resName) {
		return appContext.getResources().getIdentifier(resName, "styleable", appContext.getPackageName());
	}
	
	/**
	 * Tra ve ve value cua resource co ten cho truoc.
	 * 
	 * @param resName ten cua resource
	 * @param defaultValue gia tri mac dinh tra ve khi khong co gia tri tuong ung trong resource
	 */
	public static String getStringFromResource(String resName, String defaultValue) {
		String value = defaultValue;
		try {
	        // getIdentifier returns 0 for an unknown name, and getString(0) then throws. That
	        // exception is caught below, as is a null context, so defaultValue is returned.
	        int resId = appContext.getResources().getIdentifier(resName, "string", appContext.getPackageName());
	        value = appContext.getString(resId);
		}
		catch(Exception ex) {
			logW("Resource '"+resName+"' not found. Default value is used.");
			value = defaultValue;
		}
		return value;
	}

	/** Hien thi thong bao loi */
	public static void logE(Object e) {
		// A null argument is logged as the text "null" instead of calling toString on it.
		Log.e("VTMap", e == null ? "null" : e.toString());
	}

	/** Hien thi thong bao canh bao */
	public static void logW(Object w) {
		Log.w("VTMap", w == null ? "null" : w.toString());
	}

	/** Tra ve context chua Activity chay ung dung */
	public static Context getAppContext() {
		return appContext;
	}
	
	/** Thiet lap context chua Activity chay ung dung */
	public static void setAppContext(Context context) {
		// Calling this after setAppIdAndKey replaces that id with the context's package name. A
		// null context leaves the id empty.
		appContext = context;
		// Thiet lap ten package cua ban do
		if(appContext != null) {
			appId = appContext.getPackageName(); 
		}
		else {
			appId = "";
		}
	}
	
	/** Tra ve ID ung dung */
	public static String getAppId() {
		return appId;
	}

	/** Tra ve khoa ban quyen cua ung dung */
	public static String getAppKey() {
		return appKey;
	}
	
	/** Thiet lap key ban quyen */
	public static void setAppKey(String key) {
		// Null is stored as an empty string here, but setAppIdAndKey stores its arguments as
		// given, null included.
		if(key == null) appKey = "";
		else appKey = key;
	}

	/** Thiet lap key ban quyen */
	public static void setAppIdAndKey(String id, String key) {
		appId = id;
		appKey = key;
	}

	/**
	 * Thiet lap dia chi server ban do
	 */
	public static void setServerAddress(String protocol, String ipAddress, int port) {
		if(protocol == null || protocol.length() == 0) return;
		if(ipAddress == null || ipAddress.length() == 0) return;
		
		MapConfig.resetServiceBaseURL(protocol, ipAddress, port);
	}

	
	/**
	 * Thiet lap so luot load tile cung luc
	 */
	public static void setLoadTileThread(int max) {
		// Values outside 0..100 are ignored. The loader slot array is sized once, on first use, so
		// a change after that has no effect on it.
		if(max < 0 || max > 100) return;
		
		MapConfig.MAPTILE_THREAD_MAX = max;
	}
	
	/**
	 * Thiet lap so luong tile toi da luu trong bo nho khong su dung the
	 */
	public static void setMemoryTileMax(int num) {
		// Values outside 0..1000 are ignored. The memory cache's eviction check reads this limit
		// on every insert, so a new value applies from the next put.
		if(num < 0 || num > 1000) return;
		
		MapConfig.Cache.MAX_CACHE_SIZE = num;
	}
	
	/**
	 * Truy van so luong tile toi da luu trong bo nho khong su dung the
	 */
	public static int getMemoryTileMax() {
		return MapConfig.Cache.MAX_CACHE_SIZE;
	}
	
	/** 
	 * Dat che do su dung anh nen khi khong thay the
	 */
	public static void enableUsingImageBackground(boolean isBackground) {
		MapConfig.USING_BACKGROUND_IMAGE = isBackground;
	}
	
	/** 
	 * Dat che do cho phep ban do chay tren nhieu loai man hinh khac nhau
	 */
	public static void enableSupportMultiScreen(boolean isMultiScreen) {
		MapConfig.SUPPORT_MULTIPLE_SCREEN = isMultiScreen;
	}
	
	/** 
	 * Dat che do debug
	 */
	public static void enableDebugMode(boolean isDebug) {
		MapConfig.DEBUG_MODE = isDebug;
	}
	
	/** 
	 * Dat srid
	 */
	public static void changeSRS(int srs) {
		MapConfig.changeSRS(srs);
	}
}
