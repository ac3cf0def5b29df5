/*
 * Builds a cold flow that gets every amenity space for the given tenant ids and emits them once,
 * as a single list. It passes GraphQLApolloClient.fetchAllPages a builder that turns a cursor into
 * a TenantAmenitiesQuery and an extractor that turns each response into items and page info.
 * Cancellation is rethrown as it is; any other failure is wrapped.
 */
package com.elnorel.elnorel.data.data_source

import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import app.lorneno.data.AmenitiesDataSource
import app.bmx.AmenitySpacePreview
import domain.toAmenitySpacePreview
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging3.AppLogger
import app.graphql.operations3.TenantAmenitiesQuery

internal class AmenitiesDataSourceImpl(
    private val graphQLApolloClient: GraphQLApolloClient
) : AmenitiesDataSource {
    override fun fetchAllAmenities(
        ids: List<String>,
        fetchPolicy: FetchPolicy
    ): Flow<List<AmenitySpacePreview>> {
        // The flow is cold: nothing is fetched until it is collected, and each collection runs the
        // whole fetch again.
        return flow {
            AppLogger.dataSource().debug("AmenitiesDataSourceImpl", "fetchAllAmenities ids:$ids")
            try {
                // A null cursor becomes an absent `after` argument, so the first request starts
                // from the beginning.
                val all = graphQLApolloClient.fetchAllPages(
                    buildRequest = { cursor ->
                        TenantAmenitiesQuery(
                            tenantIds = ids,
                            after = Optional.presentIfNotNull(cursor)
                        )
                    },
                    extractPageData = { data ->
                        val tenantAmenities = data.nodes.firstOrNull()?.onTenant?.amenities
                        val page = tenantAmenities?.pageInfo?.pageInfoFragment
                        val items = tenantAmenities?.nodes?.mapNotNull {
                            // Only the first returned node is read, and every preview is tagged
                            // with `ids.first()`. Null nodes and nodes without the AmenitySpace
                            // fragment are dropped. If the amenities connection is null, the page
                            // gives no items and null page info.
                            it?.onAmenitySpace
                                ?.tenantAmenitySpaceFragment
                                ?.toAmenitySpacePreview(ids.first())
                        }.orEmpty()
                        items to page
                    },
                    fetchPolicy = fetchPolicy
                )
                emit(all)
            } catch (e: CancellationException) {
                // This must come before the Throwable catch, or coroutine cancellation would be
                // turned into the wrapped RuntimeException.
                throw e
            } catch (t: Throwable) {
                // Any other failure from paging or mapping is rethrown wrapped, with the original
                // kept as the cause.
                throw RuntimeException("Error fetching Amenities", t)
            }
        }
    }
}
