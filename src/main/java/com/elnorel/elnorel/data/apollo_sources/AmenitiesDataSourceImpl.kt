/*
 * Fetches the amenities that belong to a list of ids through the shared GraphQL client and exposes
 * them as a cold Flow that emits one list per collection. The client receives a builder that turns
 * a cursor into an AmenitiesQuery and a mapper that turns each response into a page of items plus
 * its PageInfo. Cancellation passes through unchanged, and every other failure is wrapped.
 */
package com.elnorel.elnorel.data.apollo_sources

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.apollo_client.GraphQLApolloClient
import e9.AmenitiesQuery
import g9.PageInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import amenities.Amenity
import n2.AmenityMapper
import app.lorneno.data.AmenitiesDataSource
import u.QueryFactory
import logging.Logger

class AmenitiesDataSourceImpl(
    private val graphQLApolloClient: GraphQLApolloClient
) : AmenitiesDataSource {

    override fun fetchAllAmenities(
        ids: List<String>,
        fetchPolicy: FetchPolicy
    ): Flow<List<Amenity>> = flow {
        // The flow is cold, so this log line and the whole fetch run again on every collection.
        Logger.getLogger().log(TAG, "fetchAllAmenities ids:${ids}")

        try {
            // A null cursor is passed straight to QueryFactory.create, unchanged.
            val queryBuilder = { cursor: String? ->
                AmenitiesQuery(
                    ids = ids,
                    queryInput = QueryFactory.create(cursor)
                )
            }

            // Only the first result node is read. A missing level anywhere in the path gives an
            // empty list and a null PageInfo, and edges without a node or fragment are dropped.
            // Mapping an edge calls ids.first(), so empty ids with a non-empty response throw, and
            // that error is wrapped below.
            val itemsMapper: (AmenitiesQuery.Data) -> Pair<List<Amenity>, PageInfo?> = { data ->
                val result = data.results.firstOrNull()?.node
                val amenities = result?.amenities
                val pageInfo = amenities?.page?.pageInfo

                val list = amenities?.edges?.mapNotNull { edge ->
                    edge?.node?.fragment?.let { fragment ->
                        AmenityMapper.map(fragment, ids.first())
                    }
                } ?: emptyList()

                Pair(list, pageInfo)
            }

            // Whatever the client returns is emitted once, as a single list.
            val items = graphQLApolloClient.fetch(queryBuilder, itemsMapper, fetchPolicy)
            emit(items)

        } catch (cancellation: CancellationException) {
            // Rethrowing keeps coroutine cancellation working instead of turning it into a
            // RuntimeException.
            throw cancellation
        } catch (throwable: Throwable) {
            // Any other failure while building, mapping or emitting is rethrown here, with the
            // original kept as the cause.
            throw RuntimeException(
                "Error fetching Amenities",
                throwable
            )
        }
    }

    companion object {
        private const val TAG = "AmenitiesDataSourceImpl"
    }
}
