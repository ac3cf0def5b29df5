/*
 * Fetches messages for a list of tenant ids through the shared GraphQL client, always asking for
 * medium images and paging with an optional cursor. The caller's fetch policy is handed straight
 * to Apollo, and the resulting response flow is returned for the caller to collect. Both branches
 * build the same query from the same arguments.
 */
package com.elnorel.elnorel.data.data_source

import app.graphql.operations3.TenantMessagesQuery
import app.lorneno.data.MessagesDataSource
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.isFromCache
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import logging3.AppLogger

class MessagesDataSourceImpl(private val graphQLApolloClient: GraphQLApolloClient) : MessagesDataSource {

    /**
     * The ids and after arguments map one to one onto the query's tenantIds and after variables.
     */
    override fun getMessages(
        ids: List<String>,
        after: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<TenantMessagesQuery.MessagesData>> {

        // Unlike the door releases source, this logs only the policy name at info level, not the
        // ids.
        AppLogger.coreLogger.logInfo(
            this::class.java.simpleName,
            "getMessages ${fetchPolicy.name}"
        )

        if (fetchPolicy == FetchPolicy.CacheAndNetwork) {
            // imageSize is always "medium". Only the tenant ids and the cursor change between
            // calls, and a null `after` leaves the cursor absent.
            return graphQLApolloClient.fetch(
                query = TenantMessagesQuery(
                    tenantIds = ids,
                    imageSize = Optional.presentIfNotNull("medium"),
                    after = Optional.presentIfNotNull(after),
                ),
                fetchPolicy = fetchPolicy,
            ).onEach { response ->
                // Cached responses are only looked at; every emission is passed on unchanged
                if (response.isFromCache) {
                    response.data
                }
            }
        }

        // Every policy other than CacheAndNetwork ends here with an identical query and no onEach
        // stage, so its flow is the client's own.
        return graphQLApolloClient.fetch(
            query = TenantMessagesQuery(
                tenantIds = ids,
                imageSize = Optional.presentIfNotNull("medium"),
                after = Optional.presentIfNotNull(after),
            ),
            fetchPolicy = fetchPolicy,
        )
    }
}
