package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Environment;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Lop quan ly tai va luu tru cac mau ban do dang luoi (tile map) so
 * 
 * 
 */
public class MapTileManager {

	/** Tac vu xoa de quy cac tep trong thu muc cache */
	private class CacheCleanTask extends AsyncTask<File, Void, Void> {
		@Override
		protected Void doInBackground(File... files) {
			try {
				walkDir(files[0]);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return null;
		}

		/**
		 * Only files are deleted. Directories are walked but kept. If list() returns null, the
		 * exception is caught in doInBackground.
		 */
		private synchronized void walkDir(File dir) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					walkDir(new File(dir, children[i]));
				}
				return;
			}
			dir.delete();
		}
	}

	/** Quan ly viec luu tru cac tep tile tren dia cung */
	private DiskCacheManager diskCacheManager = null;
	/** Hinh nen khi khong tai duoc mau ban do */
	private Bitmap bmMapBackground = null;
	
	/** Doi tuong bieu dien ban do */
	private MapView mMapView = null;

	/** Cac tham chieu tai tap tin */
	private TileThreadManager mTileThreadManager = null;
	/** Danh sach cac mau ban do can tai */
	private Stack<TileCacheInfo> mStackTiles = null;
	/** Danh sach luu tru trong cache theo bo nho */
	private Map<String, Bitmap> mCache = null;

	public MapTileManager(final MapView mapView) {
		mMapView = mapView;
		init();
	}

	/** Khoi dat cac gia tri khi dung lop */
	private void init() {
		mStackTiles = new Stack<TileCacheInfo>();
		// The third argument true puts the map in access order, so each get moves the entry to the
		// end and the eldest entry is the least recently used. The map is wrapped as synchronized
		// because loader threads put while callers get.
		mCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(MapConfig.Cache.MAX_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 6181405213515184955L;
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// Eviction happens after a put pushes the size over the limit. With a limit of
				// 100, the 101st put drops one entry. The evicted bitmap is recycled, so a bitmap
				// returned earlier by loadTile must not be drawn after it leaves the cache.
				boolean isRemoved = size() > MapConfig.Cache.MAX_CACHE_SIZE;

				// Don't forget to recycle those bitmaps
				if (isRemoved && eldest != null) {
					Bitmap bm = eldest.getValue();
					if(bm != null) {
						bm.recycle();
						if(MapConfig.DEBUG_MODE) {
							AppInfo.logE("Remove one tile from Memory ("+eldest.getKey()+")");
						}
					}
					eldest.setValue(null);
				}

				return isRemoved;
			}
		});

		// Tai mau ban do khi khong tai duoc dia hinh
		int idMapBackground = AppInfo.getDrawableResourceID("vtmap_ic_bg_nomap");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		options.inDither = false;
		options.inPurgeable = true;
		// AppInfo.setAppContext must have been called before this constructor. inSampleSize 4
		// decodes the background at a quarter of its width and height.
		bmMapBackground = BitmapFactory.decodeResource(AppInfo.getAppContext().getResources(), idMapBackground, options);
		
		diskCacheManager = new DiskCacheManager();
	}

	/**
	 * Tra ve thu muc va luu cache
	 */
	public final File getRootCache() {
		if(diskCacheManager == null) return null;
		
		return diskCacheManager.getRootCache();
	}
	
	/** Xoa cac mau tile dang cho doc ve trong bo nho */
	public void clearTiles() {
		mStackTiles.clear();
	}
	
	/** Dung giai phong cac tham chieu */
	public void destroy() {
		if(mTileThreadManager != null)
		{
			mTileThreadManager.stopProcess();
			mTileThreadManager = null;
		}
		
		if(mStackTiles != null)
		{
			mStackTiles.clear();
			mStackTiles = null;
		}
		
		if(mCache != null) {
			// Loader threads may still put tiles, so the walk holds the synchronized map's lock.
			synchronized (mCache) {
				Collection<Bitmap> bmCollections = mCache.values();
				if(bmCollections != null) {
					Iterator<Bitmap> itr = bmCollections.iterator(); 
					while(itr.hasNext()) {
						Bitmap bm = itr.next();
						if(bm != null) bm.recycle();
					}
					bmCollections.clear();
				}
				mCache.clear();
			}
			mCache = null;
		}

		if(bmMapBackground != null) {
			bmMapBackground.recycle();
			bmMapBackground = null;
		}
		
		if(diskCacheManager != null) {
			diskCacheManager.destroy();
			diskCacheManager = null;
		}
		
		mMapView = null;
	}

	/**
	 * Tai mau ban do dang luoi (map tile) khong lay anh nen khi
	 * 
	 * @param tile mau ban do can tai
	 * @param onlyFromMemory true: chi tai khi anh da co trong bo nho
	 * @return da dang luoi (map tile) hop le hop le hoac null
	 */
	public Bitmap loadTileNoBackground(MapTile tile, boolean onlyFromMemory) {
		// Only a memory hit is returned. On a miss the load is queued and null comes back, and the
		// bitmap shows up in a later call after the map event. Each miss queues a request, even
		// when the same tile is already queued.
		if (tile == null)
			return null;

		boolean debugMode = MapConfig.DEBUG_MODE;
		
		// Tai tu bo nho
		Bitmap bmp = getTileFromMemory(tile.getUrl());
		
		// Tai xuong mau ban do
		if (bmp == null && !onlyFromMemory) {
			// A null file means there is no cache directory. The tile is then fetched from the
			// network and not stored on disk.
			File cache = diskCacheManager.createCacheFile(tile);
			if (cache != null) {
				if (cache.exists()) {
					// Tai tu dia cung
					downloadTile(tile, cache, true);
				} 
				else {
					// Tai tu mang
					downloadTile(tile, cache, false);
				}
			} 
			else {
				 // Tai tu mang
				downloadTile(tile, null, false);
			}
		}

		
		// Tra ve bitmap
		return bmp;
	}
	
	/**
	 * Tai mau ban do dang luoi (map tile)
	 * 
	 * @param tile mau ban do can tai
	 * @param onlyFromMemory true: chi tai khi anh da co trong bo nho
	 * @return da dang luoi (map tile) hop le hop le hoac null
	 */
	public Bitmap loadTile(MapTile tile, boolean onlyFromMemory) {
		if (tile == null)
			return null;

		Bitmap bmp = loadTileNoBackground(tile, onlyFromMemory);
		
		// The background bitmap is shared by every caller and is recycled only in destroy.
		if(bmp == null && MapConfig.USING_BACKGROUND_IMAGE) {
			// Neu khong co thi su dung anh nen mac dinh
			bmp = bmMapBackground;
		}
		
		// Tra ve bitmap
		return bmp;
	}

	/**
	 * Tra ve anh the mackground de hien thi map nhu la the, qtinh tai khi khoi tao
	 * 
	 * @return anh the background
	 */
	public Bitmap getBackgroundBitmap() {
		return bmMapBackground;
	}

	/** Tai tap tin the tu bo nho */
	private Bitmap getTileFromMemory(String key) {
		return mCache.get(key);
	}

	/**
	 * Web Call - Tai tap tin ve bang cach GET
	 * 
	 * @param tile du lieu mau ban do
	 * @param saveFile tap tin su dung cho ghi du lieu ve
	 */
	private void downloadTile(MapTile tile, File saveFile, boolean fromDisk) {
		if (tile == null)
			return;
		
		// Tao tham chieu de tai tep
		mStackTiles.push(new TileCacheInfo(tile, saveFile, fromDisk));
		
		// Danh thuc tien trinh tai tep main-le
		wakeupLoadTileThread();
	}

	/** Danh thuc tien trinh tai tai tap tin */
	private synchronized void wakeupLoadTileThread() {
		// Kiem tra xem tien tinh tai tep co dang chay
		if (mTileThreadManager != null && mTileThreadManager.isBusy()) {
			return;
		}

		// Chay tien trinh tai tep len
		mTileThreadManager = new TileThreadManager();
		mTileThreadManager.setPriority(Thread.MIN_PRIORITY);
		mTileThreadManager.start();
	}

	/** Kich hoat khi hoan tat tai mau ban do */
	private void onMapTileLoadCompleted(TileCacheInfo tileInfo, Bitmap bmp) {
		// MAP_TILE_INVIEW_LOADED means the tile lies in the current view, MAP_TILE_OUTVIEW_LOADED
		// that it lies outside. Nothing
		// is sent when decoding failed. This runs on the loader thread, so the event goes through
		// the map's handler.
		if (bmp != null && mMapView != null) {
			// Map kich hoat su kien
			Projection proj = mMapView.getProjection();
			if(proj == null) return; 
			
			// 1: tile nam trong vung nhin, 2: tile nam ngoai vung nhin
			if(proj.getOriginalViewBoundary().intersects(tileInfo.tile.getTileBoundary())) {
				mMapView.getMapEventHandler().sendEmptyMessage(MapConfig.MapMessage.MAP_TILE_INVIEW_LOADED);
			}
			else {
				mMapView.getMapEventHandler().sendEmptyMessage(MapConfig.MapMessage.MAP_TILE_OUTVIEW_LOADED);
			}
		}
	}

	/**
	 * Lop quan ly luu tru cac tep tile trong bo nho o cung
	 */
	private class DiskCacheManager {

		private File cacheRootPath = null;
		private long maxCacheSize = 0;
		private long currentCacheSize = 0;

		protected DiskCacheManager() {

			// Thiet lap thu muc luu cache, chua lai 10MB dung luong trong
			long availableDiskSize = 0l;
			if (MapUtils.externalMemoryAvailable()) {
				availableDiskSize = MapUtils.getAvailableExternalMemorySize();
				availableDiskSize -= MapConfig.Cache.MIN_FREE_SIZE_DISK;
				if (availableDiskSize > 0) {
					cacheRootPath = this.getCacheRootPath(MapConfig.Cache.TYPE_CACHE_EXTERNAL);
				}
			}
			if (cacheRootPath == null) {
				availableDiskSize = MapUtils.getAvailableInternalMemorySize();
				availableDiskSize -= MapConfig.Cache.MIN_FREE_SIZE_DISK;
				if (availableDiskSize > 0) {
					cacheRootPath = this.getCacheRootPath(MapConfig.Cache.TYPE_CACHE_INTERNAL);
				}
			}

			// Kich thuoc cache toi da la
			if (cacheRootPath != null) {
				// Kich thuoc toi da (20MB)
				maxCacheSize = MapConfig.Cache.MAX_SIZE_IMAGE_CACHE;
				// The stored size comes from the info file and is 0 when that file is missing. The
				// limit becomes the smaller of 20 MB and current plus available. For example, 3 MB
				// used and 5 MB available gives 8 MB.
				currentCacheSize = this.getCurrentCacheSize(cacheRootPath);
				if (maxCacheSize > (currentCacheSize + availableDiskSize)) {
					maxCacheSize = currentCacheSize + availableDiskSize;
				}

				// Can tao kich thuoc cache
				if (currentCacheSize >= maxCacheSize) {
					this.removeOldestCache();
				}
			}
		}

		private void destroy () {
			// The current size is written back so the next DiskCacheManager can read it.
			if(cacheRootPath != null)
				this.saveCurrentCacheSize(cacheRootPath, currentCacheSize);
			
			cacheRootPath = null;
			maxCacheSize = 0;
			currentCacheSize = 0;
		}
		
		/**
		 * Tao tap tin cache
		 * 
		 * @param tile du lieu mau ban do
		 * @return tap tin , co the null
		 */
		public File createCacheFile(MapTile tile) {
			File cache = null;
			if (cacheRootPath != null) {
				try {
					cache = MapUtils.buildTileCacheImagePath(cacheRootPath, tile);
				} catch (Exception e) {
					cache = null; // Khong lap tap tin duoc
					if(MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
				}
			}
			return cache;
		}

		/** Ghi cache vao tap tin */
		public void saveCache(File cacheFile, byte[] data) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(cacheFile);
				out.write(data);
				out.flush();
				out.close();
				out = null;
				currentCacheSize += data.length;
				if(MapConfig.DEBUG_MODE) {
					AppInfo.logE("Save tile to disk sucessfully ("+cacheFile.getPath()+")");
				}
			} 
			catch (Exception e) {
				if(MapConfig.DEBUG_MODE) {
					AppInfo.logE("Unable to save tile to disk ("+ (cacheFile != null ? cacheFile.getPath() : "null") + ")");
				}
				if(MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
			}
			finally {
				// On a failed write the stream is still open here.
				if (out != null) {
					try { out.close(); } catch (IOException e) { }
				}
			}
		}
		


		/**
		 * Tra ve duong dan thu muc cache luu trong the nho SDcard hoac noi bo
		 * 
		 * @param typeCache loai thu muc cache
		 * @return thu muc cache hoac {@code null} neu loi
		 */
		private File getCacheRootPath(int typeCache) {
			File folderRoot = null;
			try {
				String rootCachePath = null;
				if (typeCache == MapConfig.Cache.TYPE_CACHE_EXTERNAL) {
					// The external path uses the map package name, not the host application's
					// package.
					rootCachePath = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data" + File.separator + AppInfo.getMapPackageName() + File.separator + "cache";
				}
				else if (typeCache == MapConfig.Cache.TYPE_CACHE_INTERNAL) {
					rootCachePath = AppInfo.getAppContext().getCacheDir().toString();
				}
				else {
					return null;
				}
				if (rootCachePath != null)
					folderRoot = new File(rootCachePath);
			} catch (Exception e) {
				AppInfo.logE("Unable to create cache at external SD Card");
				if(MapConfig.ENABLE_MAP_LOG) AppInfo.logE(e);
			}
			return folderRoot;
		}

		/** Tra ve kich thuoc cache da luu trong Cache */
		private long getCurrentCacheSize(File cacheRootPath) {
			if(cacheRootPath == null) return 0;
			
			long currentCacheSize = 0L;
			String fileName = cacheRootPath.getAbsolutePath() + File.separator + MapConfig.Cache.CACHE_FILE_INFO;
			try {
				FileReader fileReader = new FileReader(fileName);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line = bufferedReader.readLine();
				if (line != null) {
					currentCacheSize = Long.parseLong(line);
				}
				bufferedReader.close();
				fileReader.close();
			} catch (FileNotFoundException ex) {
				AppInfo.logE("Unable to open file '" + fileName + "'");
			} catch (IOException ex) {
				AppInfo.logE("Error reading file '" + fileName + "'");
			}
			return currentCacheSize;
		}

		/**
		 * Luu kich thuoc cache da luu trong Cache
		 * 
		 * @param cacheRootPath dia chi cua thu muc chua cache
		 * @param currentCacheSize kich thuoc hien hanh cua cache
		 * @return luon tra ve false
		 */
		private boolean saveCurrentCacheSize(File cacheRootPath, long currentCacheSize) {
			if(cacheRootPath == null) return false;
			
			boolean ret = false;
			String fileName = cacheRootPath.getAbsolutePath() + File.separator + MapConfig.Cache.CACHE_FILE_INFO;
			try {
				FileWriter fileWriter = new FileWriter(fileName);
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(currentCacheSize+"");
				bufferedWriter.close();
				fileWriter.close();
			} catch (IOException ex) {
				AppInfo.logE("Error writing to file '" + fileName + "'");
			}
			return ret;
		}

		public void removeOldestCache() {

		}
		
		/**
		 * Tra ve duong dan thu muc cache
		 */
		public final File getRootCache() {
			return cacheRootPath;
		}
		
		
		
	}

	/**
	 * A null cache means the downloaded tile is not written to disk. fromDisk is fixed when the
	 * request is queued.
	 */
	protected class TileCacheInfo {
		public MapTile tile = null;
		public File cache = null;
		public boolean fromDisk = false;
		
		public TileCacheInfo(MapTile tile, File cache, boolean fromDisk) {
			this.tile = tile;
			this.cache = cache;
			this.fromDisk = fromDisk;
		}
	}

	/** Cac tien trinh bon trong tai tep ve */
	private LoadTileThread[] mThreadLoadTiles = null;
	
	/**
	 * Tien trinh thuc hien tai tap tin
	 */
	private class TileThreadManager extends Thread {
		private boolean isWorking = true;
		private boolean isStoped = false;

		public TileThreadManager() {
			// Tao cac tien trinh tai tep truoc
			if (mThreadLoadTiles == null) {
				// The array is created only once and kept on the outer object, so its length is
				// fixed by MAPTILE_THREAD_MAX at that moment. With length 0 no slot is ever free,
				// and the loop keeps sleeping while tiles are queued.
				mThreadLoadTiles = new LoadTileThread[MapConfig.MAPTILE_THREAD_MAX];
				for (int i = 0; i < mThreadLoadTiles.length; i++) {
					mThreadLoadTiles[i] = null;
				}
			}
			isWorking = true;
			isStoped = false;
		}
		
		/** Kiem tra trang thai dang bi ban ro */
		public boolean isBusy() {
			return isWorking;
		}

		/** Dung tien trinh */
		public void stopProcess() {
			isStoped = true;
		}
		
		@Override
		public void run() {
			process();
		}

		/**
		 * Tien trinh tai tap tin ve thuc hien
		 */
		public synchronized void process() 
		{
			// After destroy the stack is null, so the thread ends at once.
			if (mThreadLoadTiles == null || mStackTiles == null) {
				isWorking = false;
				return;
			}
	
			// Thuc hien tai tap tin
			while (!isStoped && !mStackTiles.isEmpty()) {
				// Tim tien trinh con trong
				int idxFreeTask = -1;
				for (int i = 0; i < mThreadLoadTiles.length; i++) {
					// A slot is free if it was never used or its thread has finished. A finished
					// thread is replaced by a new one.
					if (mThreadLoadTiles[i] == null || (mThreadLoadTiles[i] != null && !mThreadLoadTiles[i].isBusy())) {
						idxFreeTask = i;
						break;
					}
				}
	
				// Seach free thread
				if (idxFreeTask >= 0) {
					TileCacheInfo tileInfo = null;
					try {
						// isEmpty and pop are separate calls, and clearTiles may empty the stack
						// in between, so an empty stack is tolerated.
						tileInfo = mStackTiles.pop();
					} 
					catch (EmptyStackException ex) {
						tileInfo = null;
					}
					
					// Kiem tra neu dung tien trinh
					if (tileInfo !=  null) {
						mThreadLoadTiles[idxFreeTask] = new LoadTileThread(tileInfo);
						mThreadLoadTiles[idxFreeTask].start();
					}
				}
				else {
					try {
						// All slots are busy, so the thread polls again after 100 ms. An interrupt
						// ends the loop.
						sleep(100);
					} catch (Exception e) {
						AppInfo.logE("Unable to sleep to wait. This thread stopped.");
						if(MapConfig.ENABLE_MAP_LOG) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			// Clearing this lets the next downloadTile start a fresh manager thread. A tile pushed
			// after the loop saw an empty stack found this thread busy, so it starts one here.
			isWorking = false;
			if (!isStoped && !mStackTiles.isEmpty())
				wakeupLoadTileThread();
		}
	}

	/**
	 * Dia chi va cong proxy dung khi tai tile tu mang
	 */
	String proxyAddress;
	int proxyPort;

	/**
	 * Tien trinh tai tap tin ve
	 */
	private class LoadTileThread extends Thread {

		private TileCacheInfo tileInfo = null;

		private boolean isWorking = true;

		public LoadTileThread(TileCacheInfo tileInfo) {
			this.tileInfo = tileInfo;
			isWorking = true;
		}

		public boolean isBusy() {
			return isWorking;
		}

		@Override
		public void run() {
		
			Bitmap bmp = null;
			if (tileInfo.fromDisk) {
				// Tai giu lieu tu dia cung
				String url = tileInfo.tile.getUrl();
				File cacheFile = tileInfo.cache;
				try {

					BitmapFactory.Options resample = new BitmapFactory.Options();
					resample.inPurgeable = true;
					resample.inJustDecodeBounds = false;
					// The sample size is computed from the file so the decoded tile is close to
					// 256x256.
					resample.inSampleSize = MapUtils.computeSampleSizeFromFile(cacheFile.getAbsoluteFile(), MapConfig.TileInfo.TILE_SIZE, MapConfig.TileInfo.TILE_SIZE);
					
					bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), resample);
					// decodeFile may return null, and that null is cached. A later lookup then
					// misses again and queues another load.
					mCache.put(url, bmp);
					
					if(MapConfig.DEBUG_MODE) {
						AppInfo.logE("Load tile from disk sucessfully ("+cacheFile.getPath()+")");
					}
				} 
				catch(OutOfMemoryError e) {
					AppInfo.logE("Memory is too low. The application auto free memory...");
					if(MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
					bmp = null;
					// After an out-of-memory error bmp stays null, so no map event is sent for
					// this tile.
					System.gc();
				}
				catch (Exception e) {
					if(MapConfig.DEBUG_MODE) {
						AppInfo.logE("Load tile from disk error ("+ (cacheFile != null ? cacheFile.getPath() : "null") + ")");
					}
				} 
			} 
			else {
				// Tai tu mang
				String url = tileInfo.tile.getUrl();
				File cacheFile = tileInfo.cache;
				HttpURLConnection connection = null;
			
				try {
					// Khoi tao ban tin yeu cau. Kiem tra xem ket noi su dung mang qua proxy hay khong
					if(AppInfo.VERSION_CURRENT >= AppInfo.VERSION_4) {
						proxyAddress = System.getProperty("http.proxyHost");
						String portStr = System.getProperty("http.proxyPort");
						proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
					}
					else {
						proxyAddress = Proxy.getHost(AppInfo.getAppContext());
						proxyPort = Proxy.getPort(AppInfo.getAppContext());
					}
					java.net.Proxy proxy;
					URLConnection urlConn = null;
					if (proxyAddress != null && !proxyAddress.equals("")) {
						proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort));
						urlConn = new URL(url).openConnection(proxy);
					}
					else {
						urlConn = new URL(url).openConnection(java.net.Proxy.NO_PROXY);
					}
					
					// Thuc hien ket noi va nhan du lieu tu mang
					connection = (HttpURLConnection) urlConn;
					// The Referer is built from AppInfo.getAppId(), which is set by setAppContext
					// or setAppIdAndKey.
					connection.setRequestProperty("Referer", "http://" + AppInfo.getAppId());
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// Nhan mang
						InputStream is = connection.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is, 8192);
						// The whole body is kept in memory so the same bytes can be both decoded
						// and written to the disk cache.
						ByteArrayOutputStream baos = new ByteArrayOutputStream(MapConfig.BUFFER_READER_SIZE);
						byte[] buffer = new byte[MapConfig.BUFFER_READER_SIZE];
						int read = 0;
						while ((read = bis.read(buffer)) != -1) {
							baos.write(buffer, 0, read);
						}
						baos.flush();
						baos.close();
						bis.close();
						is.close();
						byte[] raw = baos.toByteArray();
						
						baos = null;
						bis = null;
						is = null;
						
						// Giai ma mo cua file nhi phan
						try {
							BitmapFactory.Options resample = new BitmapFactory.Options();
							resample.inPurgeable = true;
							resample.inJustDecodeBounds = false;
							resample.inSampleSize = MapUtils.computeSampleSizeFromArray(raw, MapConfig.TileInfo.TILE_SIZE, MapConfig.TileInfo.TILE_SIZE);
							bmp = BitmapFactory.decodeByteArray(raw, 0, raw.length, resample);
							mCache.put(url, bmp);
							
							if(MapConfig.DEBUG_MODE) {
								AppInfo.logE("Load tile from network sucessfully ("+url+")");
							}
						} 
						catch(OutOfMemoryError e) {
							if(MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
							bmp = null;
							System.gc();
						}
						catch(Exception e) {
							if(MapConfig.DEBUG_MODE) {
								AppInfo.logE("Load tile from network return error code "+ responseCode +" ("+url+")");
							}
							else {
								AppInfo.logE("Load tile from network return error code "+ responseCode);
							}
						}
						
						// phan tich data va luu cache vao the nho
						if(cacheFile != null && raw.length != 0) 
						{
							diskCacheManager.saveCache(cacheFile, raw);
						}
						
						raw = null;
					}
					else {
						if(MapConfig.DEBUG_MODE) {
							AppInfo.logE("Load tile from network return error code "+ responseCode +" ("+url+")");
						}
						// Ghi log loi
						if(MapConfig.ENABLE_MAP_LOG) {
							String error = "Download tile error: statusCode=" + responseCode;
							error += ", message=" + "'" + MapUtils.getMessageFromResponseErrorStream(connection .getErrorStream()) + ")";
							AppInfo.logE(error);
						}
					}
				} 
				catch (Exception e) {
					if(MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
				}
				finally {
					// Also after a failed read, the connection and its streams are released.
					if (connection != null) connection.disconnect();
				}
			}
			
			// Thuc hien buoc tiep theo
			isWorking = false;
			
			// Kich hoat qua trinh hoan thanh giu lieu
			onMapTileLoadCompleted(tileInfo, bmp);
		}
	}

}
