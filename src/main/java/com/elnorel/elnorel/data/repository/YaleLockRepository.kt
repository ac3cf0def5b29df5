/*
 * Requests a Yale user auth token by sending a GraphQL mutation through GraphQLApolloClient, and
 * turns the result into a YaleAuthToken or null. getYaleAuthToken works in three stages. First a
 * try block logs the request, performs the mutation and takes the first response. Then it checks
 * that response for GraphQL errors. Finally it checks that both the token and its access token are
 * present. Each failing stage logs through AppLogger and returns null, and only a thrown exception
 * is also passed to ErrorUtils.
 */
package com.elnorel.elnorel.data.repository

import analytics.events.ErrorUtils
import app.bmx.YaleAuthToken
import app.graphql.operations3.RequestYaleUserAuthTokenMutation
import com.apollographql.apollo3.api.Optional
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import java.util.UUID
import kotlinx.coroutines.flow.first
import logging3.AppLogger

/**
 * Holds no state besides the client, so each call to getYaleAuthToken sends a fresh mutation.
 */
class YaleLockRepository(private val graphQLApolloClient: GraphQLApolloClient) {

    /**
     * Fetches a Yale user auth token from the server.
     */
    suspend fun getYaleAuthToken(): YaleAuthToken? {
        // The try is used as an expression: on success it yields the response, and the catch
        // returns from the whole function, so response is always set below.
        val response = try {
            AppLogger.getCoreLogger().logInfo(
                "YaleLockRepository",
                "requestYaleUserAuthTokenMutation()"
            )

            // Each call sends a new random UUID as clientMutationId, so no two requests share an ID.
            val requestUserAuthTokenMutation = RequestYaleUserAuthTokenMutation(
                clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString())
            )

            // first() suspends until the flow emits once and ignores later emissions; an empty
            // flow throws NoSuchElementException, which the catch handles.
            graphQLApolloClient.perform(requestUserAuthTokenMutation).first()
        } catch (e: Exception) {
            AppLogger.getCoreLogger().logErrorMessage(
                "YaleLockRepository",
                "getYaleAuthToken failed: ${e.message}",
            )

            ErrorUtils.reportError(e, "YaleLockRepository")

            return null
        }

        // Only the first GraphQL error is logged, and any partial data in the response is not
        // read.
        if (response.hasErrors()) {
            AppLogger.getCoreLogger().logErrorMessage(
                "YaleLockRepository",
                "getYaleAuthToken failed: ${response.errors?.firstOrNull()}",
            )

            return null
        } else {
            val token = response.data?.requestYaleUserAuthToken?.userAuthToken
            val accessToken = token?.accessToken

            // A token without an accessToken counts as missing, because YaleAuthToken is built
            // from the non-null access token.
            if (token == null || accessToken == null) {
                AppLogger.getCoreLogger().logErrorMessage(
                    "YaleLockRepository",
                    "getYaleAuthToken is null",
                )

                return null
            } else {
                AppLogger.getCoreLogger().logDebug(
                    "YaleLockRepository",
                    "Yale auth token fetched, expiresIn=${token.expiresIn}s"
                )

                return YaleAuthToken(accessToken = accessToken, expiresIn = token.expiresIn)
            }
        }
    }

    companion object
}
