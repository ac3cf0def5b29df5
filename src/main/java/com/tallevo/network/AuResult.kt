/*
 * Success-or-failure result that holds either a value or a Throwable. operate hands it to the
 * matching callback.
 */
package com.tallevo.network

import analytics.pairs.UnitHolder

sealed class AuResult<out V : Any> {

    data class Success<out V : Any>(val value: V) : AuResult<V>()

    data class Failure(val error: Throwable) : AuResult<Nothing>()

    /**
     * The callbacks' return values are discarded.
     */
    fun operate(onSuccess: (V) -> UnitHolder, onError: (Throwable) -> UnitHolder) {
        if (this is Success<V>) {
            onSuccess.invoke(value)
        } else if (this is Failure) {
            onError.invoke(error)
        }
    }
}
