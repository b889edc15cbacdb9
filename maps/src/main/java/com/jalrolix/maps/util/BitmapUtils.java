package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {
	
	// Default marker, defined in resource
	public static Bitmap defaultMarker() {
		return fromAsset("vtmap_ic_marker_default");
	}

	public static Bitmap fromResource(int resID) {
		return BitmapFactory.decodeResource(AppInfo.getAppContext().getResources(), resID, null);
	}
	
	/**
	 * Looks the name up as a drawable in the app package, not in the assets folder.
	 */
	public static Bitmap fromAsset(String resourceName) {
		int resID = AppInfo.getDrawableResourceID(resourceName);
		return BitmapFactory.decodeResource(AppInfo.getAppContext().getResources(), resID, null);
	}

	public static Bitmap fromFile(String fileName) {
		FileInputStream in = null;
		try {
			in = AppInfo.getAppContext().openFileInput(fileName);
			// openFileInput reads the app's private files directory and throws when the file is
			// missing.
			if (in == null) {
				return null;
			}
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {

			// A missing file gives null. A failed decode also gives null from decodeStream.
			return null;
		} finally {
			// The stream is closed on every path. A failure to close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Lấy ảnh từ đường dẫn File
	 * @param absolutePath là đường dẫn xác định cụ thể đến vị trí của ảnh
	 * @return đối tượng ảnh từ Bitmap
	 */
	public static Bitmap fromPath(String absolutePath) {
		// Null or empty input returns null without touching the file system.
		if (absolutePath == null || absolutePath.length() == 0) {
			return null;
		}
		
		return BitmapFactory.decodeFile(absolutePath);
	}


	public BitmapUtils() {

	}
}
