/*
 * Loads map tile bitmaps from an in-memory cache, a disk cache or HTTP on worker threads, and
 * tells the MapView when a tile is ready. On a memory miss, loadTile and loadTileNoBackground push
 * a request onto a stack and wake a TileThreadManager. That manager pops requests and hands each
 * one to a free LoadTileThread slot. Each worker decodes the cached file or downloads the tile,
 * puts the bitmap into the URL-keyed memory map, writes the downloaded bytes to disk and posts a
 * message to the view's handler. DiskCacheManager chooses the cache directory and keeps a running
 * byte count that is read at construction and written back by destroy, which should be the last
 * call.
 */
package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public class MapTileManager {
    
    /**
     * Background task that passes only its first File argument to walkDir; any Throwable is
     * printed so the task ends without propagating it.
     */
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
        
        // Deletes every file below the given directory; the directories themselves are kept.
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
    
    private DiskCacheManager diskCacheManager = null;
    
    /**
     * Chooses the cache root and tracks how many bytes it holds; createCacheFile and saveCache
     * serve the loading path, and destroy writes the count back.
     */
    private class DiskCacheManager {
        
        /**
         * Stays null when no storage has room beyond the reserve; createCacheFile then returns
         * null and tiles are downloaded without being saved.
         */
        private File cacheRootPath    = null; 
        private long maxCacheSize     = 0;
        private long currentCacheSize = 0;
        
        protected DiskCacheManager() {
            // External storage is tried first and used only if its free space exceeds
            // MIN_FREE_SIZE_DISK; availableDiskSize keeps the space left above that reserve.
            long availableDiskSize = 0;
            if (MapUtils.externalMemoryAvailable()) {
                availableDiskSize = MapUtils.getAvailableExternalMemorySize();
                availableDiskSize -= MapConfig.Cache.MIN_FREE_SIZE_DISK;
                if (availableDiskSize > 0) cacheRootPath = getCacheRootPath(MapConfig.Cache.TYPE_CACHE_EXTERNAL);
            }
            
            // Falls back to internal storage when external storage is missing or too full;
            // availableDiskSize is recomputed for internal storage.
            if (cacheRootPath == null) {
                availableDiskSize = MapUtils.getAvailableInternalMemorySize();
                availableDiskSize -= MapConfig.Cache.MIN_FREE_SIZE_DISK;
                if (availableDiskSize > 0) cacheRootPath = getCacheRootPath(MapConfig.Cache.TYPE_CACHE_INTERNAL);
            }            
            
            if (cacheRootPath != null) {
                maxCacheSize     = MapConfig.Cache.MAX_SIZE_IMAGE_CACHE;
                currentCacheSize = getCurrentCacheSize(cacheRootPath);
                // The cap cannot exceed the bytes already cached plus the usable free space, e.g.
                // MAX 100 MB, current 20 MB and available 30 MB gives a cap of 50 MB.
                if (maxCacheSize > currentCacheSize + availableDiskSize) {
                    maxCacheSize = currentCacheSize + availableDiskSize;
                }
                if (currentCacheSize >= maxCacheSize) {
                    removeOldestCache();
                }
            }
        }
        
        /**
         * Saving the count lets the next DiskCacheManager read it back through
         * getCurrentCacheSize; clearing cacheRootPath makes later createCacheFile calls return
         * null.
         */
        private void destroy() {
            if (cacheRootPath != null) saveCurrentCacheSize(cacheRootPath, currentCacheSize);
            cacheRootPath = null;
            maxCacheSize = 0;
            currentCacheSize = 0;
        }
        
        /**
         * Returns null when there is no root or when building the path throws; callers read null
         * as "do not cache to disk".
         */
        public File createCacheFile(MapTile tile) {
            File cache = null;
            
            if (cacheRootPath != null) {
                try {
                    cache = MapUtils.buildTileCacheImagePath(cacheRootPath, tile);
                } catch(Exception e) {
                    cache = null;
                    if (MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
                }
            }
            
            return cache;
        }
        
        /**
         * The running size grows by data.length only when write, flush and close all succeed.
         */
        public void saveCache(File cacheFile, byte[] data) {
            
            FileOutputStream file = null;
            try {
                
                file = new FileOutputStream(cacheFile);
                file.write(data);
                file.flush();
                file.close();
                // Nulling the stream keeps the finally block from closing it a second time.
                file = null;
                currentCacheSize += data.length;
            }
            catch (Exception e) {
                AppInfo.logE("Unable to save cache at '" + cacheFile.getPath());
                if (MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
            }
            finally {
                // A write that failed still closes its file.
                if (file != null) try { file.close(); } catch (IOException e) { }
            }
        }
        
        /**
         * External root is <external storage>/Android/data/<map package>/cache, internal root is
         * the app cache directory, and any other type returns null; the directory itself is not
         * created here.
         */
        private File getCacheRootPath(int typeCache) {
            
            File folderRoot = null;
            try {
                
                String rootCachePath = null;
                
                if (typeCache == MapConfig.Cache.TYPE_CACHE_EXTERNAL) {                
                    
                    rootCachePath = new StringBuilder(Environment.getExternalStorageDirectory().toString()).
                                        append(File.separator).
                                        append("Android").
                                        append(File.separator).
                                        append("data").
                                        append(File.separator).
                                        append(AppInfo.getMapPackageName()).
                                        append(File.separator).
                                        append("cache").
                                        toString();
                                        
                } else if (typeCache == MapConfig.Cache.TYPE_CACHE_INTERNAL) {
                    
                    rootCachePath = AppInfo.appContext.getCacheDir().toString();
                    
                } else {
                    
                    return null;
                    
                }
                
                if (rootCachePath != null) folderRoot = new File(rootCachePath);
                
            } catch (Exception e) {
                AppInfo.logE("Unable to create cache at external SD Card");
                if (MapConfig.ENABLE_MAP_LOG) AppInfo.logE(e);
            }            
            
            return folderRoot;
        }
        
        /**
         * Reads the first line of the info file in the root as a long; a missing file, a read
         * error or an empty file leaves the result at 0.
         */
        private long getCurrentCacheSize(File cacheRootPath) {
            
            if (cacheRootPath == null) return 0;
            
            long currentCacheSize = 0;
            
            String fileName = new StringBuilder(cacheRootPath.getAbsolutePath()).
                                  append(File.separator).
                                  append(MapConfig.Cache.CACHE_FILE_INFO).
                                  toString();
            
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
         * Overwrites the info file with the count as decimal text and returns true only if writing
         * and closing succeed.
         */
        private boolean saveCurrentCacheSize(File cacheRootPath, long currentCacheSize) {
            
            if (cacheRootPath == null) return false;
            
            boolean ret = false;

            String fileName = new StringBuilder(cacheRootPath.getAbsolutePath()).
                    append(File.separator).
                    append(MapConfig.Cache.CACHE_FILE_INFO).
                    toString();
            
            try {
                FileWriter  fileWriter  = new FileWriter(fileName);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(Long.valueOf(currentCacheSize).toString());
                bufferedWriter.close();
                fileWriter.close();                
                ret = true;
            } catch (IOException ex) {
                AppInfo.logE("Error writing to file '" + fileName + "'");
            }
            
            return ret;
        }
        
        public void removeOldestCache() {
            
        }
    }

    /**
     * Worker slots shared by every manager; the first TileThreadManager creates the array and
     * later ones reuse it.
     */
    private LoadTileThread[] mThreadLoadTiles = null;
    private TileThreadManager mTileThreadManager = null;

    /**
     * Pending load requests; as a stack, the most recently requested tile is loaded first.
     */
    private Stack<TileCacheInfo> mStackTiles = null;
    /**
     * Tile bitmaps keyed by tile URL, the same key the workers use when they put results.
     */
    private Map<String, Bitmap> mCache = null;

    private MapView mMapView = null;
    public MapTileManager(MapView mapView) {
        mMapView = mapView;
        init();
    }

    /**
     * Builds the request stack, the bounded memory cache, the background bitmap and the disk cache
     * manager, which reads the stored byte count at once.
     */
    private void init() {
        
        mStackTiles = new Stack<MapTileManager.TileCacheInfo>();
        
        // Access-ordered map: the least recently used tile is evicted and recycled once the limit is exceeded
        mCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(MapConfig.Cache.MAX_CACHE_SIZE, 0.75f, true) {
            
            private static final long serialVersionUID = 6181405213515184955L;
            
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // With MAX_CACHE_SIZE n, the put that makes the size n+1 recycles the least
                // recently accessed bitmap and removes its entry.
                boolean isRemoved = size() > MapConfig.Cache.MAX_CACHE_SIZE;
                if (isRemoved && eldest != null) {
                    Bitmap bm = eldest.getValue();
                    if (bm != null) bm.recycle();
                    eldest.setValue(null);
                }
                return isRemoved;
            }
            
        });
        
        // The placeholder is decoded once here; loadTile returns it for misses when
        // USING_BACKGROUND_IMAGE is set, and destroy recycles it.
        int idMapBackground = AppInfo.getDrawableResourceID("vtmap_ic_bg_nomap");
        bmMapBackground = BitmapFactory.decodeResource(AppInfo.appContext.getResources(), idMapBackground);            
        diskCacheManager = new DiskCacheManager();
    }

    /**
     * Drops only requests still waiting; tiles already handed to worker threads keep loading.
     */
    public void clearTiles() {
        mStackTiles.clear();
    }
    
    /**
     * Interrupting the manager first stops further pops; LoadTileThreads already running are not
     * stopped and may finish after the fields below are nulled.
     */
    public void destroy() {
        
        if (mTileThreadManager != null) {
            if (mTileThreadManager.isBusy()) mTileThreadManager.interrupt();
            mTileThreadManager = null;
        }

        if (mStackTiles != null) {
            mStackTiles.clear();
            mStackTiles = null;
        }
        
        if (mCache != null) {
            // Recycling each bitmap frees its pixel memory at once; clearing the values view also
            // removes the entries from the map.
            Collection<Bitmap> bmCollections = mCache.values();
            if (bmCollections != null) {
                Iterator<Bitmap> itr = bmCollections.iterator();
                while(itr.hasNext()) {
                    Bitmap bm = itr.next();
                    if (bm != null) bm.recycle();
                }
                bmCollections.clear();
            }
            mCache.clear();
            mCache = null;
        }

        if (bmMapBackground != null) {
            bmMapBackground.recycle();
            bmMapBackground = null;
        }        
        
        if (diskCacheManager != null) {
            diskCacheManager.destroy();
            diskCacheManager = null;
        }

        mMapView = null;
    }
    
    /**
     * Returns only a memory hit; on a miss it returns null at once and, unless onlyFromMemory,
     * queues a load, so the caller gets the bitmap on a later call after the handler message
     * arrives. Calls repeated before the load finishes queue the same tile again.
     */
    public Bitmap loadTileNoBackground(MapTile tile, boolean onlyFromMemory) {
        
        if (tile == null) return null;
        
        Bitmap bmp = getTileFromMemory(tile.getUrl());
        if (bmp == null && !onlyFromMemory) {
            File cache = diskCacheManager.createCacheFile(tile);
            if (cache != null) {
                // An existing cache file is decoded from disk; otherwise the tile is downloaded
                // and its bytes are written to that path.
                if (cache.exists()) {
                    downloadTile(tile, cache, true);
                } else {
                    downloadTile(tile, cache, false);
                }
            } else {
                // Without a disk cache the tile is downloaded but not saved.
                downloadTile(tile, null, false);
            }
        }
        return bmp;
    }
    
    /**
     * Same lookup as loadTileNoBackground, with the background bitmap substituted for a miss when
     * that option is on.
     */
    public Bitmap loadTile(MapTile tile, boolean onlyFromMemory) {
        
        if (tile == null) return null;
        
        Bitmap bmp = loadTileNoBackground(tile, onlyFromMemory);        
        if (bmp == null && MapConfig.USING_BACKGROUND_IMAGE) bmp = bmMapBackground;
        return bmp;
    }
    
    private Bitmap bmMapBackground = null;
    public Bitmap getBackgroundBitmap() {
        return bmMapBackground;
    }
    
    private Bitmap getTileFromMemory(String key) {
        return mCache.get(key);
    }

    /**
     * Queues both disk and network loads; fromDisk decides which path the worker takes.
     */
    private void downloadTile(MapTile tile, File cache, boolean fromDisk) {
        if (tile != null) {
            mStackTiles.push(new TileCacheInfo(tile, cache, fromDisk));
            wakeupLoadTileThread();
        }
    }    
    
    /**
     * Synchronized on the manager object so two callers cannot start two dispatchers; a busy
     * dispatcher will pop the new request in its own loop.
     */
    private synchronized void wakeupLoadTileThread() {
        if (mTileThreadManager != null && mTileThreadManager.isBusy()) return;
        mTileThreadManager = new TileThreadManager();
        mTileThreadManager.start();
    }
    
    private void onMapTileLoadCompleted(TileCacheInfo tileInfo, Bitmap bmp) {
        
        // A failed load, or one that ends after destroy, sends no message, so the view is never
        // notified about that tile.
        if (bmp == null || mMapView == null) return;        
        Projection proj = mMapView.getProjection();
        // MAP_TILE_INVIEW_LOADED is sent when the tile overlaps the visible boundary, and
        // MAP_TILE_OUTVIEW_LOADED otherwise.
        if (proj.getViewBoundary().intersects(tileInfo.tile.getTileBoundary())) {
            mMapView.getMapEventHandler().sendEmptyMessage(MapConfig.MapMessage.MAP_TILE_INVIEW_LOADED);
        } else {
            mMapView.getMapEventHandler().sendEmptyMessage(MapConfig.MapMessage.MAP_TILE_OUTVIEW_LOADED);
        }
    }
    
    /**
     * Dispatcher thread that drains mStackTiles into the worker slots, one dispatcher at a time.
     */
    private class TileThreadManager extends Thread {
        
        /**
         * Set in the constructor so wakeupLoadTileThread sees the manager as busy before run
         * begins.
         */
        private boolean isWorking = true;
        
        public TileThreadManager() {
            // Slots left by an earlier manager are kept; their finished threads count as free in
            // process.
            if (mThreadLoadTiles == null) {
                mThreadLoadTiles = new LoadTileThread[MapConfig.MAPTILE_THREAD_MAX];
                for (int i = 0; i < mThreadLoadTiles.length; i++) {
                    mThreadLoadTiles[i] = null;
                }
            }
            isWorking = true;
        }

        public boolean isBusy() {
            return isWorking;
        }
        
        @Override
        public void run() {
            process();
        }
        
        /**
         * Loops until the stack is empty or the thread is interrupted, so at most
         * MAPTILE_THREAD_MAX loads run at once.
         */
        public synchronized void process() {

            if (mThreadLoadTiles != null && mStackTiles != null) { 
                
                while(!isInterrupted() && !mStackTiles.isEmpty()) {
                    
                    int idxFreeTask = -1;
                    // Takes the first slot that is empty or whose thread has cleared its isWorking
                    // flag.
                    for (int i=0; i<mThreadLoadTiles.length; i++) {
                        if (mThreadLoadTiles[i] == null || 
                                (mThreadLoadTiles[i] != null && mThreadLoadTiles[i].isBusy() == false)) 
                        {
                            idxFreeTask = i;
                            break;
                        }
                    }
                    
                    if (idxFreeTask >= 0) {

                        TileCacheInfo tileInfo = null;
                        try {
                            // The stack can be emptied by clearTiles between the isEmpty check and
                            // this pop; the exception then yields null and the slot stays
                            // untouched.
                            tileInfo = mStackTiles.pop();
                        } catch(EmptyStackException e) {
                            tileInfo = null;
                        }
                        
                        if (tileInfo != null) {
                            // The finished thread in this slot is replaced by a new one for the
                            // popped request.
                            mThreadLoadTiles[idxFreeTask] = new LoadTileThread(tileInfo); 
                            mThreadLoadTiles[idxFreeTask].start();                            
                        }
                        
                    } else {
                        try {
                            // Every slot is busy, so the manager polls every 100 ms until one
                            // finishes. An interrupt ends the loop and leaves the remaining tiles
                            // queued; it is kept, so no new manager starts for them.
                            Thread.sleep(100L);
                        } catch(Exception e) {
                            interrupt();
                            AppInfo.logE("Unable to sleep to wait. This thread stopped.");
                            if (MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
                            break;
                        }
                    }
                    
                }
                
            }
            
            // Clearing this flag lets wakeupLoadTileThread start a new manager for tiles pushed
            // after this one stops. A tile pushed after the loop's last look at the stack, while
            // this manager still looked busy, gets that new manager here.
            isWorking = false;
            if (!isInterrupted() && mStackTiles != null && !mStackTiles.isEmpty()) wakeupLoadTileThread();
        }

    }
    
    /**
     * Loads one queued tile, stores it in memory and reports the result through
     * onMapTileLoadCompleted.
     */
    private class LoadTileThread extends Thread {

        private TileCacheInfo tileInfo  = null;
        /**
         * Cleared before the completion callback, so the dispatcher may reuse this slot while the
         * message is being sent.
         */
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
                
                String url = tileInfo.tile.getUrl();
                File   cacheFile = tileInfo.cache;
                try {
                    BitmapFactory.Options resample = new BitmapFactory.Options();
                    resample.inPurgeable = true;
                    resample.inJustDecodeBounds = false;
                    // Sample size is computed by MapUtils against TILE_SIZE in both dimensions, so
                    // larger images are decoded downsampled.
                    resample.inSampleSize = MapUtils.computeSampleSizeFromFile(cacheFile.getAbsoluteFile(), MapConfig.TileInfo.TILE_SIZE, MapConfig.TileInfo.TILE_SIZE);
                    bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), resample);
                    // The key is the tile URL, the same key loadTileNoBackground looks up. After
                    // destroy there is no cache to put it in.
                    if (mCache != null) mCache.put(url, bmp);
                } catch(OutOfMemoryError e) {
                    // On OutOfMemoryError bmp stays null, so no message is sent, and a garbage
                    // collection is requested.
                    AppInfo.logE("Memory is too low. The application auto free memory...");
                    if (MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
                    bmp = null;
                    
                    System.gc();
                }
                
            } else {
                
                String url = tileInfo.tile.getUrl();
                File   cacheFile = tileInfo.cache;
                HttpURLConnection connection = null;
                try {
                    
                    // Only a 200 response is read; any other status logs the code with the text of
                    // the error stream.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        
                        InputStream is = connection.getInputStream();
                        // The whole body is buffered because the bytes are used twice: to decode
                        // the bitmap and to write the disk cache file.
                        BufferedInputStream bis = new BufferedInputStream(is, 8*1024);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(MapConfig.BUFFER_READER_SIZE);
                        byte[] buffer = new byte[MapConfig.BUFFER_READER_SIZE];
                        int read = -1;
                        while ((read = bis.read(buffer)) != -1){
                            baos.write(buffer, 0, read);
                        }     
                        baos.flush();
                        baos.close();
                        bis.close();
                        is.close();
                        
                        byte[] raw = baos.toByteArray();
                        baos = null;
                        bis  = null;
                        is   = null;

                        try {
                            BitmapFactory.Options resample = new BitmapFactory.Options();
                            resample.inPurgeable = true;
                            resample.inJustDecodeBounds = false;
                            resample.inSampleSize = MapUtils.computeSampleSizeFromArray(raw, MapConfig.TileInfo.TILE_SIZE, MapConfig.TileInfo.TILE_SIZE);
                            bmp = BitmapFactory.decodeByteArray(raw, 0, raw.length, resample);
                            mCache.put(url, bmp);
                        } catch(OutOfMemoryError e) {
                            
                            if (MapConfig.ENABLE_MAP_LOG) e.printStackTrace();
                            bmp = null;
                            
                            System.gc();
                        }
    
                        // The raw bytes are saved even if decoding failed or ran out of memory; an
                        // empty body is never written.
                        if (cacheFile != null) {
                            if (raw.length != 0) diskCacheManager.saveCache(cacheFile, raw);
                        }
                        
                        raw = null;
                        
                    } else {
                        
                        String error = "Download tile error: statusCode=" + responseCode;
                        error = error + " (" + MapUtils.getMessageFromResponseErrorStream(connection.getErrorStream()) + ")";
                        AppInfo.logE(error);
                    }
                        
                } catch(Exception e) { 
                    // Network and stream exceptions are printed only when logging is enabled; bmp
                    // keeps its value, null unless decoding already finished.
                    if (MapConfig.ENABLE_MAP_LOG) e.printStackTrace(); 
                } finally {
                    // A failed read also drops the connection, which closes its streams.
                    if (connection != null) connection.disconnect();
                }                
                
            }
            
            isWorking = false;
            
            // Runs on this worker thread; sendEmptyMessage passes the notice to the handler's own
            // thread.
            onMapTileLoadCompleted(tileInfo, bmp);
        }
    }
    
    /**
     * One queued request: the tile, its cache file (null when there is no disk cache) and whether
     * to decode that file instead of downloading.
     */
    protected class TileCacheInfo {
        public MapTile tile = null;
        public File cache   = null;
        public boolean fromDisk = false;
        public TileCacheInfo(MapTile tile, File cache, boolean fromDisk) {
            this.tile  = tile;
            this.cache = cache;
            this.fromDisk = fromDisk;
        }
    }
}
