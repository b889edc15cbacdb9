/*
 * Builds requests to the administrative-area lookup and reports results through
 * AdminServiceListener. The builder methods and every getFeature / getFeatureV2 overload write to
 * one shared set of fields, and each request sends all of them. A code, radius, point or boundary
 * set by an earlier call is therefore still sent by a later one. Each overload stores its own
 * input, sets function, checks the token, calls onAdminServicePreProcess and enqueues the Retrofit
 * call. For point and code lookups, a result with items first passes through AdminServiceTask,
 * which decodes the item paths off the main thread.
 */
package com.jalrolix.maps.v3.services;

import android.os.AsyncTask;

import com.mapbox.core.MapboxService;
import com.mapbox.core.constants.Constants;
import com.mapbox.core.exceptions.ServicesException;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * getService() comes from MapboxService and gives the IAdminService proxy that every request goes
 * through.
 */
public class AdminService extends MapboxService<AdminServiceResult, IAdminService> {

    private String accessToken;
    /**
     * Starts as 255, which asks for every field; either returnType builder replaces it.
     */
    private int returnType = AdminReturnType.ALL.toInt();
    private AdminLevelType levelType = AdminLevelType.PROVINCE;
    private String code;
    private double radius;
    private LatLng pt;
    private String function;
    private LatLngBounds boundary;
    /**
     * Fixed when the instance is created, from MapVT.getDebugMode(): the test API base URL in
     * debug mode, otherwise the production one. baseUrl(String) can replace it later.
     */
    private String baseUrl = MapVT.getDebugMode() ? Constants.BASE_API_URL_TEST : Constants.BASE_API_URL;

    protected String baseUrl() {
        return baseUrl;
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public AdminService() {
        // Sets no token or query values, so accessToken must be supplied before any request.
        super(IAdminService.class);
    }

    @Override
    protected Call<AdminServiceResult> initializeCall() {
        return null;
    }

    /**
     * Point lookup: sends pt as "lat,lng" with function "point". The token check runs before any
     * listener callback, so a missing token throws ServicesException with no callback, although pt
     * and function have already changed.
     */
    public void getFeature(LatLng pt, final AdminServiceListener listener) {
        baseUrl();
        this.pt = pt;
        function = "point";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        // enqueue is asynchronous, so this method returns before any result arrives.
        getService()
                .getFeature(function, getPointString(), levelType.toInt(), returnType, radius, code, getBoundaryString(),
                        accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        // Three outcomes. A body with items goes through AdminServiceTask so its
                        // coordinates are decoded first. A body whose item list is null or empty
                        // is passed on unchanged. A missing body, such as Retrofit gives for an
                        // unsuccessful HTTP status, becomes a ZERO_RESULTS result.
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                new AdminServiceTask(listener).execute(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ZERO_RESULTS.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        // Network and conversion failures reach the listener as an ERROR result
                        // instead of being thrown.
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Code lookup: stores the search key and sends it with function "code". Any pt, radius or
     * boundary left from earlier calls is sent with it.
     */
    public void getFeature(String code, final AdminServiceListener listener) {
        this.code = code;

        function = "code";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        getService()
                .getFeature(function, getPointString(), levelType.toInt(), returnType, radius, this.code,
                        getBoundaryString(), accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                new AdminServiceTask(listener).execute(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ZERO_RESULTS.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Viewport lookup: the boundary is sent through getBoundaryString. Unlike the point and code
     * lookups, a body goes straight to the listener without background decoding. Paths are then
     * decoded on whichever thread first calls getCoordinates, and a missing body becomes ERROR,
     * not ZERO_RESULTS.
     */
    public void getFeature(LatLngBounds boundary, final AdminServiceListener listener) {
        this.boundary = boundary;
        function = "view";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        getService()
                .getFeature(function, getPointString(), levelType.toInt(), returnType, radius, code, getBoundaryString(),
                        accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                listener.onAdminServiceCompleted(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Circle lookup: stores both the centre and the radius, so the radius stays set for later
     * requests on this instance. Results are handled as in the viewport lookup.
     */
    public void getFeature(LatLng pt, double radius, final AdminServiceListener listener) {
        this.pt = pt;
        this.radius = radius;
        function = "circle";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        getService()
                .getFeature(function, getPointString(), levelType.toInt(), returnType, this.radius, code,
                        getBoundaryString(), accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                listener.onAdminServiceCompleted(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Same parameters and result handling as the point getFeature, but the request goes through
     * the interface's getFeatureV2 method.
     */
    public void getFeatureV2(LatLng pt, final AdminServiceListener listener) {
        baseUrl();
        this.pt = pt;
        function = "point";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        getService()
                .getFeatureV2(function, getPointString(), levelType.toInt(), returnType, radius, code, getBoundaryString(),
                        accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                new AdminServiceTask(listener).execute(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ZERO_RESULTS.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Code lookup through getFeatureV2; its result handling matches the code getFeature.
     */
    public void getFeatureV2(String code, final AdminServiceListener listener) {
        this.code = code;

        function = "code";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        getService()
                .getFeatureV2(function, getPointString(), levelType.toInt(), returnType, radius, this.code,
                        getBoundaryString(), accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                new AdminServiceTask(listener).execute(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ZERO_RESULTS.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Viewport lookup through getFeatureV2; as in getFeature, the body is passed on without
     * background decoding.
     */
    public void getFeatureV2(LatLngBounds boundary, final AdminServiceListener listener) {
        this.boundary = boundary;
        function = "view";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        getService()
                .getFeatureV2(function, getPointString(), levelType.toInt(), returnType, radius, code, getBoundaryString(),
                        accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                listener.onAdminServiceCompleted(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Circle lookup through getFeatureV2; the centre and radius stay stored for later requests.
     */
    public void getFeatureV2(LatLng pt, double radius, final AdminServiceListener listener) {
        this.pt = pt;
        this.radius = radius;
        function = "circle";
        validateAccessToken();

        listener.onAdminServicePreProcess(this);

        getService()
                .getFeatureV2(function, getPointString(), levelType.toInt(), returnType, this.radius, code,
                        getBoundaryString(), accessToken, MapVT.getPackageName())
                .enqueue(new Callback<AdminServiceResult>() {
                    @Override
                    public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                        if (response.body() != null) {
                            if (response.body().getItems() != null && !response.body().getItems().isEmpty())
                                listener.onAdminServiceCompleted(response.body());
                            else
                                listener.onAdminServiceCompleted(response.body());
                        } else
                            listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }

                    @Override
                    public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                        listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                    }
                });
    }

    /**
     * Must be non-empty before any getFeature or getFeatureV2 call, or that call throws.
     */
    public AdminService accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    /**
     * thiết lập loại kiểu dữ liệu trả về<br>
     * các kiểu có thể kết hợp với nhau<br>
     * <b>@param</b><br>
     * returnType Loại kiểu trả về<br>
     */
    public AdminService returnType(AdminReturnType returnType) {
        this.returnType = returnType.toInt();
        return this;
    }

    /**
     * Takes a raw mask, e.g. joinReturnType(CODE, NAME) gives 3, which asks for code and name
     * only.
     */
    public AdminService returnType(int returnType) {
        this.returnType = returnType;
        return this;
    }

    /**
     * thiết lập kiểu cấp hành chính<br>
     * <b>@param</b><br>
     * adminLevelType Kiểu cấp hành chính<br>
     */
    public AdminService levelType(AdminLevelType adminLevelType) {
        // Sent as its numeric code on every request, so a null level makes the next request throw
        // at levelType.toInt().
        levelType = adminLevelType;
        return this;
    }

    /**
     * thiết lập bán kính vùng đối tượng
     * <b>@param</b><br>
     * radius bán kính
     */
    public AdminService radius(double radius) {
        // Only the circle overloads overwrite it, but every request sends the current value, which
        // is 0.0 until set.
        this.radius = radius;
        return this;
    }

    /**
     * Picked up by any later request, not only point lookups, because every request sends
     * getPointString().
     */
    public AdminService point(LatLng pt) {
        this.pt = pt;
        return this;
    }

    /**
     * Kept for all later requests, because every request sends getBoundaryString().
     */
    public AdminService boundary(LatLngBounds boundary) {
        this.boundary = boundary;
        return this;
    }

    /**
     * thiết lập khóa tìm kiếm <br>
     * <b>@param</b><br>
     * code khóa tìm kiếm<br>
     */
    public AdminService code(String code) {
        this.code = code;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getReturnType() {
        return returnType;
    }

    public AdminLevelType getLevelType() {
        return levelType;
    }

    public String getCode() {
        return code;
    }

    public double getRadius() {
        return radius;
    }

    public LatLng getPt() {
        return pt;
    }

    public String getFunction() {
        return function;
    }

    /**
     * Each getFeature overload overwrites this before sending, so a value set here only shows in
     * getFunction until the next request.
     */
    public AdminService function(String function) {
        this.function = function;
        return this;
    }

    public AdminService baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public LatLngBounds getBoundary() {
        return boundary;
    }

    /**
     * Longitude before latitude, south-west then north-east, e.g. sw (lat 21.02, lng 105.85) and ne
     * (lat 21.03, lng 105.86) give "105.85,21.02,105.86,21.03". With no boundary an empty string is sent.
     */
    public String getBoundaryString() {
        if (boundary == null) {
            return "";
        }
        LatLng sw = boundary.getSouthWest();
        LatLng ne = boundary.getNorthEast();

        return sw.getLongitude() + "," + sw.getLatitude() + "," + ne.getLongitude() + "," + ne.getLatitude();
    }

    /**
     * Latitude comes first, the reverse of getBoundaryString: lat 21.02, lng 105.85 gives
     * "21.02,105.85". Without a point an empty string is sent.
     */
    private String getPointString() {
        if (pt == null) {
            return "";
        }
        return pt.getLatitude() + "," + pt.getLongitude();
    }

    /**
     * Runs before the listener is notified, so a null or empty token stops the request before any
     * callback.
     */
    private void validateAccessToken() {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new ServicesException("Missing access token");
        }
    }

    // Decodes each item's paths off the main thread before handing the result back.
    protected class AdminServiceTask extends AsyncTask<AdminServiceResult, Void, AdminServiceResult> {

        /**
         * Receives the decoded result in onPostExecute.
         */
        private AdminServiceListener mListener;

        public AdminServiceTask(AdminServiceListener listener) {
            this.mListener = listener;
        }

        @Override
        protected AdminServiceResult doInBackground(AdminServiceResult... params) {
            // Only the first argument is used. The callers pass one result whose item list they
            // have already checked is non-empty, so getItems() is not null here.
            AdminServiceResult ret = params[0];
            for (int i = 0; i < ret.getItems().size(); i++) {
                // The return value is dropped. The call fills each item's coordinate cache, so the
                // listener's own getCoordinates calls return without decoding.
                ret.getItems().get(i).getCoordinates();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(AdminServiceResult result) {
            // AsyncTask runs this on the main thread after doInBackground, so the listener gets
            // the decoded result there.
            mListener.onAdminServiceCompleted(result);
        }
    }

    /**
     * onAdminServicePreProcess is called synchronously before the request is enqueued, so the
     * service's getters show what will be sent. onAdminServiceCompleted follows later with either
     * the server result or a status-only result.
     */
    public interface AdminServiceListener {
        void onAdminServiceCompleted(AdminServiceResult result);

        void onAdminServicePreProcess(AdminService adminService);
    }
}
