package com.elnorel.elnorel.data.data_source

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.dto.UserRole
import com.elnorel.elnorel.model.dto.mapToUserRole
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import app.graphql.operations3.RolesQuery
import app.lorneno.data.UserRoleDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import logging3.AppLogger

class UserRoleDataSourceImpl(
    private val apolloClient: GraphQLApolloClient
) : UserRoleDataSource {

    /**
     * With CacheAndNetwork a cached result may be emitted before the network one, so collectors
     * can see two values. A response without role data becomes a failure, not an empty list, and
     * so does a failed query.
     */
    override suspend fun getRoles(): Flow<Result<List<UserRole>>> {
        AppLogger.core.logInfo("UserRoleDataSourceImpl", "getRoles")
        val query = RolesQuery()
        return apolloClient
            .fetch(query = query, fetchPolicy = FetchPolicy.CacheAndNetwork)
            .map { it.data?.roles?.nodes?.mapNotNull { role -> role.mapToUserRole() } }
            .map { roles ->
                roles?.let { Result.success(it) } ?: Result.failure(exception = Exception("Roles query returned null data"))
            }
            .catch { exception ->
                AppLogger.core.logErrorMessage(
                    "UserRoleDataSourceImpl",
                    "Failed to fetch roles: ${exception.message} Description: ${exception.localizedMessage}"
                )
                emit(Result.failure(exception))
            }
    }
}
