/*
 * Loads one amenity space for the current tenant's unit and publishes the progress as view state.
 * Loading runs once from init and again on each retry. Every step sends an AmenityDetailsAction2
 * to stateReducer, and the reducer turns it into a new AmenityDetailsViewState. The fee strategy
 * is read from the tenant's building when a fetch succeeds.
 */
package com.elnorel.elnorel.feature.amenity.details

import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.AmenityDetailsRepository
import com.elnorel.elnorel.feature.amenity.details.AmenityDetailsViewState.LoadStatus
import kotlinx.coroutines.launch
import logging3.AppLogger as Loggers
import app.support.TenantHolder
import analytics.events.digitsOnly as takeDigitsOnly

class AmenityDetailsViewModel(
    private val amenityId: String,
    private val repository: AmenityDetailsRepository
) : BaseViewModel<AmenityDetailsViewState, AmenityDetailsAction2>(
    initialState = AmenityDetailsViewState()
) {
    init {
        loadAmenity()
    }

    private fun loadAmenity() {
        val tenant = TenantHolder.getCurrentTenant()
        // Gives null if the tenant, its unit or the unit id is null. A null or blank result is
        // rejected just below.
        val unitId = tenant
            ?.unit?.id
            ?.takeDigitsOnly()

        // In this case no request is made, and the state goes straight to ERROR without passing
        // through LOADING.
        if (unitId.isNullOrBlank()) {
            stateReducer.onEvent(AmenityDetailsAction2.SetError)
            return
        }

        stateReducer.onEvent(AmenityDetailsAction2.SetLoading)

        viewModelScope.launch {
            repository.fetchAmenitySpace(
                unitId = unitId,
                amenitySpaceId = amenityId
            ).onSuccess { amenity ->
                stateReducer.onEvent(
                    AmenityDetailsAction2.SetLoaded(
                        amenity = amenity,
                        feeStrategy = tenant?.building
                            ?.amenityReservationsFeeStrategy
                    )
                )
            }.onFailure { t ->
                Loggers.coreLogger.logInfo("AmenityDetailsViewModel", "loadAmenity failed: ${t.message}")
                // Every failure ends in ERROR, and only the throwable's message is logged.
                stateReducer.onEvent(AmenityDetailsAction2.SetError)
            }
        }
    }

    fun onEvent(event: AmenityDetailsAction) {
        when (event) {
            is AmenityDetailsAction.RetryAmenityDetails -> {
                // A retry repeats the whole load, so it reads the current tenant again.
                loadAmenity()
            }
        }
    }

    override fun reducer(
        state: AmenityDetailsViewState,
        action: AmenityDetailsAction2
    ): AmenityDetailsViewState {
        // Each case builds a new state from defaults instead of copying the old one. For example,
        // SetLoading after a successful load drops the loaded amenity and fee strategy.
        return when (action) {
            AmenityDetailsAction2.SetError -> {
                AmenityDetailsViewState(LoadStatus.ERROR)
            }

            AmenityDetailsAction2.SetLoading -> {
                AmenityDetailsViewState(LoadStatus.LOADING)
            }

            is AmenityDetailsAction2.SetLoaded -> {
                AmenityDetailsViewState(LoadStatus.LOADED, action.amenity, action.feeStrategy)
            }
        }
    }

    companion object
}
