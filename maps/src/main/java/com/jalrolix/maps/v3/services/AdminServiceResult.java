package com.jalrolix.maps.v3.services;

import java.util.List;

/**
 * Reply of the administrative-unit lookup, read by Gson: status is a ServiceStatus code, and each
 * item's level comes as a constant name of AdminLevelType. The items list is kept, so the
 * coordinates AdminServiceTask decodes stay with its items.
 */
public class AdminServiceResult {

    private int status;
    private List<AdminItem> items;

    public AdminServiceResult() {
    }

    public AdminServiceResult(int status) {
        this.status = status;
    }

    public ServiceStatus getStatus() {
        return ServiceStatus.toStatus(status);
    }

    public List<AdminItem> getItems() {
        return items;
    }
}
