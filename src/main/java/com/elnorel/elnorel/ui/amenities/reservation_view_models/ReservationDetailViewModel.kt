/*
 * Backs the detail screen for one amenity reservation. It holds the reservation's display fields,
 * its virtual keys, pages of door activity, device contacts for inviting guests, and flags for
 * saving and errors, and exposes them as LiveData. Most work runs in viewModelScope on the io
 * dispatcher and is published with postValue. Failures reach either the fetch-error flag or a list
 * of guest names through two exception handlers. applyReservation must run before any method that
 * reads curReservation.
 */
package com.elnorel.elnorel.ui.amenities.reservation_view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.data.repositories.amenity_reservations.ReservationRepository
import com.elnorel.elnorel.data.repositories.amenity_reservations.ReservationRepositoryImpl
import com.elnorel.elnorel.data.repositories.android_contacts.AndroidContactsRepositoryImpl
import com.elnorel.elnorel.data.repositories.android_contacts.ContactsRepository
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.Contact
import com.elnorel.elnorel.domain.model.DoorActivity
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.utils.NetworkUtils
import dispatching.CoroutineDispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import paging.Page
import virtualkeys.VirtualKeysRepository
import virtualkeys.VirtualKeysRepositoryImpl
import java.util.Date

/**
 * Dependencies come in through the constructor, so instances are built by ViewModelFactory below.
 */
class ReservationDetailViewModel(
    private val dispatchers: CoroutineDispatchers,
    private val reservationRepository: ReservationRepository,
    private val androidContactsRepository: ContactsRepository,
    private val virtualKeysRepository: VirtualKeysRepository,
) : ViewModel() {

    /**
     * Set only by applyReservation; reading it earlier, for example in
     * getReservationKeychainWithKeys, throws UninitializedPropertyAccessException.
     */
    lateinit var curReservation: BmxReservation
    private val _keys: MutableLiveData<Page<Key>> = MutableLiveData()
    val keys: LiveData<Page<Key>> = _keys
    /**
     * Number of keys whose sentAtTime is set, recomputed on each successful keychain fetch.
     */
    private val _keyCount: MutableLiveData<Int> = MutableLiveData(0)
    private val _reservationActivity: MutableLiveData<Page<DoorActivity>> = MutableLiveData()
    val reservationActivity: LiveData<Page<DoorActivity>> = _reservationActivity

    private val _contactsList: MutableLiveData<List<Contact>> by lazy { MutableLiveData() }
    val contactList: LiveData<List<Contact>> by lazy { _contactsList }
    /**
     * Full contact list from the last loadContacts; filterContacts searches inside it, so
     * filtering before any load yields an empty list.
     */
    private var contactsCache = listOf<Contact>()

    private val _showFetchError: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    val showFetchError: LiveData<Boolean> by lazy { _showFetchError }
    /**
     * Shared by most launches: logs the failure and raises the fetch-error flag from a fresh
     * coroutine, because the handler can run on an io thread.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        viewModelScope.launch {
            _showFetchError.postValue(true)
        }
    }

    /**
     * Becomes true only after updateReservationSettings gets a reservation back; completeSave
     * turns that into needsRefresh.
     */
    private val savingStatus: MutableLiveData<Boolean> = MutableLiveData(false)
    val savingStatusLive: LiveData<Boolean> = savingStatus
    var needsRefresh = false

    private val _showPatchError: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    val showPatchError: LiveData<Boolean> by lazy { _showPatchError }

    private val _errorNames: MutableLiveData<List<String>> = MutableLiveData()
    val errorNames: LiveData<List<String>> = _errorNames
    /**
     * The guest batch in flight; guestExceptionHandler reads it to report every name in it, then
     * clears it.
     */
    private var newGuests: List<Contact> = listOf()

    // On failure every guest of the pending batch is reported as an error
    private val guestExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        viewModelScope.launch {
            _errorNames.setValue(newGuests.map { it.name })
            newGuests = listOf()
        }
    }

    /**
     * These display fields are filled together by applyReservation and stay uninitialised until
     * then.
     */
    lateinit var formattedStartDate: Date
    lateinit var formattedEndDate: Date
    lateinit var formattedStartTime: String
    lateinit var formattedEndTime: String
    lateinit var reservationName: String
    lateinit var amenityName: String
    lateinit var reservationStatus: ReservationStatus
    var guestLimit: Int = 0
        private set
    var allowEditing: Boolean = false
        private set

    /**
     * Does nothing when offline or when the response has no value. The fallback replaces the
     * fetched reservation only when the fetched one has no keySchedule.
     */
    private suspend fun retrieveReservation(
        unitId: String,
        keychainId: String,
        fallbackReservation: BmxReservation? = null
    ) {
        if (!NetworkUtils.isConnected(ElnoRelApplication.getInstance())) {
            return
        }
        val response = reservationRepository.getSingleReservation(unitId, keychainId, "")
        response.value()?.let {
            if (it.keySchedule == null && fallbackReservation != null) {
                applyReservation(fallbackReservation)
            } else {
                applyReservation(it)
            }
        }
    }

    /**
     * Appends the next page to the pages already held through Page.plus; with nothing held yet,
     * the fetched page becomes the whole value.
     */
    fun getNextPageReservationActivity(url: String) {
        viewModelScope.launch(exceptionHandler + dispatchers.io()) {
            val response = reservationRepository.getNextPageDoorActivity(url).value()
            response?.let {
                val currentPage = _reservationActivity.value
                _reservationActivity.postValue(currentPage?.plus(it) ?: it)
            }
        }
    }

    /**
     * On a body, keys are sorted by id from high to low (ids 3, 7, 5 become 7, 5, 3) and paired
     * with the document's links. A null body with an error body raises the fetch error; a null
     * body with neither changes nothing.
     */
    fun getReservationKeychainWithKeys() {
        viewModelScope.launch(exceptionHandler + dispatchers.io()) {
            val response =
                reservationRepository.getKeychain2(curReservation.keychainId.toString())
            val document = response.body()
            if (document != null) {
                val queriedKeys = document.get().virtualKeys.sortedByDescending { it.id }
                var page =
                    Page(
                        queriedKeys,
                        document.asObjectDocument().links?.let { Utils.getLinks(it) }
                    )
                _keys.postValue(page)
                val keyCount = queriedKeys.count { it.sentAtTime != null }
                _keyCount.postValue(keyCount)
            } else if (response.errorBody() != null) {
                _showFetchError.postValue(true)
            }
        }
    }

    /**
     * Replaces the cache from the repository each time, so a blank filter reloads rather than
     * reusing the cache.
     */
    fun loadContacts() {
        viewModelScope.launch(exceptionHandler + dispatchers.io()) {
            contactsCache = androidContactsRepository.getAllContacts()
            _contactsList.postValue(contactsCache)
        }
    }

    /**
     * Re-emits the cached list without querying the repository, for example to undo a filter.
     */
    fun publishContacts() {
        _contactsList.postValue(contactsCache)
    }

    fun dismissFetchError() {
        _showFetchError.setValue(false)
    }

    /**
     * A finished save (savingStatus true) sets needsRefresh for the caller to act on; both flags
     * are then cleared whatever their state.
     */
    fun completeSave() {
        savingStatus.value.let {
            if (it == true) {
                needsRefresh = true
            }
            savingStatus.setValue(false)
            _showPatchError.setValue(false)
        }
    }

    /**
     * Times use the offset-adjusted start and end. A missing amenity space name becomes empty.
     * allowEditing defaults to false, so every call that omits it turns editing off.
     */
    fun applyReservation(reservation: BmxReservation, allowEditing: Boolean = false) {
        curReservation = reservation
        this.allowEditing = allowEditing
        formattedStartDate = reservation.getStartAtWithOffset().time
        formattedEndDate = reservation.getEndsAtWithOffset().time
        formattedStartTime = DateFormatter.format(reservation.getStartAtWithOffset())
        formattedEndTime = DateFormatter.format(reservation.getEndsAtWithOffset())
        reservationName = reservation.reservationName
        amenityName = reservation.amenitySpaceName ?: ""
        reservationStatus = reservation.reservationStatus
        guestLimit = reservation.maxOccupancy
        val curPolicies = reservation.policies
    }

    // whenever we try to modify anything in the reservation, send back the ENTIRE object with
    // whatever updated everything.
    fun updateReservationSettings(updatedReservation: BmxReservation) {
        viewModelScope.launch(exceptionHandler + dispatchers.io()) {
            // Without a selected unit the coroutine is marked cancelled, with the message shown.
            var unitId = ""
            User.getSelectedUnit()?.id?.let { unitId = it }
                ?: cancel(CancellationException("could not find Unit ID"))
            val reservationResponse = reservationRepository.updateReservationSettings(
                unitId,
                curReservation.reservationId,
                updatedReservation
            )
            // On success the returned reservation becomes current, and the keys are fetched again
            // from the main dispatcher; that method launches its own coroutine. A null value
            // raises the fetch error.
            reservationResponse.value()?.let { reservation ->
                savingStatus.postValue(true)
                applyReservation(reservation)
                withContext(dispatchers.main()) {
                    getReservationKeychainWithKeys() // let's just get the updated keys
                }
            }
                ?: _showFetchError.postValue(true)
        }
    }

    /**
     * Sends every contact at once: one async request per guest. Each builds a Key from name,
     * phone, and email, falling back to displayName. awaitAll waits for all of them, and any
     * result with an error body contributes its name. With three contacts where only the second
     * fails, errorNames is that one name, and an empty list means all succeeded. If any request
     * throws, guestExceptionHandler reports the whole batch instead.
     */
    fun addGuestsToReservation(newGuestEntries: List<Contact>) {
        this.newGuests = newGuestEntries
        viewModelScope.launch(guestExceptionHandler + dispatchers.io()) {
            var errorNames: List<String>
            newGuestEntries.map { contact ->
                ensureActive()
                async {
                    val keychainId = curReservation.keychainId.toString()
                    val guest =
                        Key(
                            contact.name,
                            contact.phone,
                            contact.email ?: contact.displayName
                        )
                    reservationRepository.addGuestToReservation(
                        keychainId,
                        guest
                    )
                }
            }.awaitAll().map {
                if (it.second.errorBody() != null) it.first.name.toString()
                else null
            }.let {
                errorNames = it.filterNotNull()
                ensureActive()
                _errorNames.postValue(if (errorNames.isEmpty()) listOf() else errorNames)
            }
        }.invokeOnCompletion {
            if (it is CancellationException) throw it
        }
    }

    /**
     * Offline, or with no keychainId, nothing happens. A confirmed deletion reloads the
     * reservation for the selected unit and then the keys, so the screen reflects the removal.
     */
    fun deleteKey(key: Key) {
        viewModelScope.launch(exceptionHandler + dispatchers.io()) {
            if (!NetworkUtils.isConnected(ElnoRelApplication.getInstance())) {
                return@launch
            }
            curReservation.keychainId?.let { keychainId ->
                val deleted = virtualKeysRepository.deleteKey(keychainId, key.id)
                if (deleted) {
                    User.getSelectedUnit()?.id?.let { unitId ->
                        retrieveReservation(unitId, keychainId)
                    }
                    getReservationKeychainWithKeys()
                }
            }
        }
    }

    /**
     * A blank query restores the full list. Otherwise the search returns lookup keys, and cached
     * contacts are posted in the search's order. Keys with no cached contact are dropped: results
     * b, a, z against a cache holding a and b post b, a.
     */
    fun filterContacts(input: String) {
        if (input.isBlank()) {
            loadContacts()
        } else {
            viewModelScope.launch(exceptionHandler + dispatchers.io()) {
                androidContactsRepository.searchLookupKeys(input).let { filteredKeys ->
                    val matchingContacts =
                        contactsCache.filter { filteredKeys.contains(it.lookupKey) }
                    // keep the order of the search results
                    _contactsList.postValue(
                        filteredKeys.mapNotNull { lookupKey ->
                            matchingContacts.firstOrNull { it.lookupKey == lookupKey }
                        }
                    )
                }
            }
        }
    }

    /**
     * Replaces any pages gathered by getNextPageReservationActivity with the first page again; a
     * null value raises the fetch error.
     */
    fun getFirstPageReservationActivity() {
        viewModelScope.launch(exceptionHandler + dispatchers.io()) {
            val response =
                reservationRepository.getReservationActivity(
                    curReservation.keychainId.toString(),
                    "panel",
                )
            response.value()?.let {
                _reservationActivity.postValue(it)
            } ?: _showFetchError.postValue(true)
        }
    }

    /**
     * Ignores modelClass and always builds a ReservationDetailViewModel, so the unchecked cast
     * holds only when this type is requested.
     */
    @Suppress("UNCHECKED_CAST")
    class ViewModelFactory(
        private val dispatchers: CoroutineDispatchers,
        private val reservationRepository: ReservationRepositoryImpl,
        private val androidContactsRepository: AndroidContactsRepositoryImpl,
        private val virtualKeysRepository: VirtualKeysRepositoryImpl,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ReservationDetailViewModel(
                dispatchers,
                reservationRepository,
                androidContactsRepository,
                virtualKeysRepository,
            )
            as T
        }
    }
}
