/*
 * Collects the items, status and total count produced by one GeoService lookup; the callbacks add
 * items first, then set status and total.
 */
package com.jalrolix.maps.v3.services;

import java.util.ArrayList;

public class GeoServiceResult {

    /**
     * These defaults describe an empty successful result until a callback overwrites them.
     */
    private int total = 0;
    private ServiceStatus status = ServiceStatus.OK;
    private ArrayList<GeoObjItem> items = new ArrayList<>();

    public GeoServiceResult() {

    }

    /**
     * Skips null items and raises total to the item count, never lowering it, so a larger total
     * set earlier is kept.
     */
    public void addItem(GeoObjItem item) {
        if (item == null) return;
        items.add(item);
        if (total < items.size()) {
            total = items.size();
        }
    }

    /**
     * Returns null instead of throwing for any index outside 0 to size minus 1.
     */
    public final GeoObjItem getItem(int idx) {
        if (idx < 0 || idx >= items.size()) {
            return null;
        }
        return items.get(idx);
    }

    public int getItemSize() {
        return items.size();
    }

    public ServiceStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = ServiceStatus.toStatus(status);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public final ArrayList<GeoObjItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GeoObjItem> items) {
        this.items = items;
    }


}
