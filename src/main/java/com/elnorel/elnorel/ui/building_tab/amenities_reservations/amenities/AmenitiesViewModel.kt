/*
 * Loads the amenity spaces for a unit on the io dispatcher and publishes the outcome on two
 * LiveData streams: a page of spaces on success, or an Event holding the error code on failure. A
 * nested factory supplies the repository and dispatchers, because this view model takes
 * constructor arguments.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.amenities

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.data.repositories.AmenitiesRepository
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.utils.Event
import coroutines.CoroutineDispatchers
import kotlinx.coroutines.launch
import results.Page

class AmenitiesViewModel(
    private val amenitiesRepository: AmenitiesRepository,
    private val dispatchers: CoroutineDispatchers
) : ViewModel() {

    private val mutableAmenities = MutableLiveData<Page<BmxAmenitySpace>>()
    val amenities: LiveData<Page<BmxAmenitySpace>> = mutableAmenities

    private val mutableErrorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> = mutableErrorMessage

    fun fetchAmenitiesList(unitId: String) {
        // Work runs off the main thread, so values go out through postValue; a thrown exception
        // goes to AmenitiesExceptionHandler and leaves both streams unchanged.
        viewModelScope.launch(dispatchers.io + AmenitiesExceptionHandler()) {
            val response = amenitiesRepository.getAmenitySpaces(unitId)
            // Data takes priority; a response with neither data nor error posts nothing.
            if (response.data != null) {
                mutableAmenities.postValue(response.data)
            } else if (response.error != null) {
                // A missing code becomes an empty string, so observers still get an error event.
                mutableErrorMessage.postValue(Event(response.error.code.orEmpty()))
            }
        }
    }

    class ViewModelFactory(
        private val amenitiesRepository: AmenitiesRepository,
        private val dispatchers: CoroutineDispatchers
    ) : ViewModelProvider.Factory {
        /**
         * Builds a new AmenitiesViewModel for any modelClass.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AmenitiesViewModel(amenitiesRepository, dispatchers) as T
        }
    }
}
