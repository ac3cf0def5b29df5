/*
 * Wraps an Apollo query client so that queries and mutations run as flows on the IO dispatcher,
 * and their failures are logged and rethrown as mapped errors. fetch and perform return cold
 * flows, and nothing is sent until a caller collects them. fetchAllPages instead suspends: it
 * fully collects each page's flow before it builds the next query from that page's end cursor.
 */
package com.elnorel.elnorel.data.apollo_client

import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.apollographql.apollo3.exception.ApolloException
import com.elnorel.elnorel.domain.model.ErrorMapper
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import coroutines.CoroutineDispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import network.ApolloQueryClient
import paging.PageInfo

class GraphQLApolloClient(
    private val apolloClient: ApolloQueryClient,
    private val dispatchers: CoroutineDispatchers
) {

    fun <D : Query.Data>  fetch(query: Query<D>, fetchPolicy: FetchPolicy) =
        apolloClient
            .queryRequest(query)
            .fetchPolicy(fetchPolicy)
            .toFlow()
            .catch { throwable ->
                Logger2.log(query.name(), Result.failure(throwable))
                // Only queries are reported to analytics; perform logs its failures but does not
                // track them.
                AnalyticsTracker2.logError("${query.name()}  Query error", throwable)
                // Throwing inside catch ends the flow, so collectors receive the mapped error
                // instead of the raw throwable.
                throw when (throwable) {
                    is ApolloException -> ErrorMapper.fromApolloException(throwable)
                    else -> ErrorMapper.fromThrowable(throwable)
                }
            }.flowOn(dispatchers.io)

    /**
     * Mutations always use NetworkOnly, so the cache never answers them.
     */
    fun <D : Mutation.Data> perform(mutation: Mutation<D>) = apolloClient
        .mutationRequest(mutation)
        .fetchPolicy(FetchPolicy.NetworkOnly)
        .toFlow()
        .catch { throwable ->
            Logger2.log(mutation.name(), Result.failure(throwable))
            throw when (throwable) {
                is ApolloException -> ErrorMapper.fromApolloException(throwable)
                else -> ErrorMapper.fromThrowable(throwable)
            }
        }.flowOn(dispatchers.io)

    /**
     * Fetches every page of a paginated query, following each page's end cursor while
     * more pages are reported, and returns all extracted items as a single list.
     */
    suspend fun <D : Query.Data, Q : Query<D>, R> fetchAllPages(
        queryFactory: (cursor: String?) -> Q,
        extractPage: (D) -> Pair<List<R>, PageInfo?>,
        fetchPolicy: FetchPolicy
    ): List<R> {
        val result = mutableListOf<R>()
        var cursor: String? = null
        do {
            val query = queryFactory(cursor)
            // This is reset for every page, so data from an earlier page is never reused.
            var data: D? = null
            apolloClient
                .queryRequest(query)
                .fetchPolicy(fetchPolicy)
                .toFlow()
                .collect { response ->
                    // keep the last non-null data emitted for this page
                    if (response.data != null) {
                        // With a policy that emits more than once, such as cache then network, the
                        // later non-null response wins.
                        data = response.data
                    }
                }

            // If no response carried data, break leaves the loop and the items gathered so far are
            // returned, which can be an empty list.
            val (items, pageInfo) = extractPage(data ?: break)
            result.addAll(items)
            // A null pageInfo leaves the cursor null and also makes the loop condition false. If
            // hasNextPage is true and endCursor is "c2", the next query is built with "c2".
            cursor = pageInfo?.endCursor
        } while (pageInfo?.hasNextPage == true)
        return result
    }

}
