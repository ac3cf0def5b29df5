/*
 * Keeps a paged list of doors for one tenant, fetched from the repository on the io dispatcher and
 * exposed through LiveData. loadDoorReleases replaces the list and stores the next-page cursor.
 * loadNextPage then appends the page that cursor names, and does nothing until a cursor exists.
 * The delete methods remove doors through the repository and report the outcome as one-shot Event
 * actions on results.
 */
package com.elnorel.elnorel.legacy.recent.access.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.toDoorsList
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.utils.Logger2
import d4.CoroutineDispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import v3.DoorReleasesRepository

class DoorViewModel(
    private val doorReleasesRepository: DoorReleasesRepository,
    private val dispatcherProvider: CoroutineDispatchers
) : ViewModel() {

    private var doorList: MutableList<Door> = mutableListOf()
    /**
     * Null means there is no further page, so loadNextPage stops before fetching.
     */
    private var nextPageCursor: String? = null
    /**
     * Tracks only next-page loads, so overlapping paging requests can be dropped.
     */
    private var loadJob: Job? = null
    private val _doorsState = MutableLiveData<DoorListState>()
    private val _isLoading = MutableLiveData(false)
    private val _resultEvents: MutableLiveData<Event<DoorAction>> = MutableLiveData()
    val results: LiveData<Event<DoorAction>> = _resultEvents
    val doorsState: LiveData<DoorListState> get() = _doorsState
    val isLoading: LiveData<Boolean> get() = _isLoading

    /**
     * postValue is used throughout because these coroutines run on the io dispatcher, off the main
     * thread. The list is changed only while holding this view model's lock, and observers get a
     * copy of it.
     */
    fun deleteAllDoors() = viewModelScope.launch(dispatcherProvider.io) {
        try {
            // The local list is cleared only when the repository reports success. A false result
            // posts no event at all.
            if (doorReleasesRepository.deleteDoors()) {
                synchronized(this@DoorViewModel) { doorList.clear() }
                _resultEvents.postValue(Event(DoorAction.RemoveAllAction))
            }
        } catch (e: Exception) {
            _resultEvents.postValue(Event(DoorAction.ErrorAction))
        }
    }
    /**
     * The parameter shadows the field, which is why the field is reached through
     * this@DoorViewModel. Each failing door posts an error and the current list, and the loop
     * continues. RemoveAction is posted at the end even when removedDoors is empty.
     */
    fun deleteDoors(doorList: List<Door>) = viewModelScope.launch(dispatcherProvider.io) {
        val removedDoors = mutableListOf<Door>()
        doorList.forEach { door ->
            try {
                if (doorReleasesRepository.deleteDoor(door.id)) {
                    synchronized(this@DoorViewModel) { this@DoorViewModel.doorList.remove(door) }
                    removedDoors.add(door)
                }
            } catch (e: Exception) {
                _resultEvents.postValue(Event(DoorAction.ErrorAction))
                _doorsState.postValue(DoorListState(synchronized(this@DoorViewModel) { this@DoorViewModel.doorList.toList() }, true))

            }
        }
        _resultEvents.postValue(Event(DoorAction.RemoveAction(removedDoors)))
    }

    fun loadDoorReleases(bmxTenants: List<BmxTenant>) = viewModelScope.launch(dispatcherProvider.io) {
        try {
            val tenantIds = bmxTenants.map { it.id }
            // Pick the tenant id matching the currently selected tenant
            val value = tenantIds.firstOrNull { it.substringAfterLast('-') == User.getSelectedTenant()?.id.toString() } ?: ""
            doorReleasesRepository.requestDoorReleases(
                listOf(value), null
                )
                .collect { doorResponse ->
                    val doors = doorResponse.data?.toDoorsList()
                    synchronized(this@DoorViewModel) {
                        // Replaces the whole list rather than appending, so a reload discards
                        // pages fetched earlier.
                        doorList = (doors?.results ?: emptyList()).toMutableList()
                        nextPageCursor = doors?.nextPageCursor
                        _doorsState.postValue(DoorListState(doorList.toList(), true))
                    }
                }
        } catch (e: Exception) {
            Logger2.d(e.printStackTrace())
        }
    }
    fun loadNextPage(bmxTenants: List<BmxTenant>) {
        // Returns while the previous page load is still running, so two scroll triggers cannot
        // fetch the same cursor twice.
        if (loadJob?.isActive == true) return

        loadJob = viewModelScope.launch(dispatcherProvider.io) {
            // The cursor is read before the loading flag is set, so no spinner shows when there
            // are no more pages.
            val url = nextPageCursor ?: return@launch
            try {
                _isLoading.postValue(true)
                val tenantIds = bmxTenants.map { it.id }
                val value = tenantIds.firstOrNull { it.substringAfterLast('-') == User.getSelectedTenant()?.id.toString() } ?: ""
                doorReleasesRepository.requestDoorReleases(listOf(value), url).collect { doorResponse ->
                    val doors = doorResponse.data?.toDoorsList()
                    synchronized(this@DoorViewModel) {
                        doorList.addAll(doors?.results ?: emptyList())
                        nextPageCursor = doors?.nextPageCursor
                        // Cleared for each emission. The finally block clears it again after an
                        // error or cancellation.
                        _isLoading.postValue(false)
                        _doorsState.postValue(DoorListState(doorList.toList()))
                    }
                }
            } catch (e: Exception) {
                Logger2.d(e.printStackTrace())
            } finally {
                _isLoading.postValue(false)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
        loadJob = null
    }

    class Factory(
        private val doorReleasesRepository: DoorReleasesRepository,
        private val dispatcherProvider: CoroutineDispatchers
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DoorViewModel(doorReleasesRepository, dispatcherProvider) as T
    }
}
