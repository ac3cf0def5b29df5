/*
 * Wraps two queries on the shared client. The credentials fetch goes to the network and suspends
 * until the first response arrives. The request query is built with a new random request key and a
 * fixed source string, and is returned as a flow. The class implements no data source interface,
 * unlike the other sources here.
 */
package com.elnorel.elnorel.data.apollo_sources

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.apollo_client.GraphQLApolloClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import graphql.DormakabaCredentialsQuery
import graphql.DormakabaRequestQuery
import java.util.UUID

class SollaviaDataSourceImpl(
    private val apolloClient: GraphQLApolloClient
) {
    suspend fun getSollaviaCredentials(): ApolloResponse<DormakabaCredentialsQuery.Data> {
        val response = apolloClient.fetch(
            DormakabaCredentialsQuery(),
            fetchPolicy = FetchPolicy.NetworkOnly
        ).first()

        // A non-null errors list is thrown as an Exception holding the list's text, so a returned
        // response always has null errors.
        response.errors?.let {
            throw Exception("GraphQL Error: $it")
        }
        return response
    }

    fun getSollaviaRequest(): Flow<ApolloResponse<DormakabaRequestQuery.Data>> {
        // A new UUID on every call gives each call its own requestKey.
        val query = DormakabaRequestQuery(requestKey = Optional.presentIfNotNull(UUID.randomUUID().toString()), source = "sollavia")
        return apolloClient.perform(query = query)
    }
}
