/*
 * Wraps two GraphQL operations for the sollavia mobile credential. One is a network-only query
 * whose first response is awaited and turned into an exception if it carries errors. The other is
 * a mutation whose response flow is handed back unchanged. The two methods share only the client
 * and need no call order.
 */
package com.elnorel.elnorel.data.data_source

import app.graphql.operations3.MobileSollaviaCredentialQuery
import app.graphql.operations3.RequestMobileCredentialMutation
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import logging3.AppLogger
import java.util.UUID

class SollaviaDataSource(
    private val graphQLApolloClient: GraphQLApolloClient,
) {
    suspend fun getSollaviaCredentials(): ApolloResponse<MobileSollaviaCredentialQuery.Data> {

        AppLogger.coreLogger.logInfo(
            this::class.java.simpleName,
            "getSollaviaCredentials()"
        )
        // NetworkOnly skips the normalized cache, and first() suspends until the first emission
        // arrives.
        val response = graphQLApolloClient.fetch(
            query = MobileSollaviaCredentialQuery(),
            fetchPolicy = FetchPolicy.NetworkOnly
        ).first()

        // Any non-null error list, even an empty one, throws, so a response with errors never
        // reaches the caller, even if it also has data.
        response.errors?.let { errors ->
            throw Exception("GraphQL Error: $errors")
        }

        return response
    }

    fun requestMobileCredential(): Flow<ApolloResponse<RequestMobileCredentialMutation.Data>> {
        AppLogger.coreLogger.logInfo(
            this::class.java.simpleName,
            "requestMobileCredential()"
        )
        // A new random UUID is sent as clientMutationId on each call, and brand is fixed to
        // sollavia.
        return graphQLApolloClient.perform(
            RequestMobileCredentialMutation(
                clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString()),
                brand = "sollavia"
            )
        )
    }
}
