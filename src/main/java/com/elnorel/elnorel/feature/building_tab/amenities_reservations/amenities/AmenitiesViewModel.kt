/*
 * Loads amenity previews for the current tenant and exposes them as LiveData, with failures
 * exposed separately as single-use messages. fetchAmenitiesList cancels any earlier job and
 * collects the service's flow in viewModelScope. Each Result is posted to the list on success or
 * to errors on failure. Without a current tenant no fetch starts and nothing is posted.
 */
package com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bmx.AmenitySpacePreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import account.terms.AmenityService
import app.support.SingleUseValue
import app.support.TenantHolder

class AmenitiesViewModel(
    private val amenitiesRepository: AmenityService
) : ViewModel() {

    private val amenitiesData = MutableLiveData<List<AmenitySpacePreview>>()
    val amenities: LiveData<List<AmenitySpacePreview>> = amenitiesData

    private val errorsData = MutableLiveData<SingleUseValue<String>>()
    val errors: LiveData<SingleUseValue<String>> = errorsData

    private var fetchJob: Job? = null

    fun fetchAmenitiesList() {
        TenantHolder.getCurrentTenant()?.let { currentTenant ->
            fetchJob?.cancel()
            // Cancelling first means only the latest request keeps posting, so a slower earlier
            // collection cannot overwrite a newer unit's list.
            fetchJob = viewModelScope.launch {
                val amenitiesResult = amenitiesRepository.fetchAmenities(listOf(currentTenant.id))
                amenitiesResult.collect { onAmenitiesResult(it) }
            }
        }
    }

    private fun onAmenitiesResult(result: Result<List<AmenitySpacePreview>>) {
        result.getOrNull()?.let { amenities ->
            amenitiesData.postValue(amenities)
        } ?: result.exceptionOrNull()?.let { error ->
            errorsData.postValue(SingleUseValue(error.message ?: ""))
        }
    }
}
