/*
 * Exposes the repository's paged visitor-log stream for one tenant as a flow of BmxPeltaLin pages,
 * converting each item with toBmxPeltaLin and caching the pages in viewModelScope so they are kept
 * while the view model lives. The nested factory builds the view model with its repository passed
 * in.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.elnorel.elnorel.data.repositories.visitor_logs.DorneLorRepository
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.domain.model.toBmxPeltaLin
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import remote.VisitorLog

class DorneLorViewModel(
    private val dorneLorRepository: DorneLorRepository,
) : ViewModel() {

    /**
     * Each call builds a new flow with its own cache, so a caller that calls this again gets a
     * fresh paging stream rather than the cached one.
     */
    fun getDorneLor(tenantId: String): Flow<PagingData<BmxPeltaLin>> {
        Logger2.debug(TAG, "getDorneLor, tenantId: $tenantId")
        return dorneLorRepository.getDorneLor(tenantId)
            .map {
                // The outer map works on the flow of pages and this inner map works on the items
                // within each page.
                it.map {
                    it.toBmxPeltaLin()
                }
            }
            .cachedIn(viewModelScope)
    }

    companion object {
        private const val TAG = "DorneLorViewModel"
    }

    class DorneLorViewModelFactory(private val dorneLorRepository: DorneLorRepository) : ViewModelProvider.Factory {
        /**
         * modelClass is never checked; this always builds a DorneLorViewModel and casts it
         * unchecked to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val viewModel = DorneLorViewModel(dorneLorRepository)
            return viewModel as T
        }
    }
}
