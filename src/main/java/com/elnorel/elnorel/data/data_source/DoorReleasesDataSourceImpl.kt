/*
 * Fetches door releases for a list of ids through the shared GraphQL client, with an optional
 * paging cursor and a fetch policy chosen by the caller. The Apollo response flow goes back to the
 * caller as is, so what it emits depends on the policy passed in.
 */
package com.elnorel.elnorel.data.data_source

import app.graphql.operations3.TenantDoorReleasesQuery
import app.lorneno.data.DoorReleasesDataSource
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.isFromCache
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import logging3.AppLogger

class DoorReleasesDataSourceImpl(private val graphQLApolloClient: GraphQLApolloClient) :
    DoorReleasesDataSource {

    /**
     * Each call builds a fresh query from ids and after; a null after becomes an absent Optional,
     * so no cursor variable is sent.
     */
    override fun getDoorReleases(
        ids: List<String>,
        after: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<TenantDoorReleasesQuery.Data2>> {
        // Logs the id list and policy name at verbose level before the request is built.
        AppLogger.coreLogger.logVerbose(
            this::class.java.simpleName,
            "getDoorReleases ids:$ids ${fetchPolicy.name}"
        )
        // Only CacheAndNetwork gets the onEach stage, and every other policy returns the client's
        // flow directly.
        if (fetchPolicy == FetchPolicy.CacheAndNetwork) {
            return graphQLApolloClient.fetch(
                query = TenantDoorReleasesQuery(ids, Optional.presentIfNotNull(after)),
                fetchPolicy = fetchPolicy,
            ).onEach { response ->
                // Cached responses are only looked at; every emission is passed on unchanged
                if (response.isFromCache) {
                    response.data
                }
            }
        }
        return graphQLApolloClient.fetch(
            query = TenantDoorReleasesQuery(ids, Optional.presentIfNotNull(after)),
            fetchPolicy = fetchPolicy,
        )
    }
}
