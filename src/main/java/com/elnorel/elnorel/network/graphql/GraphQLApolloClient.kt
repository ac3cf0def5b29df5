/*
 * Runs GraphQL queries, paged queries and mutations through an Apollo client, adjusting cache use
 * to the current connection state. queryFlow turns the requested fetch policy into one that suits
 * the connection state. On a cache miss it retries network-only when online, or raises a network
 * exception when offline. fetch adds error reporting to that flow and runs it on the IO
 * dispatcher, while fetchAllPages calls queryFlow once per cursor and joins the items until page
 * info reports no next page. perform always sends mutations network-only and converts failures
 * into the app's exception types.
 */
package com.elnorel.elnorel.network.graphql

import client.GraphQLClient
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.exception.CacheMissException
import com.elnorel.elnorel.utils.mapApolloException
import com.elnorel.elnorel.utils.mapException
import connectivity.NetworkMonitor
import app.logging2.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import logging3.AppLogger
import app.gql.fragments.PageInfoFragment
import analytics.events.resolveFetchPolicy
import analytics.events.ErrorUtils

class GraphQLApolloClient(
    private val apolloClient: ApolloClient,
    private val dispatchers: DispatcherProvider,
    private val networkMonitor: NetworkMonitor,
) : GraphQLClient {

    companion object

    private fun <D : Query.Data> queryFlow(query: Query<D>, fetchPolicy: FetchPolicy): Flow<ApolloResponse<D>> {
        // Connection state is read once, when the flow is built rather than when it is collected,
        // so the policy choice and both catch branches below use this same snapshot.
        val isOnline = networkMonitor.getConnectionFlow().value
        val resolvedPolicy = fetchPolicy.resolveFetchPolicy(isOnline)

        return apolloClient.query(query)
            .fetchPolicy(resolvedPolicy)
            .toFlow()
            .catch { e ->
                if (e is CacheMissException && isOnline) {
                    // This branch is taken only if the snapshot said online.
                    AppLogger.coreLogFacade.logWarningMessage(
                        "NorbeVik",
                        "Cache miss for ${query.name()}, retrying with NetworkOnly: ${e.message}",
                    )
                    // The retry's responses continue the same flow, so the collector sees them as
                    // if the first attempt had succeeded; errors thrown by the retry flow go
                    // downstream and are not caught again here.
                    emitAll(
                        apolloClient.query(query)
                            .fetchPolicy(FetchPolicy.NetworkOnly)
                            .toFlow(),
                    )
                } else if (e is CacheMissException) {
                    AppLogger.coreLogFacade.logWarningMessage(
                        "NorbeVik",
                        "Cache miss while offline for ${query.name()} — no data available",
                    )
                    // An offline cache miss is turned into a network exception, so callers see a
                    // connectivity failure rather than a cache error.
                    throw ApolloNetworkException(
                        "No cached data available and device is offline",
                    )
                } else {
                    // Any error other than a cache miss passes through unchanged.
                    throw e
                }
            }
    }

    override fun <D : Query.Data> fetch(
        query: Query<D>,
        fetchPolicy: FetchPolicy,
    ): Flow<ApolloResponse<D>> {
        return queryFlow(query, fetchPolicy)
            .catch {
                // The error is reported and then rethrown, so the collector still receives it
                // after reporting.
                ErrorUtils.reportError(it, "${query.name()} Query error")
                throw it
            }
            .flowOn(dispatchers.io)
    }

    /**
     * Needed for the cast of the page data to D, which is taken from the query built by
     * buildRequest.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <D : Query.Data, Q : Query<D>, R> fetchAllPages(
        buildRequest: (cursor: String?) -> Q,
        extractPageData: (D) -> Pair<List<R>, PageInfoFragment?>,
        fetchPolicy: FetchPolicy,
    ): List<R> {
        // Items from every page are added here in page order.
        val allItems = mutableListOf<R>()
        // A null cursor asks for the first page.
        var cursor: String? = null
        var pageCount = 0

        while (true) {
            pageCount++
            val currentCursor: String? = cursor
            val query = buildRequest(cursor)
            val queryName = query.name()

            // Track response state for this page with error detection
            var pageHasErrors = false
            // Holds the last non-null data the flow emitted for this page, so a later response
            // replaces an earlier one.
            var pageData: Operation.Data? = null
            var cacheMissError: CacheMissException? = null

            try {
                // The offline case of queryFlow ends up as an ApolloNetworkException, which is
                // logged and rethrown by the ApolloException branch below.
                queryFlow(query, fetchPolicy).collect { response ->
                    if (response.hasErrors()) {
                        // GraphQL errors do not stop paging: a response that carries errors
                        // together with data still adds its items.
                        pageHasErrors = true
                        val errorMessages = response.errors?.joinToString("; ") { it.message }
                        AppLogger.coreLogFacade.logErrorMessage(
                            "GraphQLApolloClient",
                            "GraphQL errors in fetchAllPages for $queryName (page $pageCount, requestedFetchPolicy=${fetchPolicy.name}, cursor=$currentCursor): $errorMessages",
                        )
                    }

                    response.data?.let { data ->
                        pageData = data
                    }

                    // Null data with errors was already logged above, so only the silent case is
                    // warned about here.
                    if (response.data == null && !pageHasErrors) {
                        AppLogger.coreLogFacade.logWarningMessage(
                            "GraphQLApolloClient",
                            "Null data without errors in fetchAllPages for $queryName (page $pageCount, requestedFetchPolicy=${fetchPolicy.name}, cursor=$currentCursor)",
                        )
                    }
                }
            } catch (e: CacheMissException) {
                // The cache miss is stored, not thrown, so the online check and the retry below
                // can decide what happens to it.
                cacheMissError = e
            } catch (e: ApolloException) {
                AppLogger.coreLogFacade.logErrorMessage(
                    "GraphQLApolloClient",
                    "Apollo exception in fetchAllPages for $queryName (page $pageCount, requestedFetchPolicy=${fetchPolicy.name}, cursor=$currentCursor): ${e.javaClass.simpleName} - ${e.message}",
                )
                // Rethrowing ends the whole paged fetch, and items from earlier pages are
                // discarded.
                throw e
            } catch (e: Exception) {
                AppLogger.coreLogFacade.logErrorMessage(
                    "GraphQLApolloClient",
                    "Unexpected exception in fetchAllPages for $queryName (page $pageCount, requestedFetchPolicy=${fetchPolicy.name}, cursor=$currentCursor): ${e.javaClass.simpleName} - ${e.message}",
                )
                throw e
            }

            // On a cache miss, retry with NetworkOnly while online; fail while offline
            if (cacheMissError != null) {
                // Connectivity is read again here, not taken from queryFlow's earlier snapshot.
                val isOnline = networkMonitor.getConnectionFlow().value
                if (!isOnline) {
                    AppLogger.coreLogFacade.logErrorMessage(
                        "GraphQLApolloClient",
                        "Cache miss while offline in fetchAllPages for $queryName (page $pageCount, cursor=$currentCursor): ${cacheMissError.message}",
                    )
                    throw cacheMissError
                }
                AppLogger.coreLogFacade.logWarningMessage(
                    "GraphQLApolloClient",
                    "Cache miss in fetchAllPages for $queryName (page $pageCount, cursor=$currentCursor), retrying with NetworkOnly: ${cacheMissError.message}",
                )
                try {
                    // The retry goes straight to the client instead of through queryFlow, so it
                    // has no further cache-miss fallback.
                    apolloClient.query(query)
                        .fetchPolicy(FetchPolicy.NetworkOnly)
                        .toFlow()
                        .collect { response ->
                            if (response.hasErrors()) {
                                pageHasErrors = true
                                val errorMessages = response.errors?.joinToString("; ") { it.message }
                                AppLogger.coreLogFacade.logErrorMessage(
                                    "GraphQLApolloClient",
                                    "GraphQL errors after NetworkOnly retry for $queryName (page $pageCount): $errorMessages",
                                )
                            }
                            response.data?.let { pageData = it }
                        }
                } catch (retryException: Exception) {
                    AppLogger.coreLogFacade.logErrorMessage(
                        "GraphQLApolloClient",
                        "NetworkOnly retry failed for $queryName (page $pageCount, cursor=$currentCursor): ${retryException.javaClass.simpleName} - ${retryException.message}",
                    )
                    // The original cache miss is thrown, and the retry's own exception is only
                    // logged.
                    throw cacheMissError
                }
            }

            // Check if we got data and process pagination in the same way (for retry or main path)
            val data = pageData
            // Missing data ends the loop without an error, so the items from earlier pages are
            // still returned. For example, if page 2 yields no data, the caller gets page 1's
            // items.
            if (data == null) {
                AppLogger.coreLogFacade.logWarningMessage(
                    "GraphQLApolloClient",
                    "No data received in fetchAllPages for $queryName (page $pageCount, requestedFetchPolicy=${fetchPolicy.name}, cursor=$currentCursor, hasErrors=$pageHasErrors) - breaking pagination loop",
                )
                break
            }

            // Process paginated data
            val (items, pageInfo) = extractPageData(data as D)
            // Log if we got no items on the first page (might indicate a parsing issue)
            if (items.isEmpty() && pageCount == 1) {
                AppLogger.coreLogFacade.logDebug(
                    "GraphQLApolloClient",
                    "Empty result set for $queryName on first page (requestedFetchPolicy=${fetchPolicy.name}) - this may indicate no data or a parsing issue",
                )
            }
            // The cast above assumes the data came from the query that buildRequest built.
            allItems.addAll(items)

            // A null pageInfo, or a hasNextPage that is false or null, ends paging. For example,
            // if page 1 reports hasNextPage=true with endCursor "x", the next call is
            // buildRequest("x").
            if (pageInfo?.hasNextPage != true) break
            // If endCursor is null, the next buildRequest call gets null, as it does for the first
            // page.
            cursor = pageInfo.endCursor
        }

        return allItems
    }

    override fun <D : Mutation.Data> perform(mutation: Mutation<D>): Flow<ApolloResponse<D>> {
        // Mutations always use NetworkOnly, whatever the cache holds.
        return apolloClient.mutation(mutation)
            .fetchPolicy(FetchPolicy.NetworkOnly)
            .toFlow()
            .catch {
                // The full stack trace is logged under the mutation's name before the error is
                // converted.
                AppLogger.errorLogFacade.logErrorMessage(mutation.name(), it.stackTraceToString())
                // Apollo failures go through mapApolloException and all other failures through
                // mapException, so collectors receive the converted exception instead of the raw
                // one.
                throw if (it is ApolloException) mapApolloException(it) else mapException(it)
            }
            .flowOn(dispatchers.io)
    }
}
