package app.lorneno.data

import app.graphql.operations3.CurrentUserQuery
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.cache.normalized.FetchPolicy

/** The current user from the GraphQL API; a failed fetch is a failed Result, as UserDataSourceImpl gives it. */
interface UserDataSource {
    suspend fun getCurrentUser(policy: FetchPolicy): Result<ApolloResponse<CurrentUserQuery.Data>?>
}
