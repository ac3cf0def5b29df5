/*
 * Queries and mutations come back as Flows of Apollo responses, while the paged fetch suspends and
 * returns one flat list of items.
 */
package client

import app.gql.fragments.PageInfoFragment
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.flow.Flow

/** The app's GraphQL client (GraphQLApolloClient): queries, every page of a paged query, mutations. */
interface GraphQLClient {
    fun <D : Query.Data> fetch(query: Query<D>, fetchPolicy: FetchPolicy): Flow<ApolloResponse<D>>

    /**
     * buildRequest makes the query for a cursor, possibly null; extractPageData splits a page into
     * its items and its page info.
     */
    suspend fun <D : Query.Data, Q : Query<D>, R> fetchAllPages(
        buildRequest: (cursor: String?) -> Q,
        extractPageData: (D) -> Pair<List<R>, PageInfoFragment?>,
        fetchPolicy: FetchPolicy,
    ): List<R>

    fun <D : Mutation.Data> perform(mutation: Mutation<D>): Flow<ApolloResponse<D>>
}
