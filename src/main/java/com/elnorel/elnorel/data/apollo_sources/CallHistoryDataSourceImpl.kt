/*
 * Builds a call history query for a list of property ids and an optional tenant id, and returns
 * the client's response flow for whichever fetch policy the caller passes. Every request asks for
 * the fixed page size "medium". A null tenant id becomes Absent through Optional.presentIfNotNull,
 * so it is left out of the query instead of being sent as null. CacheAndNetwork adds an onEach
 * stage to the flow; every other policy returns the client's flow as it is.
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
import graphql.CallHistoryQuery

class CallHistoryDataSourceImpl(
    private val apolloClient: GraphQLApolloClient
) : CallHistoryDataSource {
    /**
     * The policy is logged when this method is called, not when the flow is collected, so each
     * call logs once even if the returned flow is never collected.
     */
    override fun getCallHistory(
        ids: List<String>,
        tenantId: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<CallHistoryQuery.Data>> {
        Logger2.debug("CallHistoryDataSource FetchPolicy: ${fetchPolicy.name}")
        // Both branches build the same query. Only CacheAndNetwork, which can deliver a cached
        // response before the network one, gets the extra stage.
        return if (fetchPolicy == FetchPolicy.CacheAndNetwork) {
            apolloClient.fetch(
                CallHistoryQuery(
                    propertyIds = ids,
                    paginationSize = Optional.presentIfNotNull("medium"),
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
                CallHistoryQuery(
                    propertyIds = ids,
                    paginationSize = Optional.presentIfNotNull("medium"),
                    tenantId = Optional.presentIfNotNull(tenantId)
                ),
                fetchPolicy = fetchPolicy
            )
        }
    }
}
