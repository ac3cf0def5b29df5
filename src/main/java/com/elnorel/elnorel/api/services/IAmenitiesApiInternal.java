/*
 * Retrofit contract that fetches one unit's amenity spaces as a JSON:API array, with each space's
 * open hours included, through a coroutine-suspending call.
 */
package com.elnorel.elnorel.api.services;

import com.elnorel.elnorel.api.model.ApiAmenitySpace;

import kotlin.coroutines.Continuation;

import moe.banana.jsonapi2.ArrayDocument;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IAmenitiesApiInternal {

    @GET("units/{unit_id}/amenity_spaces?include=open_hours")
    Object fetchAmenitySpaceList(@Path(value = "unit_id") String unitId,
                                 Continuation<? super Response<ArrayDocument<ApiAmenitySpace>>> continuation);
}
