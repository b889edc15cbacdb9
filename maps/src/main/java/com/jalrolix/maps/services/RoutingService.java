package com.jalrolix.maps.services;

import android.os.AsyncTask;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.util.MapUtils;
import com.jalrolix.maps.v3.services.ServiceStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 
 * @objective: Xử lý dịch vụ tìm đường đi ngắn nhất giữa 2 điểm (dựa vào list point) và trả về thông tin cần thiết 
 * 			   của 1 đường đi bao gồm: List các điểm cần đi qua, số Km, chỉ dẫn
 *
 */
public class RoutingService {
    /**
     * Starts non-null, and setOptions never stores null, so options is never null.
     */
    private RoutingOptions options = new RoutingOptions();
    private static String NO_NAME_ROAD = "Đường không tên";

    public RoutingService() {
    }

    /**
     * Khởi tạo đối tượng dịch vụ tìm đường theo bộ thuộc tính tùy biến
     *
     * @param opts Bộ thuộc tính tùy biến quá trình xử lý tìm đường đi ngắn nhất
     */
    public RoutingService(RoutingOptions opts) {
        setOptions(opts);
    }


    /**
     * Sau khi khởi tạo đối tượng dịch vụ mà muốn thay đổi bộ thuộc tính tìm đường,
     * hãy gọi đến phương thức setOptions
     */
    public void setOptions(RoutingOptions opts) {
        // A null argument is ignored and the current options are kept.
        if (opts == null) return;

        options = opts;
    }

    /**
     * Lấy thuộc tuộc tìm đường
     *
     * @return Thuộc tính tùy biến quá trình xử lý tìm đường đi ngắn nhất
     */
    public RoutingOptions getOptions() {
        return options;
    }


    /**
     * Tìm đường đi ngắn nhất giữa 2 điểm
     *
     * @param startPoint Điểm bắt đầu
     * @param endPoint   Điểm kết thúc
     * @return Kết quả đường đi ngắn nhất
     */
    public RoutingServiceResult routing(LatLng startPoint, LatLng endPoint) {
        RoutingServiceResult result = new RoutingServiceResult();
        // Any path that does not overwrite this reports UNKNOWN_ERROR.
        result.setStatus(ServiceStatus.UNKNOWN_ERROR);

        if (startPoint == null || endPoint == null) {
            result.setStatus(ServiceStatus.INVALID_REQUEST);
            return result;
        }

        String url = MapConfig.getRoutingURL(startPoint, endPoint, options);
        String jsonData = MapUtils.readDataFromServer(url);
        if (jsonData != null && jsonData.length() != 0) {
            try {
            	// Response without braces: prepend the leading status value as a "status" field
            	if (jsonData.charAt(0) != '{') {
            		// Reads up to the first comma as the status, then drops the first character of the
            		// rest, expected to be '{'. Example: "0, {\"path\":\"x\"}" becomes
            		// "{\"status\":0,\"path\":\"x\"}". A response with no comma, or nothing after it, fails
            		// here and, like any other parse failure, ends as ERROR.
            		String statusCode = "";
            		int pos = 0;
            		while (jsonData.charAt(pos) != ',') {
            			statusCode += jsonData.charAt(pos);
            			pos ++;
            		}
            		jsonData = jsonData.substring(pos + 1).trim();
            		jsonData = "{\"status\":" + statusCode + "," + jsonData.substring(1);
            	}

                JSONObject json = new JSONObject(jsonData);

                // Both "status" and "path" are required. A reply missing either is reported as
                // INVALID_REQUEST.
                if (!json.has("status") || !json.has("path")) {
                    result.setStatus(ServiceStatus.INVALID_REQUEST);
                    result._standardizeResult();
                    return result;
                }

                // STATUS
                result.setStatus(json.getInt("status"));
                
                // ALGO (ID)
                Integer algo = null;
                if (json.has("algo")) {
                	// algo stays null when the field is absent. Null then selects the non-OSRM
                	// path decoding.
                	algo = json.getInt("algo");
                }
                
                if (result.getStatus() != ServiceStatus.OK) {
                	// For algo 2, a non-OK server status is mapped to ERROR. For other algos the
                	// server's own status is kept.
                	if (algo != null && MapConfig.OSRM_ALGO == algo) {
                		result.setStatus(ServiceStatus.ERROR);
                	}
                    result._standardizeResult();
                    return result;
                }
                
                // STORE ALGO
                result.setAlgo(algo);
                
                // PATH
                double length = json.getDouble("length");
                // If "length" is missing, the JSONException is caught below and the status
                // becomes ERROR.
                result.setLength(length);

                String strPath = json.getString("path");
                // algo 2 decodes the path as an OSRM polyline with 5.0 passed. Every other value
                // uses MapConfig.ENCRYPT_POINT_TYPE.
                ArrayList<LatLng> path = parsePath(strPath, algo);
                result.setPath(path);

                // DIRECTIONS
                if (json.has("directions")) {
                    JSONArray array = json.getJSONArray("directions");
                    ArrayList<RoutingDirection> directions = parseDirection(array);
                    result.setDirections(directions);
                }

                // VIA POINTS
                if (json.has("via_points")) {
                    JSONArray array = json.getJSONArray("via_points");
                    ArrayList<LatLng> waypoints = parseWaypoints(array);
                    result.setWaypoints(waypoints);
                }

            } catch (Exception e) {
            	// Any parse failure yields ERROR. Fields already set before the failure stay on
            	// the result.
            	e.printStackTrace();
                result.setStatus(ServiceStatus.ERROR);
            }
        } else {
            // A null or empty response is INVALID_REQUEST and returns without _standardizeResult.
            result.setStatus(ServiceStatus.INVALID_REQUEST);
            return result;
        }
        
        // result is never null here, so _standardizeResult runs on both the success and
        // caught-error paths.
        if (result != null) result._standardizeResult();

        return result;
    }

    // ---- ---- ---- ---- ---- ----  ROUTING SERVICE TASK ---- ---- ---- ---- ---- ---- 
    protected class RoutingServiceTask extends AsyncTask<Object, Void, RoutingServiceResult> {
        /**
         * One task per asynchronous call. An AsyncTask instance can execute only once.
         */
        private RoutingServiceListener mListener;
        private RoutingService mService;

        public RoutingServiceTask(RoutingService service, RoutingServiceListener listener) {
            mService = service;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                // Runs on the UI thread before doInBackground.
                mListener.onRoutingServicePreProcess(mService);
            }
        }

        @Override
        protected RoutingServiceResult doInBackground(Object... params) {
        	RoutingServiceResult result = new RoutingServiceResult();
        	
        	LatLng startPoint = null, endPoint = null;
            // With fewer than two params no request is made, and the status is set to
            // INVALID_REQUEST.
            if (params.length < 2) {
            	result.setStatus(ServiceStatus.INVALID_REQUEST);
            	return result;
            }
            
            // A param that is not a LatLng throws ClassCastException here.
            startPoint = (LatLng) params[0];
            endPoint = (LatLng) params[1];
            
            if (startPoint == null || endPoint == null) {
            	result.setStatus(ServiceStatus.INVALID_REQUEST);
            	return result;
            }
            
            // Delegates to the blocking routing on the background thread.
            return mService.routing(startPoint, endPoint);
        }

        @Override
        protected void onPostExecute(RoutingServiceResult result) {
            if (mListener != null) {
                // Delivered on the UI thread. With a null listener the result is discarded.
                mListener.onRoutingServiceCompleted(result);
            }
        }
    }

    /**
     * Tìm đường đi ngắn nhất giữa 2 điểm
     * Lưu ý: phương án tìm đường này chạy trong luồng riêng biệt, để nhận dữ liệu trả về,
     * phải có đối tượng nghe sự kiện ứng với mỗi lần gọi phương thức
     *
     * @param startPoint Điểm bắt đầu
     * @param endPoint   Điểm kết thúc
     * @param listener   Đối tượng lắng nghe sự kiện
     */
    public void routing(LatLng startPoint, LatLng endPoint, RoutingServiceListener listener) {
        // Creates a fresh task on every call, since a task cannot be re-executed.
        RoutingServiceTask task = new RoutingServiceTask(this, listener);
        task.execute(startPoint, endPoint);
    }

    /** 
     * Phân tích chuỗi đường đi thành danh sách các điểm
     * 
     * @param: path đường đi ngắn nhất giữa 2 điểm có định dạng là một chuỗi
     * @return: danh sách các điểm của đường đi
     * */
    private ArrayList<LatLng> parsePath(String path, Integer algo) {
        // A null or empty path yields null, not an empty list.
        if (path == null || path.length() == 0) {
            return null;
        }

        ArrayList<LatLng> points = null;
        
        if (algo != null && MapConfig.OSRM_ALGO == algo) {
        	points = MapUtils.decodePointsOSRM(path, 5.0);
        } else {
        	points = MapUtils.decodePoints(path, MapConfig.ENCRYPT_POINT_TYPE);
        }
        
        return points;
    }

    /** 
     * Phân tích danh sách chỉ đường từ JSON
     * 
     * @param: array chỉ đường theo định dạng JSON
     * @return: danh sách chỉ đường
     * */
    private ArrayList<RoutingDirection> parseDirection(JSONArray array) {
        // An empty array yields null rather than an empty list.
        if (array == null || array.length() == 0) {
            return null;
        }

        ArrayList<RoutingDirection> directions = new ArrayList<RoutingDirection>();

        int num = array.length();
        try {
            // An entry that is not an object throws, and the whole list becomes null. An entry
            // whose own fields fail to parse is only skipped.
            for (int i = 0; i < num; i++) {
                JSONObject object = array.getJSONObject(i);
                RoutingDirection direction = parseDirection(object);
                if (direction != null) {
                    directions.add(direction);
                }
            }
        } catch (JSONException e) {
            directions = null;
        }

        return directions;
    }

    /**
     * Phân tích các điểm đi qua từ đường đi
     *
     * @param array mảng chứa tập hợp các điểm đi qua của đường đi ngắn nhất
     * @return Danh sách các điểm đi qua
     */
    private ArrayList<LatLng> parseWaypoints(JSONArray array) {
        // The first and last entries are always skipped, so fewer than three entries gives null.
        // Example: 4 entries keep indices 1 and 2.
        if (array == null || array.length() < 3) {
            return null;
        }

        int length = array.length();
        ArrayList<LatLng> waypoints = new ArrayList<LatLng>();
        try {
            // Any malformed point discards the whole list.
            for (int i = 1; i < length - 1; i++) {
                JSONArray point = array.getJSONArray(i);

                LatLng waypoint = new LatLng(point.getDouble(0), point.getDouble(1));
                waypoints.add(waypoint);
            }
        } catch (JSONException e) {
            waypoints = null;
        }

        return waypoints;
    }


    /** 
     * Phân tích một chỉ đường từ JSON
     * 
     * @param: object chỉ đường theo định dạng JSON
     * @return: đối tượng chỉ đường
     * */
    private RoutingDirection parseDirection(JSONObject object) {
        if (object == null) {
            return null;
        }

        RoutingDirection direction = new RoutingDirection();
        try {
            if (object.has("name")) {
                String name = object.getString("name");
                // A blank or whitespace-only name becomes NO_NAME_ROAD. An absent "name" leaves
                // the name unset.
                if (name == null || name.trim().length() == 0) {
                    name = NO_NAME_ROAD;
                }
                direction.setName(name);
            }

            if (object.has("distance")) {
                direction.setDistance(object.getDouble("distance"));
            }

            if (object.has("turn")) {
                direction.setTurn(object.getInt("turn"));
            }

            if (object.has("roundAbout")) {
                direction.setRoundAbout(object.getBoolean("roundAbout"));
            }

            if (object.has("index")) {
                direction.setIndex(object.getInt("index"));
            }
        } catch (JSONException e) {
            direction = null;
        }

        return direction;
    }


    /**
     * Đối tượng lắng nghe dịch vụ tìm đường
     *
     */
    public interface RoutingServiceListener {
        void onRoutingServicePreProcess(RoutingService service);

        void onRoutingServiceCompleted(RoutingServiceResult result);
    }

}
