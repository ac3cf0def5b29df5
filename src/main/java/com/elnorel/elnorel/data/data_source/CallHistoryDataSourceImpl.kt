/*
 * Builds a TenantCallsQuery for the tenant ids, with medium-size images and an optional page
 * cursor, and returns the client's response flow under the given fetch policy. Both branches
 * return the same responses unchanged.
 */
package com.elnorel.elnorel.data.data_source

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.isFromCache
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import app.lorneno.data.CallHistoryDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import logging3.AppLogger
import app.graphql.operations3.TenantCallsQuery

internal class CallHistoryDataSourceImpl(
    private val graphQLApolloClient: GraphQLApolloClient,
) : CallHistoryDataSource {
    override fun getCallHistory(
        ids: List<String>,
        after: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<TenantCallsQuery.Data2>> {
        // This logs when the flow is built, not when it is collected.
        AppLogger.dataSource().info("CallHistoryDataSourceImpl", "getCallHistory ${fetchPolicy.name}")
        // A null `after` becomes Optional.Absent, so the first page is requested without a cursor.
        val query = TenantCallsQuery(
            tenantIds = ids,
            imageSize = Optional.presentIfNotNull("medium"),
            after = Optional.presentIfNotNull(after)
        )
        return if (fetchPolicy == FetchPolicy.CacheAndNetwork) {
            graphQLApolloClient.fetch(query = query, fetchPolicy = fetchPolicy)
                .onEach { apolloResponse ->
                    if (apolloResponse.isFromCache) {
                        val data = apolloResponse.data
                    }
                }
        } else {
            graphQLApolloClient.fetch(
                query = query,
                fetchPolicy = fetchPolicy
            )
        }
    }
}
