/*
 * Declares two Retrofit GET requests for the administration service, one on the v2-old path and
 * one on the v4-old path, both with an AdminServiceResult reply.
 */
package com.jalrolix.maps.v3.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Both methods send the same nine query values in the same order, f, pt, l, rt, r, code, b, k and
 * package_id, and differ only in the path.
 */
public interface IAdminService {
    /**
     * Administrator service 2
     */
    @GET("/gateway/placeapi/v2-old/place-api/VTMapService/administrationService")
    Call<AdminServiceResult> getFeatureV2(
            @Query("f") String f,
            @Query("pt") String pt,
            @Query("l") int l,
            @Query("rt") int rt,
            @Query("r") double r/* radius */,
            @Query("code") String code,
            @Query("b") String b/* bounds */,
            @Query("k") String k,
            @Query("package_id") String packageId);

    /**
     * Administrator service 4
     */
    @GET("/gateway/placeapi/v4-old/place-api/VTMapService/administrationService")
    Call<AdminServiceResult> getFeature(
            @Query("f") String f,
            @Query("pt") String pt,
            @Query("l") int l,
            @Query("rt") int rt,
            @Query("r") double r/* radius */,
            @Query("code") String code,
            @Query("b") String b/* bounds */,
            @Query("k") String k,
            @Query("package_id") String packageId);

}
