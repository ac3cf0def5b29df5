/*
 * Extension helpers that read an AuResult's value or error, run side effects while passing the
 * result through, and chain further results.
 */
package com.tallevo.network

import analytics.pairs.UnitHolder

fun <V : Any> AuResult<V>.getOrElse(): V? {
    return if (this is AuResult.Success<V>) value else null
}

fun <V : Any> AuResult<V>.getOrThrow(): V {
    // The cast relies on AuResult having just Success and Failure. A Failure's error is rethrown
    // as-is.
    return if (this is AuResult.Failure) throw error else (this as AuResult.Success<V>).value
}

fun <E : Throwable> AuResult<E>.getError(): Throwable? {
    return if (this is AuResult.Failure) error else null
}

fun <T : Any> AuResult<T>.onSuccess(action: (value: T) -> Unit): AuResult<T> {
    if (this is AuResult.Success<T>) {
        action(value)
    }
    return this
}

fun <T : Any> AuResult<T>.onFailure(action: (Throwable) -> Unit): AuResult<T> {
    if (this is AuResult.Failure) {
        action(error)
    }
    return this
}

/**
 * A Failure is returned unchanged, so transform runs only on success.
 */
inline fun <V : Any> AuResult<V>.andThen(transform: (V) -> AuResult<V>): AuResult<Any> {
    return if (this is AuResult.Success<V>) {
        transform(value)
    } else {
        this
    }
}
