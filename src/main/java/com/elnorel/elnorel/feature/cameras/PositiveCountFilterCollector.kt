/*
 * Forwards a value only if its integer conversion is positive, so 0.7 is dropped; null throws.
 */
package com.elnorel.elnorel.feature.cameras

import kotlinx.coroutines.flow.FlowCollector

class PositiveCountFilterCollector(private val downstream: FlowCollector<Any?>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if ((value as Number).toInt() > 0) {
            downstream.emit(value)
        }
    }
}
