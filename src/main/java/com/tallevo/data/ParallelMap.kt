package com.tallevo.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Runs f for every element concurrently in a new scope and waits for all results.
suspend fun <T, R> Iterable<T>.pmap(f: suspend (T) -> R): List<R> =
    coroutineScope { map { async { f(it) } }.awaitAll() }
