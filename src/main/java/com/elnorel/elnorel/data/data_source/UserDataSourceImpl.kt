/*
 * Loads the current user with a fetch policy chosen by the caller. It takes the first response
 * from the client's flow inside handleErrors, which is also given a lambda that returns null.
 */
package com.elnorel.elnorel.data.data_source

import app.graphql.operations3.CurrentUserQuery
import app.lorneno.data.UserDataSource
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import com.elnorel.elnorel.utils.handleErrors
import kotlinx.coroutines.flow.first

class UserDataSourceImpl(private val graphQLApolloClient: GraphQLApolloClient) : UserDataSource {
    override suspend fun getCurrentUser(policy: FetchPolicy)=
        handleErrors({ null }) {
            graphQLApolloClient.fetch(query = CurrentUserQuery(), fetchPolicy = policy).first()
        }
}
