/*
 * Builds a door releases query for a list of property ids and an optional tenant id, and returns
 * the client's response flow for the caller's fetch policy. Unlike the call history and messages
 * sources, it sends no page size. A null tenant id becomes Absent, so it is left out of the query.
 */
package com.elnorel.elnorel.data.apollo_sources

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.isFromCache
import com.elnorel.elnorel.data.apollo_client.GraphQLApolloClient
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import graphql.DoorReleasesQuery

class DoorReleasesDataSourceImpl(
    private val apolloClient: GraphQLApolloClient
) : DoorReleasesDataSource {
    /**
     * The policy name is logged as soon as this method runs, before any collector subscribes to
     * the returned flow.
     */
    override fun getDoorReleases(
        ids: List<String>,
        tenantId: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<DoorReleasesQuery.Data>> {
        Logger2.debug("DoorReleasesDataSource FetchPolicy: ${fetchPolicy.name}")
        // The query is the same in both branches. The only difference is the onEach stage added
        // for CacheAndNetwork, under which a collector may get a cached response followed by a
        // network one.
        return if (fetchPolicy == FetchPolicy.CacheAndNetwork) {
            apolloClient.fetch(
                DoorReleasesQuery(
                    propertyIds = ids,
                    tenantId = Optional.presentIfNotNull(tenantId)
                ),
                fetchPolicy = fetchPolicy
            ).onEach {
                // Cached responses are read but passed on unchanged
                if (it.isFromCache) {
                    it.data
                }
            }
        } else {
            apolloClient.fetch(
                DoorReleasesQuery(
                    propertyIds = ids,
                    tenantId = Optional.presentIfNotNull(tenantId)
                ),
                fetchPolicy = fetchPolicy
            )
        }
    }
}
