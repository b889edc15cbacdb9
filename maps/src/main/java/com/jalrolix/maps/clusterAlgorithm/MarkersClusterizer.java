/*
 * Groups markers that lie close together on screen into clusters and draws one marker per cluster
 * on a shared MarkerLayer. clusterMarkers cancels any earlier run, stores the context, density,
 * map and pixel interval in static fields, resets the layer and starts asyn. asyn projects each
 * marker inside the original view boundary to a view pixel, and its onPostExecute passes that map
 * to CheckMarkersTask. CheckMarkersTask groups the pixels in one greedy pass and adds one marker
 * per group to the layer. A marker standing for more than one member gets a round count icon whose
 * color comes from getBucket and getColor.
 */
package com.jalrolix.maps.clusterAlgorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.R;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.MarkerLayer;
import com.jalrolix.maps.objects.MarkerOptions;
import com.jalrolix.maps.util.MapUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutionException;

/**
 * class group items into tile base on AsyncTask, do the stuff in the background
 */
public class MarkersClusterizer {

    /**
     * Set by clusterMarkers before each run and read by both stages, so it must be assigned before
     * startAsynTask runs.
     */
    private static MapView mapView;

    private static class CheckMarkersTask
            extends
            AsyncTask<LinkedHashMap<MarkerOptions, Point>, Void, LinkedHashMap<Point, ArrayList<MarkerOptions>>> {
        /**
         * Makes one greedy pass in insertion order. The first point opens a cluster keyed by its
         * own pixel. Each later point joins the first cluster, in key order, whose key lies within
         * interval pixels, or else opens a new one. Keys are the opening member's pixel, not a
         * centre: with interval 25, points at x=0, 20 and 40 on one row give {0,20} and {40},
         * because 40 is 40 pixels from key 0.
         */
        @Override
        protected LinkedHashMap<Point, ArrayList<MarkerOptions>> doInBackground(
                LinkedHashMap<MarkerOptions, Point>... params) {
            LinkedHashMap<Point, ArrayList<MarkerOptions>> clusters = new LinkedHashMap<Point, ArrayList<MarkerOptions>>();
            LinkedHashMap<MarkerOptions, Point> points = params[0];
            // i and isFarFromAll record whether the inner loop reached the last cluster without a
            // match; i is reset after each point.
            boolean isFarFromAll = false;
            int i = 0;
            double currentDistance = 0;
            Log.e("Size of point"," "+points.size());
            for (MarkerOptions markerOptions : points.keySet()) {
                Point point = points.get(markerOptions);
                if (clusters.size() == 0) {
                    ArrayList<MarkerOptions> list = new ArrayList<MarkerOptions>();
                    list.add(markerOptions);
                    clusters.put(point, list);
                } else {
                    for (Point clusterPoint : clusters.keySet()) {
                        i++;
                        currentDistance = MapUtils.getDistanceBetween(point, clusterPoint);
                        if (currentDistance <= interval) {
                            clusters.get(clusterPoint).add(markerOptions);
                            break;
                        } else {
                            // Set only after the last key has been compared and missed; a match
                            // breaks out first and leaves it false.
                            if (i == clusters.size()) {
                                isFarFromAll = true;
                            }
                        }
                    }
                    i = 0;
                    if (isFarFromAll) {
                        ArrayList<MarkerOptions> list = new ArrayList<MarkerOptions>();
                        list.add(markerOptions);
                        // The new cluster is added after the inner loop has ended, so the key set
                        // is never changed while it is being iterated.
                        clusters.put(point, list);
                        isFarFromAll = false;
                    }
                }
            }
            return clusters;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<Point, ArrayList<MarkerOptions>> result) {
            // A null or empty result leaves the layer untouched.
            if (result == null) {
                return;
            }

            if (result.size() == 0) {
                return;
            }

            // Each cluster shows only its first marker. When the cluster has more than one member,
            // a copy of that marker's options shows a count bitmap; the caller's MarkerOptions
            // keep their own icon.
            for (Point clusterPoint : result.keySet()) {
                ArrayList<MarkerOptions> members = result.get(clusterPoint);
                MarkerOptions shown = members.get(0);
                int count = members.size();
                if (count > 1) {
                    shown = shown.clone().icon(getIcon(count));
                }
                markerLayer.addMarker(shown);
                mapView.refresh();
            }
        }
    }

    /**
     * One layer is shared by every call, and each clusterMarkers call clears it first. A layer
     * that is off the map (destroyed by map.reset(), for one) is replaced by a new one.
     */
    private static MarkerLayer markerLayer = new MarkerLayer();

    /**
     * Largest distance in pixels, inclusive, between a point and a cluster key for the point to
     * join; it is read on the worker thread.
     */
    private static int interval;

    /**
     * Interval in pixels used when the caller gives none.
     */
    private static final int DEFAULT_INTERVAL = 25;

    public static void clusterMarkers(Context context, MapView map,
                                      ArrayList<MarkerOptions> _markers) throws ExecutionException, InterruptedException {
        clusterMarkers(context, map, _markers, DEFAULT_INTERVAL);
    }

    /**
     * Static state is set here and then read by the background tasks. Calling this again cancels
     * the earlier run's tasks, discards its clusters and replaces asyn.
     */
    public static void clusterMarkers(Context context,
                                      MapView map, ArrayList<MarkerOptions> givenmarkers, int _interval) throws ExecutionException, InterruptedException {
        // Cancelling first keeps an earlier run from adding its clusters to the layer this call is
        // about to clear.
        stopAsyn();
        mContext = context;
        // Density turns dp into pixels for the 3dp ring and the 12dp text padding.
        mDensity = context.getResources().getDisplayMetrics().density;
        mapView = map;
        if (markerLayer.getMapView() == null) {
            markerLayer = new MarkerLayer();
        }
        markerLayer.clear();
        mapView.removeLayer(markerLayer);
        mapView.addLayer(markerLayer);
        // The layer shows from zoom 1 through 19.
        markerLayer.setZoomRange(1, 19);
        interval = _interval;
        startAsynTask(givenmarkers);

    }

    //Asyn Task create to create a backgroud thread to deal will all the heavy jobs
    static AsyncTask<String, String, LinkedHashMap<MarkerOptions, Point>> asyn;

    // The clustering stage that asyn starts.
    static CheckMarkersTask checkTask;

    /**
     * Cancels both stages, so a run that is cancelled adds no clusters.
     */
    public static void stopAsyn() {
        // A task cancelled with AsyncTask.cancel does not get onPostExecute, so a stopped first
        // stage never starts the second.
        if (asyn != null) {
            Log.e("STOPPPP", "");
            asyn.cancel(true);
        }
        if (checkTask != null) {
            checkTask.cancel(true);
        }
    }

    /**
     * Reads the static mapView and interval, so clusterMarkers must have set them first.
     */
    public static void startAsynTask(final ArrayList<MarkerOptions> markers) {
        asyn = new AsyncTask<String, String, LinkedHashMap<MarkerOptions, Point>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected LinkedHashMap<MarkerOptions, Point> doInBackground(String... args) {
                Projection proj = mapView.getProjection();
                LinkedHashMap<MarkerOptions, Point> points = new LinkedHashMap<MarkerOptions, Point>();
                Point point = new Point();
                LatLngBounds viewBoundary = proj.getOriginalViewBoundary();
                for (MarkerOptions markerOptions : markers) {
                    // The pixel is taken from the current projection at the time the task runs.
                    point = proj.toViewPixel(markerOptions.getPosition());
                    // Markers outside the original view boundary are left out, so off-screen
                    // markers are neither clustered nor drawn.
                    if (!viewBoundary.contains(markerOptions.getPosition())) {
                        continue;
                    }
                    points.put(markerOptions, point);
                    // Sets the title of each kept marker to a single space, on the caller's own
                    // MarkerOptions.
                    markerOptions.title(" ");
                }
                return points;
            }

            @Override
            protected void onPostExecute(LinkedHashMap<MarkerOptions, Point> points) {
                super.onPostExecute(points);
                if (points == null) {
                    return;
                }
                if (points.size() == 0) {
                    return;
                }
                // Kept in checkTask so that stopAsyn can cancel this stage as well.
                checkTask = new CheckMarkersTask();
                checkTask.execute(points);
                try {
                    // get waits here until clustering has finished; its failures are only printed,
                    // never rethrown.
                    checkTask.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }
        };
        asyn.execute();

    }

    /**
     * generating bitmapfor cluster side, resonable for clicking and looking
     */
    private static Context mContext;
    private static float mDensity;
    private static ShapeDrawable mColoredCircleBackground;
    private static final int[] BUCKETS = new int[]{10, 20, 50, 100, 200, 500,
            1000, 2000, 4000, 8000, 16000, 32000,};

    /**
     * Stacks two ovals and insets the colored one by 3dp on every side, so a 3dp ring of the
     * translucent white outline shows around it; with density 2 the inset is 6 pixels. Each call
     * replaces mColoredCircleBackground.
     */
    private static LayerDrawable makeClusterBackground(int count) {
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(0x80ffffff); // transparent white

        mColoredCircleBackground.getPaint().setColor(getColor(getBucket(count)));
        LayerDrawable background = new LayerDrawable(new Drawable[]{
                outline, mColoredCircleBackground});
        int strokeWidth = (int) (mDensity * 3);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth,
                strokeWidth);
        return background;
    }

    /**
     * Builds a new IconGenerator on every call from the static mContext and mDensity, so
     * clusterMarkers must have run first. The label is the count in decimal.
     */
    private static Bitmap getIcon(int count) {
        IconGenerator iconGenerator = new IconGenerator(mContext);
        iconGenerator.setStyle(7);
        iconGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
        iconGenerator.setContentView(makeSquareTextView());
        iconGenerator.setBackground(makeClusterBackground(count));

        return iconGenerator.makeIcon(Integer.toString(count));
    }

    /**
     * Gets a color for a cluster bucket. The color is defined only by its hue component,
     * with the saturation and brightness components kept constant; buckets are capped at 1000.
     *
     * @param clusterBucket number of items in the cluster
     * @return a color derived from the clusterBucket
     */
    private static int getColor(int clusterBucket) {
        float hueRange = 220f;
        // Hue is ((1000 - min(b,1000))² / 1,000,000) × 220, so it falls as the bucket grows:
        // bucket 10 gives 215.6, bucket 100 gives 178.2, and 1000 or more gives 0. Saturation is 1
        // and value 0.6.
        float clusterHue = (1000f - Math.min((float) clusterBucket, 1000f)) * (1000f - Math.min((float) clusterBucket, 1000f)) / 1000000F * hueRange;
        return Color.HSVToColor(new float[]{
                clusterHue, 1f, .6f
        });
    }

    private static SquareTextView makeSquareTextView() {
        SquareTextView squareTextView = new SquareTextView(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);
        // 12dp in whole pixels, truncated; at density 1.5 this is 18.
        int twelveDpi = (int) (12 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }

    /**
     * Sizes up to 10 are returned as they are. Larger sizes return the largest bucket not above
     * them: 35 gives 20, 100 gives 100 and 50000 gives 32000. Zero or negative sizes are returned
     * unchanged.
     */
    protected static int getBucket(int size) {
        if (size <= BUCKETS[0]) {
            return size;
        }
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) {
                return BUCKETS[i];
            }
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    /**
     * Create a boundary with pixel value that is converted to lat lng
     */
    public static LatLngBounds createSearchBoundOfView(Projection projection,
                                                       Point viewPoint) {
        // k is 64 view pixels on each side, so the bounds cover a 128-pixel square centred on
        // viewPoint.
        int k = 64;
        LatLng southWest = projection.fromOriginalViewPixel(
                viewPoint.x - k, viewPoint.y - k);
        LatLng northEast = projection.fromOriginalViewPixel(
                viewPoint.x + k, viewPoint.y + k);

        return new LatLngBounds(southWest, northEast);
    }
}
