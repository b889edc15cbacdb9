/*
 * Declares the Retrofit GET endpoints GeoService calls: forward geocoding by text, search around a
 * point, and single and multiple reverse geocoding. Each request has a v2-old and a v4-old path
 * variant with the same parameters, and each one carries the key as k and the app package as
 * package_id. Geocoding and search replies decode into GetLocationsResponse, single reverse
 * lookups into GetAddressResponse and multiple lookups into GetAddressesResponse.
 */
package com.jalrolix.maps.v3.services;

import com.jalrolix.maps.v3.response.GetAddressResponse;
import com.jalrolix.maps.v3.response.GetAddressesResponse;
import com.jalrolix.maps.v3.response.GetLocationsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Single and multiple reverse geocoding share one geoprocessing path per version and differ only
 * in the response type. Their requests differ in the f value GeoService sends, getaddr or
 * getmultiaddr, and in pt, which holds either one latitude,longitude pair or several joined by
 * semicolons. The search around a point uses a separate placeService/geoprocessing path, where t
 * carries the type codes and text carries the query, while forward geocoding sends its text as t.
 * Parameters are positional, so any reordering here needs the same change at every GeoService call
 * site.
 */
public interface IGeoService {
    /**
     * Forward geocoding 2
     */
    @GET("/gateway/placeapi/v2-old/place-api/VTMapService/placeService/geocoding")
    Call<GetLocationsResponse> getLocationsV2(
            @Query("t") String text,
            @Query("off") int off,
            @Query("lm") int lm,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     * Forward geocoding 4
     */
    @GET("/gateway/placeapi/v4-old/place-api/VTMapService/placeService/geocoding")
    Call<GetLocationsResponse> getLocations(
            @Query("t") String text,
            @Query("off") int off,
            @Query("lm") int lm,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     * Local Search 2
     */
    @GET("/gateway/placeapi/v2-old/place-api/VTMapService/placeService/geoprocessing")
    Call<GetLocationsResponse> getLocationsAroundV2(
            @Query("f") String f, @Query("text") String text,
            @Query("t") String type,
            @Query("pt") String pt,
            @Query("off") int off, @Query("lm") int lm,
            @Query("r") double r/* radius */,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     * Local Search 4
     */
    @GET("/gateway/placeapi/v4-old/place-api/VTMapService/placeService/geoprocessing")
    Call<GetLocationsResponse> getLocationsAround(
            @Query("f") String f, @Query("text") String text,
            @Query("t") String type,
            @Query("pt") String pt,
            @Query("off") int off, @Query("lm") int lm,
            @Query("r") double r/* radius */,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     *  Reverse Geocoding 2
     * @return the full detailed address from a point coordinate
     */
    @GET("/gateway/placeapi/v2-old/place-api/VTMapService/geoprocessing")
    Call<GetAddressResponse> getAddressV2(
            @Query("f") String f, @Query("pt") String pt,
            @Query("r") double r/* radius */,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     *  Reverse Geocoding 4
     * @return the full detailed address from a point coordinate
     */
    @GET("/gateway/placeapi/v4-old/place-api/VTMapService/geoprocessing")
    Call<GetAddressResponse> getAddress(
            @Query("f") String f, @Query("pt") String pt,
            @Query("r") double r/* radius */,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     * Multiple Reverse Geocoding 2
     * @return the full detailed addresses from list point coordinates
     */
    @GET("/gateway/placeapi/v2-old/place-api/VTMapService/geoprocessing")
    Call<GetAddressesResponse> getAddressesV2(
            @Query("f") String f, @Query("pt") String pt,
            @Query("r") double r/* radius */,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     * Multiple Reverse Geocoding 4
     * @return the full detailed addresses from list point coordinates
     */
    @GET("/gateway/placeapi/v4-old/place-api/VTMapService/geoprocessing")
    Call<GetAddressesResponse> getAddresses(
            @Query("f") String f, @Query("pt") String pt,
            @Query("r") double r/* radius */,
            @Query("k") String k,
            @Query("package_id") String packageId);

}
