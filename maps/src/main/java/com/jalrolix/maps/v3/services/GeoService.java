/*
 * Wraps the place-service HTTP endpoints in a fluent client that keeps state between calls.
 * Builder-style setters store the key, radius, paging values and base URL on the instance, and
 * each lookup method reads those fields, overwrites some of them and enqueues one asynchronous
 * Retrofit call. Every lookup first rejects a missing key, then passes the service to the
 * listener's pre-process hook, then sends the request. The reply is turned into a GeoServiceResult
 * of GeoObjItem entries and delivered to onGeoServiceCompleted. Methods ending in V2 use the
 * v2-old paths of IGeoService and the others use the v4-old paths, with matching bodies otherwise,
 * so values such as radius carry over from one call to the next on the same instance.
 */
package com.jalrolix.maps.v3.services;

import com.mapbox.core.MapboxService;
import com.mapbox.core.constants.Constants;
import com.mapbox.core.exceptions.ServicesException;
import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.v3.object.Address;
import com.jalrolix.maps.v3.object.Location;
import com.jalrolix.maps.v3.response.GetAddressResponse;
import com.jalrolix.maps.v3.response.GetAddressesResponse;
import com.jalrolix.maps.v3.response.GetLocationsResponse;
import com.jalrolix.maps.v3.util.MapUtils;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeoService extends MapboxService<GeoServiceResult, IGeoService> {

    /**
     * Chosen once, when the instance is built, from the SDK-wide debug flag; baseUrl(String)
     * replaces it afterwards.
     */
    private String baseUrl = MapVT.getDebugMode() ? Constants.BASE_API_URL_TEST : Constants.BASE_API_URL;

    /**
     * Sent as the k query value on every request; validateAccessToken rejects null or empty before
     * anything is sent.
     */
    private String accessToken;
    /**
     * Set only through point() and read only by getPt(); the lookup methods take their own LatLng
     * argument and neither read nor update this field.
     */
    private LatLng pt;
    /**
     * The f query value. Address lookups set it to getaddr or getmultiaddr and the point searches
     * set it to search, so getFunction() inside the pre-process hook reports the request about to
     * be made; the plain text searches leave it unchanged.
     */
    private String function;
    /**
     * Stays 0.0 until radius() or a point search sets it. The searches overwrite it with their r
     * argument, so a later address lookup on the same instance sends that same radius.
     */
    private double radius;
    /**
     * Stored by the multi-address lookups so that getListLatLngString can build the pt value from
     * it.
     */
    private List<LatLng> listPoint;
    /**
     * Paging values for the search calls, sent as off and lm; with the defaults the first ten
     * results are requested.
     */
    private int offset = 0;
    private int limit = 10;

    public GeoService() {
        // The IGeoService interface given here is the Retrofit service that getService() hands
        // back to every lookup below.
        super(IGeoService.class);
    }

    @Override
    protected String baseUrl() {
        // Host used for IGeoService requests; reflects any later baseUrl(String) call.
        return baseUrl;
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * From here on each setter stores one field and returns this, so settings can be chained
     * before a lookup, e.g. new GeoService().accessToken(key).radius(50).limit(5).
     */
    public GeoService accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public GeoService point(LatLng pt) {
        this.pt = pt;
        return this;
    }

    public LatLng getPt() {
        return pt;
    }

    public String getFunction() {
        return function;
    }

    public GeoService function(String f) {
        function = f;
        return this;
    }

    public GeoService radius(double r) {
        radius = r;
        return this;
    }

    public GeoService offset(int off) {
        offset = off;
        return this;
    }

    public GeoService limit(int lm) {
        limit = lm;
        return this;
    }

    public GeoService baseUrl(String url) {
        baseUrl = url;
        return this;
    }

    @Override
    protected Call<GeoServiceResult> initializeCall() {
        return null;
    }

    /**
     * Reverse-geocodes one point through the v2-old path. The point is sent as latitude,longitude,
     * so 21.03 and 105.85 become 21.03,105.85, together with the stored radius. A reply with a
     * body gives one item named pt.toString() holding the body's data as address, the body's
     * status and total 1. A null body reports ZERO_RESULTS, and a transport or conversion failure
     * reports ERROR.
     */
    public void getAddressV2(LatLng pt, final GeoServiceListener listener) {
        // Set before the key check and before the hook, so getFunction() inside
        // onGeoServicePreProcess already returns getaddr.
        function = "getaddr";
        // Throws synchronously for a missing key, so neither listener method is called in that
        // case.
        validateAccessToken();
        final GeoServiceResult result = new GeoServiceResult();

        // Runs on the caller's thread before the request is enqueued and hands over this service
        // so the listener can read its settings.
        listener.onGeoServicePreProcess(this);

        // enqueue returns at once; the result arrives later through one of the two callbacks
        // below.
        getService().getAddressV2(function, pt.getLatitude() + "," + pt.getLongitude(),
                radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetAddressResponse>() {

            @Override
            public void onResponse(Call<GetAddressResponse> call, Response<GetAddressResponse> response) {
                // Retrofit leaves body() null for an unsuccessful reply, so such replies land in
                // the ZERO_RESULTS branch rather than in onFailure.
                if (response.body() != null) {
                    GeoObjItem item = new GeoObjItem();
                    // setLocation is not called here; the item carries only the queried point's
                    // text form as its name and the address text.
                    item.setName(pt.toString());
                    item.setAddress(response.body().getData());

                    result.setStatus(response.body().getStatus());
                    result.addItem(item);
                    // addItem has already raised total to 1; this sets it explicitly.
                    result.setTotal(1);
                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetAddressResponse> call, Throwable t) {
                // Reached on network or conversion errors; the listener still gets a result, with
                // no items and total 0.
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * Same as getAddressV2 but against the v4-old reverse geocoding path; parsing, status handling
     * and listener order match.
     */
    public void getAddress(LatLng pt, final GeoServiceListener listener) {
        function = "getaddr";
        validateAccessToken();
        final GeoServiceResult result = new GeoServiceResult();

        listener.onGeoServicePreProcess(this);

        getService().getAddress(function, pt.getLatitude() + "," + pt.getLongitude(),
                radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetAddressResponse>() {

            @Override
            public void onResponse(Call<GetAddressResponse> call, Response<GetAddressResponse> response) {
                if (response.body() != null) {
                    GeoObjItem item = new GeoObjItem();
                    item.setName(pt.toString());
                    item.setAddress(response.body().getData());

                    result.setStatus(response.body().getStatus());
                    result.addItem(item);
                    result.setTotal(1);
                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetAddressResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * Forward-geocodes the free text q through the v2-old geocoding path, paged by offset and
     * limit. It sets neither function nor radius, and the hook runs before the result object is
     * created. Each returned Location becomes one item with its name, its address and the first
     * point decoded from its encoded location. Total is the number of items added, so three
     * locations give total 3, and a null item list gives total 0 with the body's status.
     */
    public void getLocationsV2(String q, final GeoServiceListener listener) {
        validateAccessToken();
        listener.onGeoServicePreProcess(this);
        final GeoServiceResult result = new GeoServiceResult();

        getService().getLocationsV2(q, offset, limit, accessToken,
                MapVT.getPackageName()).enqueue(new Callback<GetLocationsResponse>() {

            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                if (response.body() != null) {
                    List<Location> locations = response.body().getItems();
                    result.setStatus(response.body().getStatus());

                    if (locations != null) {
                        for (Location location : locations) {
                            GeoObjItem item = new GeoObjItem();
                            // Only the first decoded point is kept as the item's location.
                            LatLng pt = MapUtils.decodePoints(location.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(location.getName());
                            item.setAddress(location.getAddress());
                            item.setLocation(pt);
                            result.addItem(item);
                        }
                    }
                    // Replaces the count tracked by addItem with the number of items added from
                    // this reply.
                    result.setTotal(result.getItemSize());

                } else {
                    // A missing body counts as no results, not as an error.
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * v4-old counterpart of getLocationsV2(String, listener), with the same parameters, paging and
     * parsing.
     */
    public void getLocations(String q, final GeoServiceListener listener) {
        validateAccessToken();
        listener.onGeoServicePreProcess(this);
        final GeoServiceResult result = new GeoServiceResult();


        getService().getLocations(
                q, offset,
                limit, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetLocationsResponse>() {

            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                if (response.body() != null) {
                    List<Location> locations = response.body().getItems();
                    result.setStatus(response.body().getStatus());

                    if (locations != null) {
                        for (Location location : locations) {
                            GeoObjItem item = new GeoObjItem();
                            LatLng pt = MapUtils.decodePoints(location.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(location.getName());
                            item.setAddress(location.getAddress());
                            item.setLocation(pt);
                            result.addItem(item);
                        }
                    }
                    result.setTotal(result.getItemSize());

                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * Searches around pt within radius r for the text q, filtered by one numeric type sent as its
     * decimal string (type 7 goes out as t=7), through the v2-old path. r is written to the radius
     * field before the key check, so it persists for later calls on this instance even when the
     * check throws.
     */
    public void getLocationsV2(String q, int type, LatLng pt, double r, final GeoServiceListener listener) {
        function = "search";
        radius = r;
        validateAccessToken();
        listener.onGeoServicePreProcess(this);
        final GeoServiceResult result = new GeoServiceResult();

        // The argument order must follow IGeoService.getLocationsAroundV2: f, text, t, pt, off,
        // lm, r, k, package_id.
        getService().getLocationsAroundV2(function, q, String.valueOf(type), pt.getLatitude() + "," + pt.getLongitude(),
                offset, limit, radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetLocationsResponse>() {

            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                if (response.body() != null) {
                    List<Location> locations = response.body().getItems();
                    result.setStatus(response.body().getStatus());

                    if (locations != null) {
                        for (Location location : locations) {
                            GeoObjItem item = new GeoObjItem();
                            // This local pt shadows the method's pt argument only inside the loop
                            // and holds the decoded result location.
                            LatLng pt = MapUtils.decodePoints(location.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(location.getName());
                            item.setAddress(location.getAddress());
                            item.setLocation(pt);
                            result.addItem(item);
                        }
                    }
                    result.setTotal(result.getItemSize());

                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * v4-old counterpart of the single-type search, with the same field updates and parsing.
     */
    public void getLocations(String q, int type, LatLng pt, double r, final GeoServiceListener listener) {
        function = "search";
        radius = r;
        validateAccessToken();
        listener.onGeoServicePreProcess(this);
        final GeoServiceResult result = new GeoServiceResult();

        getService().getLocationsAround(function, q, String.valueOf(type), pt.getLatitude() + "," + pt.getLongitude(),
                offset, limit, radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetLocationsResponse>() {

            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                if (response.body() != null) {
                    List<Location> locations = response.body().getItems();
                    result.setStatus(response.body().getStatus());

                    if (locations != null) {
                        for (Location location : locations) {
                            GeoObjItem item = new GeoObjItem();
                            LatLng pt = MapUtils.decodePoints(location.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(location.getName());
                            item.setAddress(location.getAddress());
                            item.setLocation(pt);
                            result.addItem(item);
                        }
                    }
                    result.setTotal(result.getItemSize());

                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * Same search around a point through the v2-old path, but with several type filters joined by
     * commas into the t value; a null or empty list sends an empty string.
     */
    public void getLocationsV2(String q, List<GeoObjType> types, LatLng pt, double r, final GeoServiceListener listener) {
        function = "search";
        radius = r;
        validateAccessToken();
        listener.onGeoServicePreProcess(this);
        final GeoServiceResult result = new GeoServiceResult();

        String typesStr = "";
        if (types != null && !types.isEmpty()) {
            // A comma goes before every element after the first, so types whose toInt() values are
            // 2 and 5 give 2,5.
            for (int i = 0; i < types.size(); i++) {
                if (i > 0) {
                    typesStr += ",";
                }
                typesStr += types.get(i).toInt();
            }
        }

        getService().getLocationsAroundV2(function, q, typesStr, pt.getLatitude() + "," + pt.getLongitude(),
                offset, limit, radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetLocationsResponse>() {

            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                if (response.body() != null) {
                    List<Location> locations = response.body().getItems();
                    result.setStatus(response.body().getStatus());

                    if (locations != null) {
                        for (Location location : locations) {
                            GeoObjItem item = new GeoObjItem();
                            LatLng pt = MapUtils.decodePoints(location.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(location.getName());
                            item.setAddress(location.getAddress());
                            item.setLocation(pt);
                            result.addItem(item);
                        }
                    }
                    result.setTotal(result.getItemSize());

                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * v4-old counterpart of the multi-type search, building the t value the same way.
     */
    public void getLocations(String q, List<GeoObjType> types, LatLng pt, double r, final GeoServiceListener listener) {
        function = "search";
        radius = r;
        validateAccessToken();
        listener.onGeoServicePreProcess(this);
        final GeoServiceResult result = new GeoServiceResult();

        String typesStr = "";
        if (types != null && !types.isEmpty()) {
            for (int i = 0; i < types.size(); i++) {
                if (i > 0) {
                    typesStr += ",";
                }
                typesStr += types.get(i).toInt();
            }
        }

        getService().getLocationsAround(function, q, typesStr, pt.getLatitude() + "," + pt.getLongitude(),
                offset, limit, radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetLocationsResponse>() {

            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                if (response.body() != null) {
                    List<Location> locations = response.body().getItems();
                    result.setStatus(response.body().getStatus());

                    if (locations != null) {
                        for (Location location : locations) {
                            GeoObjItem item = new GeoObjItem();
                            LatLng pt = MapUtils.decodePoints(location.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(location.getName());
                            item.setAddress(location.getAddress());
                            item.setLocation(pt);
                            result.addItem(item);
                        }
                    }
                    result.setTotal(result.getItemSize());

                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * Joins the stored listPoint into latitude,longitude pairs separated by semicolons, e.g.
     * (21.0, 105.8) and (10.7, 106.6) give 21.0,105.8;10.7,106.6; a null or empty list gives an
     * empty string.
     */
    private String getListLatLngString() {
        String result = "";
        if (listPoint != null && !listPoint.isEmpty()) {
            for (LatLng pt : listPoint) {
                // Each pair is non-empty, so after the first point the accumulated string always
                // adds the separator.
                if (!result.isEmpty()) {
                    result += ";";
                }
                result += (pt.getLatitude() + "," + pt.getLongitude());
            }
        }

        return result;
    }

    /**
     * Reverse-geocodes several points in one v2-old request. Each returned Address gives an item
     * whose location is the first decoded point, whose name is that point's toString and whose
     * address is the returned text. Items follow the order of the reply's list, and total is their
     * count.
     */
    public void getAddressesV2(List<LatLng> listPoint, final GeoServiceListener listener) {
        function = "getmultiaddr";
        // Must precede getListLatLngString below, which reads this field rather than the argument.
        this.listPoint = listPoint;
        validateAccessToken();
        final GeoServiceResult result = new GeoServiceResult();

        listener.onGeoServicePreProcess(this);

        getService().getAddressesV2(function, getListLatLngString(),
                radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetAddressesResponse>() {

            @Override
            public void onResponse(Call<GetAddressesResponse> call, Response<GetAddressesResponse> response) {
                if (response.body() != null) {
                    List<Address> addresses = response.body().getAddresses();
                    result.setStatus(response.body().getStatus());

                    if (addresses != null) {
                        for (Address address : addresses) {
                            GeoObjItem item = new GeoObjItem();
                            LatLng pt = MapUtils.decodePoints(address.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(pt.toString());
                            item.setLocation(pt);
                            item.setAddress(address.getAddress());
                            result.addItem(item);
                        }
                    }
                    result.setTotal(result.getItemSize());

                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetAddressesResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * v4-old counterpart of getAddressesV2, with the same list-storing step and parsing.
     */
    public void getAddresses(List<LatLng> listPoint, final GeoServiceListener listener) {
        function = "getmultiaddr";
        this.listPoint = listPoint;
        validateAccessToken();
        final GeoServiceResult result = new GeoServiceResult();

        listener.onGeoServicePreProcess(this);

        getService().getAddresses(function, getListLatLngString(),
                radius, accessToken, MapVT.getPackageName()).enqueue(new Callback<GetAddressesResponse>() {

            @Override
            public void onResponse(Call<GetAddressesResponse> call, Response<GetAddressesResponse> response) {
                if (response.body() != null) {
                    List<Address> addresses = response.body().getAddresses();
                    result.setStatus(response.body().getStatus());

                    if (addresses != null) {
                        for (Address address : addresses) {
                            GeoObjItem item = new GeoObjItem();
                            LatLng pt = MapUtils.decodePoints(address.getLocation(), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT).get(0);
                            item.setName(pt.toString());
                            item.setLocation(pt);
                            item.setAddress(address.getAddress());
                            result.addItem(item);
                        }
                    }
                    result.setTotal(result.getItemSize());

                } else {
                    result.setStatus(ServiceStatus.ZERO_RESULTS);
                }
                listener.onGeoServiceCompleted(result);
            }

            @Override
            public void onFailure(Call<GetAddressesResponse> call, Throwable t) {
                result.setStatus(ServiceStatus.ERROR);
                listener.onGeoServiceCompleted(result);
            }
        });

    }

    /**
     * Rejects a null or empty key with ServicesException, which is unchecked because no throws
     * clause is declared. Every lookup calls this before the hook and before building a request.
     */
    private void validateAccessToken() {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new ServicesException("Missing access token");
        }
    }

    /**
     * Interface callback service listener
     */
    public interface GeoServiceListener {
        /**
         * Called synchronously on the calling thread before the request is enqueued, with the
         * service whose fields it may read.
         */
        void onGeoServicePreProcess(GeoService service);

        /**
         * Receives the result from either Retrofit callback: ERROR on failure, ZERO_RESULTS when
         * the reply had no body, otherwise the body's status and items.
         */
        void onGeoServiceCompleted(GeoServiceResult result);
    }

}
