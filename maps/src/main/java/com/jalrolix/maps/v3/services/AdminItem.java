/*
 * Holds one administrative area returned by the admin lookup: ids, level, name, colour index,
 * bounding box and a list of encoded path strings. Paths stay encoded until the first
 * getCoordinates call. That call decodes them and caches the LatLng lists in coordinates.
 * AdminService's background task makes that call, so the decoding is done before the listener sees
 * the item.
 */
package com.jalrolix.maps.v3.services;

import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.v3.util.MapUtils;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class AdminItem {

    private String id;

    private AdminLevelType level;

    private String code;

    private String name;

    private List<String> paths;

    private LatLngBounds bound;

    private int colorIndex;

    private List<List<LatLng>> coordinates;

    public AdminItem() {
    }

    /**
     * Values other than 1, 2 or 3 become PROVINCE, e.g. convertLevel(7) sets PROVINCE.
     */
    public void convertLevel(int levelInt) {
        level = AdminLevelType.toLevelType(levelInt);
    }

    public AdminItem(String id, AdminLevelType level, String code, String name, ArrayList<String> paths,
                     LatLngBounds bound, int colorIndex) {
        super();
        this.id = id;
        this.level = level;
        this.code = code;
        this.name = name;
        this.paths = paths;
        this.bound = bound;
        this.colorIndex = colorIndex;
    }

    /**
     * id đối tượng
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Cấp hành chính<br>
     * <ul>
     * <li>1 - Tỉnh</li>
     * <li>2 - Huyện</li>
     * <li>3 - Xã</li>
     * </ul>
     */
    public AdminLevelType getLevel() {
        return level;
    }

    public void setLevel(AdminLevelType level) {
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    /**
     * Null paths are ignored, and the list is created on first use, so an item from the
     * no-argument constructor can be filled one path at a time. A path added after getCoordinates
     * has run is not in the cached coordinates.
     */
    public void addPath(String path) {
        if (path == null)
            return;

        if (paths == null)
            paths = new ArrayList<>();

        paths.add(path);
    }

    public int getPathTotal() {
        int total = 0;

        if (paths != null)
            total = paths.size();

        return total;
    }

    /**
     * An index outside 0..getPathTotal()-1 returns null instead of throwing; with two paths,
     * getPath(2) is null.
     */
    public String getPath(int idx) {
        if (idx >= 0 && idx < getPathTotal())
            return paths.get(idx);

        return null;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * vùng bao quanh
     */
    public LatLngBounds getBound() {
        return bound;
    }

    public void setBound(LatLngBounds bound) {
        this.bound = bound;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public String toString() {
        return "AdminItem [id=" + id + ", level=" + level + ", code=" + code + ", name=" + name + ", paths=" + paths
                + ", boundary=" + bound + ", colorIndex=" + colorIndex + "]";
    }

    /**
     * Decodes each path into its own list, in path order, and keeps the result for later calls.
     * With no paths it caches an empty list. Passing null to setCoordinates makes the next call
     * decode again.
     */
    public List<List<LatLng>> getCoordinates() {
        if (coordinates == null) {
            coordinates = new ArrayList<>();

            if (paths != null) {
                for (int i = 0; i < paths.size(); i++)
                    coordinates.add(MapUtils.decodePoints(paths.get(i), MapConfig.EncryptPoint.ENCRYPT_EARCH_POINT));
            }
        }

        return coordinates;
    }

    public void setCoordinates(List<List<LatLng>> coordinates) {
        this.coordinates = coordinates;
    }
}
