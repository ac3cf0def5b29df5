package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Query
import kotlin.coroutines.cancellation.CancellationException

/**
 * A null data field fails the non-null cast and, like any other thrown error but a cancellation,
 * comes back as Result.failure.
 */
internal suspend inline fun <reified D : Mutation.Data> ApolloCall<D>.wrapResponseToResultMutationData(): Result<D> {
    return try {
        val data: D = execute().data as D
        Result.success(data)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}

internal suspend inline fun <reified D : Query.Data> ApolloCall<D>.wrapResponseToResultQueryData(): Result<D> {
    return try {
        val data: D = execute().data as D
        Result.success(data)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
