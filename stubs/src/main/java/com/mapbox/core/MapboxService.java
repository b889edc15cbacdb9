// Stand-in for the maker's copy of the services core (com.mapbox.core), which cannot be had here (the
// served mapbox-sdk-core lacks Constants.BASE_API_URL_TEST): the base of the place services.
package com.mapbox.core;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class MapboxService<T, S> {
    private final Class<S> serviceType;
    private S service;

    public MapboxService(Class<S> serviceType) {
        this.serviceType = serviceType;
    }

    protected abstract String baseUrl();

    protected abstract Call<T> initializeCall();

    /**
     * Built on baseUrl() with Gson at the first request and kept, so a base URL set after that
     * request is not used.
     */
    protected synchronized S getService() {
        if (service == null) {
            service = new Retrofit.Builder().baseUrl(baseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(serviceType);
        }
        return service;
    }
}
