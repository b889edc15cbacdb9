/*
 * Deletes cached map tiles under the cache root reported by the MapView's tile manager, either the
 * whole tree or only the part inside a lat/lng boundary over a range of zoom levels. Tiles sit in
 * maptype/LEVEL_n/row_col folders, each covering 200 x 200 tiles, and each file is named by the
 * MD5 of its tile URL. Folders wholly inside the boundary are removed whole, while folders on its
 * edge lose only the tiles in the overlap.
 */
package com.jalrolix.maps.util;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;

import java.io.File;
import java.util.List;

public class CacheUtils {
	/**
	 * Children go first because File.delete fails on a non-empty directory; a failed child is
	 * logged, and the parent's own delete then returns false.
	 */
	private static boolean deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File f = new File(dir, children[i]);
				boolean success = deleteDirectory(f);
				if (!success) {
					AppInfo.logE("Unable to delete folder '" + f.getAbsolutePath());
				}
			}
		}

		return dir.delete();
	}

	private static boolean deleteFilesInFolder(File folder, List<MapTile> grids) {
		// A folder that was never cached has nothing to delete; a file in its place is a failure.
		if (!folder.isDirectory()) {
			return !folder.exists();
		}

		if (grids == null || grids.size() == 0) {
			return true;
		}

		// Only a thrown exception sets this to false; the return value of delete itself is not
		// consulted.
		boolean successAll = true;
		for (MapTile tile : grids) {
			try {
				File file = new File(folder, MapUtils.md5(tile.getUrl()));
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				successAll = false;
			}
		}

		return successAll;
	}

	/**
	 * Returns null when the view or its tile manager is missing, which makes both public methods
	 * return false.
	 */
	private static final File getCacheRoot(MapView mapView) {
		File fCacheRoot = null;

		if (mapView != null) {
			MapTileManager mapTileManager = mapView._getMapTileManager();
			if (mapTileManager != null) {
				fCacheRoot = mapTileManager.getRootCache();
			}
		}

		return fCacheRoot;
	}

	public static boolean deleteAllCache(MapView mapView) {
		File fRootCache = getCacheRoot(mapView);
		if (fRootCache == null) {
			return false;
		}
		return deleteDirectory(fRootCache);
	}

	public static boolean deleteCache(MapView mapView, String mapTypeName, LatLngBounds boundary, int startZoom,
			int stopZoom) {

		File cacheRootPath = getCacheRoot(mapView);
		if (cacheRootPath == null) {
			return false;
		}

		boolean isSuccess = true;
		// Both zoom bounds are inclusive and each level indexes MapConfig.RESOLUTIONS; startZoom
		// above stopZoom runs no level and returns true.
		for (int level = startZoom; level <= stopZoom; ++level) {
			// Tile size (resolution)
			double tileSize = MapConfig.TileInfo.TILE_SIZE * MapConfig.RESOLUTIONS[level];
			// Bounding size
			double boxSize = 200.0 * tileSize;

			// Paths
			int startRow = (int) Math.floor(boundary.getSouthWest().getLatitude() / boxSize);
			// Each folder covers 200 x 200 tiles. Example: resolution 1.0 gives tileSize 256 and
			// boxSize 51200, so latitude 100000 falls in row 1. Indices round down, as in
			// MapUtils.buildTileCacheImagePath, so latitude -100 falls in row -1.
			int startCol = (int) Math.floor(boundary.getSouthWest().getLongitude() / boxSize);
			int endRow = (int) Math.floor(boundary.getNorthEast().getLatitude() / boxSize);
			int endCol = (int) Math.floor(boundary.getNorthEast().getLongitude() / boxSize);

			String strRow = null;
			String strCol = null;
			// Folder names carry the sign as a prefix: row -2 becomes N2, row 3 becomes P3 and row
			// 0 becomes P0.
			for (int row = startRow; row <= endRow; ++row) {
				if (row < 0) {
					strRow = "N" + Math.abs(row);
				} else {
					strRow = "P" + row;
				}

				for (int col = startCol; col <= endCol; ++col) {
					if (col < 0) {
						strCol = "N" + Math.abs(col);
					} else {
						strCol = "P" + col;
					}

					// Path to folder (maptype/level_#/x_y)
					File fileDir = new File(cacheRootPath.getAbsolutePath() + File.separator + mapTypeName
							+ File.separator + "LEVEL_" + level + File.separator + strRow + "_" + strCol);

					boolean delFolder = true;
					// A folder in the outer rows or columns may be only partly covered by the
					// boundary, so its tiles are filtered; every other folder lies wholly inside.
					if ((row == startRow || row == endRow) || (col == startCol || col == endCol)) {
						// bounding box
						LatLng sw = new LatLng(row * boxSize, col * boxSize);
						LatLng ne = new LatLng((row + 1) * boxSize, (col + 1) * boxSize);

						// Clips the folder's box to the boundary. Example: with boxSize 51200, row
						// 1 spans 51200 to 102400, so a boundary bottom of 60000 gives boundBottom
						// 60000.
						double boundBottom = Math.max(sw.getLatitude(), boundary.getSouthWest().getLatitude());
						double boundLeft = Math.max(sw.getLongitude(), boundary.getSouthWest().getLongitude());
						double boundTop = Math.min(ne.getLatitude(), boundary.getNorthEast().getLatitude());
						double boundRight = Math.min(ne.getLongitude(), boundary.getNorthEast().getLongitude());

						int mapType = MapConfig.getMapTypeFromName(mapTypeName);
						// The tile grid is laid out in the map's SRS, the boundary in degrees.
						LatLng gridSw = new LatLng(boundBottom, boundLeft).transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);
						LatLng gridNe = new LatLng(boundTop, boundRight).transform(MapConfig.SRSType.SRS_4326, MapConfig.MAP_SRS_ID);
						List<MapTile> grids = MapUtils.calculateTileGrid(mapType, level, gridSw.getLongitude(), gridNe.getLongitude(),
								gridNe.getLatitude(), gridSw.getLatitude(), 1.0F);

						delFolder = deleteFilesInFolder(fileDir, grids);
					} else {
						// A folder that was never created counts as deleted.
						delFolder = !fileDir.exists() || deleteDirectory(fileDir);
					}

					// One failure makes the result false, but the remaining folders and levels are
					// still processed.
					if (!delFolder) {
						isSuccess = false;
					}
				}
			}
		}

		return isSuccess;
	}
}
