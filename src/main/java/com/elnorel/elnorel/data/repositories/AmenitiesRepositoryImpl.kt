/*
 * Fetches a filtered list of amenity spaces over the network and turns the response into a page of
 * domain objects. An offline device fails at once. Otherwise the API call and the mapping step are
 * handed to a shared request helper as two lambdas.
 */
package com.elnorel.elnorel.data.repositories

import android.accounts.NetworkErrorException
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.api.services.IAmenitiesApiInternal
import com.elnorel.elnorel.api.util.handleRetrofitRequest
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.domain.model.AmenitySpaceMapper
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.domain.model.JsonApiError
import com.elnorel.elnorel.utils.NetworkUtils
import result.ApiResult
import result.Page

class AmenitiesRepositoryImpl : AmenitiesRepository {

    /**
     * The service is built from the shared Retrofit instance on first access rather than when the
     * repository is constructed.
     */
    val amenitiesApiInternal: IAmenitiesApiInternal by lazy {
        RetrofitSingleton.getRetrofit().create(IAmenitiesApiInternal::class.java)
    }

    override suspend fun fetchAmenitiesList(filter: String?): ApiResult<Page<BmxAmenitySpace>, JsonApiError> {
        // Being offline throws NetworkErrorException instead of returning an ApiResult error, so
        // callers must catch it.
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }
        // The first lambda issues the call, and the trailing lambda runs with the response as its
        // receiver, so this below refers to it.
        return handleRetrofitRequest(
            {
                amenitiesApiInternal.fetchAmenitySpaceList(
                    filter
                )
            }
        ) {
            val list = AmenitySpaceMapper.toBmxAmenitySpaceList(this)
            // Pagination is only available when the document carries links
            val pagination = this.links?.let { Utils.getLinks(it) }
            // When links are absent, pagination is null, and the page still carries the mapped
            // list.
            Page(
                list, pagination
            )
        }
    }
}
