/*
 * Hands each emitted set of in-range access point ids straight to the fragment's adapter; a
 * non-set emission throws ClassCastException.
 */
package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector

internal class BleSetCollector(private val fragment: HomeTabFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val ids = value as Set<*>
        fragment.mAdapter.setInRangeAccessPointIds(ids as Set<String>)
    }
}
