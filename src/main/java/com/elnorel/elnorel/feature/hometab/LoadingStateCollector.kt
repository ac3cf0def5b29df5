/*
 * Mirrors each emitted loading flag into the view model's loading state.
 */
package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector

class LoadingStateCollector(
    private val model: HomeTabViewModel
) : FlowCollector<Boolean> {
    
    override suspend fun emit(value: Boolean) {
        model.getLoadingState().value = value
    }
}
