/*
 * Passes tenant LPR settings responses through unchanged, but fails the flow on the first response
 * that has errors.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

internal fun Flow<ApolloResponse<*>>.checkLprSettingsErrors(): Flow<ApolloResponse<*>> =
    onEach { response ->
        if (response.hasErrors()) {
            val message = response.errors?.firstOrNull()?.message ?: "Unknown error"
            // error throws IllegalStateException, which ends the flow for downstream collectors.
            error(message)
        }
    }
