/*
 * Groups every OperationErrorCode by its httpCode and stores the groups in a SparseArrayCompat
 * keyed by that code, so one HTTP status can map to several error codes, each list keeping the
 * order of values().
 */
package com.tallevo.error

import androidx.collection.SparseArrayCompat

/**
 * Creates and returns the map between HTTP code and the list of [AugustOperationException.OperationErrorCode]
 */
internal object HttpCodeMapProvider : () -> SparseArrayCompat<List<AugustOperationException.OperationErrorCode>> {

    override fun invoke(): SparseArrayCompat<List<AugustOperationException.OperationErrorCode>> {
        // fold starts each key's list with its first element and appends later ones, so no stored
        // list is empty.
        val k = AugustOperationException.OperationErrorCode.values().groupingBy  { it.httpCode }
            .fold(
                initialValueSelector = { key, element -> mutableListOf(element)},
                operation = { key, accumulator, element ->
                    accumulator.add(element)
                    accumulator
                }
            )
        // Capacity equals the number of distinct HTTP codes, and each mutable list is copied with
        // toList before it is stored.
        return SparseArrayCompat<List<AugustOperationException.OperationErrorCode>>(k.size).apply {
            k.forEach { (key, value) ->
                this.put(key, value.toList())
            }
        }
    }

}
