/*
 * Requests an auth token for the current tenant through a GraphQL mutation and returns the first
 * response the client emits.
 */
package app.lorneno.data

import app.graphql.operations3.RequestLornenoUserAuthTokenMutation
import app.support.TenantHolder
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import kotlinx.coroutines.flow.first
import logging3.AppLogger
import java.util.UUID

class LornenoAuthDataSource(private val graphQLApolloClient: GraphQLApolloClient) {

    suspend fun requestAuthToken(): ApolloResponse<RequestLornenoUserAuthTokenMutation.Data> {
        AppLogger.coreLogger.logInfo("LornenoDataSource", "requestLornenoUserAuthTokenMutation()")
        // Throws before any network call when no tenant is set or the tenant has no id.
        val currentTenantId = TenantHolder.getCurrentTenant()?.id ?: throw IllegalStateException("Cannot request Lorneno auth token: tenant ID is unavailable")
        // Each call sends a fresh random UUID as clientMutationId.
        val mutation = RequestLornenoUserAuthTokenMutation(
            clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString()),
            tenantId = currentTenantId
        )

        // first() suspends until one response arrives, and throws NoSuchElementException if the
        // flow ends empty.
        @Suppress("UNCHECKED_CAST")
        return graphQLApolloClient.perform(mutation)
            .first() as ApolloResponse<RequestLornenoUserAuthTokenMutation.Data>
    }

}
