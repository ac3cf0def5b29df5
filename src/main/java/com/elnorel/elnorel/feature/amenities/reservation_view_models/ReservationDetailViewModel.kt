/*
 * Holds the state of one amenity reservation's detail screen and keeps it in step with the
 * repositories. applyReservation copies a reservation into the public fields and posts an event,
 * which observers use to rebuild the page. The keys, door activity, contacts, add-guest and update
 * calls each launch a coroutine and post results to LiveData. Most failures set the error flag
 * through coroutineHandler, while add-guest failures become names in failedGuests.
 * applyReservation must run before any call that reads curReservation, and setUnit must run before
 * retrieveReservation or updateReservationSettings, which build unitId from the unit.
 */
package com.elnorel.elnorel.feature.amenities.reservation_view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.BmxUnit
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.ResultListWithPagination
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum

import analytics.events.StringUtils
import app.support.Event
import app.support.Logger2
import app.support.ResponseUtils
import app.support.NetworkUtils
import app.bmx.BmxContact
import account.terms.ReservationFilter
import account.terms.ReservationRepository
import account.terms.ReservationStore
import app.logging2.DispatcherProvider

import java.util.Date
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReservationDetailViewModel(
        private val dispatchers: DispatcherProvider,
        private val reservationRepository: ReservationRepository,
        private val androidContactsRepository: ReservationFilter,
        private val virtualKeysRepository: ReservationStore
) : ViewModel() {
    /**
     * Set by finishLoading once an update has been posted, and never reset to false anywhere here.
     */
    var isUpdated: Boolean = false
    /**
     * lateinit, so reading it, or the fields below, before applyReservation throws
     * UninitializedPropertyAccessException.
     */
    lateinit var curReservation: BmxReservation
    val currentReservation: BmxReservation get() = curReservation
    lateinit var formattedStartDate: Date
    lateinit var formattedEndDate: Date
    lateinit var reservationName: String
    lateinit var reservationSubject: String
    lateinit var reservationStatus: ReservationStatus

    var guestCount: Int = 0
        private set
    private var reservationLabel: String = ""
    var isReadOnly: Boolean = false
        private set
    private var tenant: BmxTenant? = null
    private var unit: BmxUnit? = null

    /**
     * Derived each time it is read, so it follows the latest setUnit; updateReservationSettings
     * treats an empty result as no unit.
     */
    private val unitId: String
        get() = StringUtils.digitsOnly(unit?.id)

    val feeStrategy: AmenityReservationsFeeStrategiesEnum?
        get() = tenant?.building?.amenityReservationsFeeStrategy

    private val keyPageLive = MutableLiveData<ResultListWithPagination<Key>>()
    val keyPage: LiveData<ResultListWithPagination<Key>> = keyPageLive
    /**
     * Counts only keys whose sentAtTime is set on the current key page, and starts at 0.
     */
    private val keyCountLive = MutableLiveData<Int>(0)
    val keyCount: LiveData<Int> = keyCountLive
    private val activityPageLive = MutableLiveData<ResultListWithPagination<BmxDoorRelease>>()
    val activityPage: LiveData<ResultListWithPagination<BmxDoorRelease>> = activityPageLive

    private val contactsLive by lazy { MutableLiveData<List<BmxContact>>() }
    val visibleContacts: LiveData<List<BmxContact>> by lazy { contactsLive }

    /**
     * The full list from the last loadContacts; filterContacts narrows this list, so filtering
     * before any load gives an empty result.
     */
    private var contacts: List<BmxContact> = emptyList()

    private val errorLive by lazy { MutableLiveData<Boolean>(false) }
    val error: LiveData<Boolean> by lazy { errorLive }

    /**
     * The flag is posted from a new coroutine on viewModelScope rather than from the coroutine
     * that failed.
     */
    private val coroutineHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        viewModelScope.launch {
            errorLive.postValue(true)
        }
    }

    private val reservationUpdatedLive = MutableLiveData<Boolean>(false)
    val reservationUpdated: LiveData<Boolean> = reservationUpdatedLive

    private val savingLive by lazy { MutableLiveData<Boolean>(false) }
    val saving: LiveData<Boolean> by lazy { savingLive }

    private val failedGuestsLive = MutableLiveData<List<String>>()
    val failedGuests: LiveData<List<String>> = failedGuestsLive

    private var pendingGuests: List<BmxContact> = emptyList()

    private val eventFlowLive = MutableLiveData<Event<Unit>>()
    val eventLive: LiveData<Event<Unit>>
        get() = eventFlowLive

    // On failure, every pending guest is reported as not added
    private val receiverCoroutineHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so value can be set directly here.
            failedGuestsLive.value = pendingGuests.map { it.displayName }
            pendingGuests = emptyList()
        }
    }

    fun publishContacts() {
        contactsLive.postValue(contacts)
    }

    fun clearError() {
        errorLive.value = false
    }

    /**
     * Makes a posted update permanent in isUpdated, then resets both the updated and saving flags
     * for the next save.
     */
    fun finishLoading() {
        if (reservationUpdatedLive.value == true) {
            isUpdated = true
        }
        reservationUpdatedLive.value = false
        savingLive.value = false
    }

    fun filterContacts(input: String) {
        // Blank input reloads and shows every contact instead of filtering.
        if (input.isBlank()) return loadContacts()

        viewModelScope.launch(coroutineHandler + dispatchers.io()) {
            // The result follows the order of the returned ids, and ids with no matching contact
            // are dropped. For example, ids [b, a] against contacts [a, b, c] gives [b, a].
            val ids = androidContactsRepository.findLookupKeys(input)
            val filteredContacts = contacts.filter { it.lookupKey in ids }
            contactsLive.postValue(ids.mapNotNull { id ->
                filteredContacts.firstOrNull { it.lookupKey == id }
            })
        }
    }

    fun getFirstPageReservationActivity() {
        viewModelScope.launch(coroutineHandler + dispatchers.io()) {
            // "panel" is passed to the repository unchanged, and a response without data sets the
            // error flag.
            val id = curReservation.keychainId.toString()
            val response =
                reservationRepository.getReservationActivity(id, "panel")
            response.data?.let {
                activityPageLive.postValue(it)
            } ?: errorLive.postValue(true)
        }
    }

    fun getNextPageReservationActivity(url: String) {
        viewModelScope.launch(coroutineHandler + dispatchers.io()) {
            val response = reservationRepository.getNextPageDoorActivity(url)
            response.data?.let {
                // Appends the new page to the pages already shown, or shows it alone if none are
                // loaded; a missing page is ignored without an error.
                activityPageLive.postValue(activityPageLive.value?.plus(it) ?: it)
            }
        }
    }

    fun loadContacts() {
        viewModelScope.launch(coroutineHandler + dispatchers.io()) {
            contacts = androidContactsRepository.getAllContacts()
            contactsLive.postValue(contacts)
        }
    }

    fun getReservationKeychainWithKeys() {
        // Keys are shown newest id first, with pagination parsed from the document links when
        // present. If there is neither a body nor an error body, nothing is posted.
        viewModelScope.launch(coroutineHandler + dispatchers.io()) {
            val requestId = curReservation.keychainId.toString()
            val response = reservationRepository.getVirtualKeys(requestId)
            val document = response.body()
            if (document != null) {
                val rawKeyChain = document.get().virtualKeys
                        .sortedByDescending { it.id }
                val pagination = document.links?.let {
                    ResponseUtils.parsePagination(it)
                }
                val value = ResultListWithPagination(rawKeyChain, pagination)
                keyPageLive.postValue(value)
                // For example, three keys of which one has no sentAtTime give a keyCount of 2.
                val filteredResult =
                    value.results.filter { key ->
                        key.sentAtTime != null
                    }
                keyCountLive.postValue(filteredResult.size)
            } else if (response.errorBody() != null) {
                errorLive.postValue(true)
            }
        }
    }

    fun retrieveReservation(reservationId: String, reservation: BmxReservation? = null) {
        // No io dispatcher is used, so this runs on viewModelScope's main dispatcher; when offline
        // it returns without setting the error flag.
        viewModelScope.launch(coroutineHandler) {
            if (NetworkUtils.isOnline(ElnoRelApplication.getInstance()).not()) return@launch
            Logger2.debug("ReservationDetailViewModel", "retrieve reservation for unitId: $unitId, reservationId: $reservationId")

            val response = reservationRepository.getSingleReservation(unitId, reservationId, "")

            Logger2.debug("ReservationDetailViewModel", "retrieve reservation: $response")
            // When the fetched reservation has no keySchedule and the caller gave a fallback
            // reservation, the fallback is applied instead. Null data applies nothing.
            response
                    .data
                    ?.run { if (keySchedule == null && reservation != null) reservation else this }
                    ?.let { applyReservation(it) }
        }
    }

    fun addGuestsToReservation(newGuestEntries: List<BmxContact>) {
        // Kept so that receiverCoroutineHandler can report every guest in this batch as failed if
        // any call throws.
        pendingGuests = newGuestEntries
        val coroutineHandler = receiverCoroutineHandler + dispatchers.io()
        viewModelScope.launch(coroutineHandler) {
            // One async child per guest, so the adds run concurrently, and an exception in any
            // child cancels the whole batch. The normalized phone number is preferred over the
            // displayed one.
            val addGuestJobs = newGuestEntries.map { guest ->
                ensureActive()
                async {
                    val reservationId = curReservation.keychainId.toString()
                    val key = Key(
                            guest.displayName,
                            guest.email,
                            guest.normalizedPhoneNumber ?: guest.displayPhoneNumber
                    )
                    reservationRepository.addKey(reservationId, key)
                }
            }
            // Each result is split into the sent key and its response, and a guest counts as
            // failed when the response carries an error body. For example, three guests where only
            // the second gets an error body give a list with that guest's name alone.
            val failedAdded = addGuestJobs.awaitAll().mapNotNull { (key, response) ->
                if (response.errorBody() != null) key.name.toString() else null
            }
            ensureActive()
            // An empty list tells observers that every guest was added.
            failedGuestsLive.postValue(if (failedAdded.isEmpty()) emptyList() else failedAdded)
        }
    }

    fun deleteKey(key: Key) {
        viewModelScope.launch(coroutineHandler + dispatchers.io()) {
            if (NetworkUtils.isOnline(ElnoRelApplication.getInstance())) {
                // A reservation without a keychain id ends the call silently.
                val reservationId = curReservation.keychainId ?: return@launch
                val isSuccess =
                    virtualKeysRepository.deleteKey(reservationId, key.id)
                // Only the keys are reloaded: applying a reloaded reservation rebuilds the detail
                // page and closes the guests page that the deletion was made on.
                if (isSuccess) {
                    // Launches its own coroutine, so the reload runs independently of this one.
                    getReservationKeychainWithKeys()
                }
            }
        }
    }

    fun setTenant(value: BmxTenant?) {
        tenant = value
    }

    fun setUnit(unit: BmxUnit) {
        this.unit = unit
    }

    fun updateReservationSettings(updatedReservation: BmxReservation) {
        viewModelScope.launch(coroutineHandler + dispatchers.io()) {
            val currentUnitId = unitId
            if (currentUnitId.isEmpty()) {
                // Cancellation is not passed to coroutineHandler, so a missing unit ends the save
                // without setting the error flag.
                cancel(CancellationException("could not find Unit ID"))
                return@launch
            }
            val curReservationId = curReservation.id

            val response = reservationRepository.updateReservation(currentUnitId, curReservationId, updatedReservation)
            val result = response.data
            when {
                result == null -> errorLive.postValue(true)
                else -> {
                    // The updated flag is posted before the new reservation is applied, and
                    // finishLoading later turns it into isUpdated.
                    reservationUpdatedLive.postValue(true)
                    applyReservation(result)
                    // Returns to the main dispatcher only to start the key reload, which moves to
                    // io on its own.
                    withContext(dispatchers.main()) { getReservationKeychainWithKeys() }
                }
            }
        }
    }

    /**
     * Overwrites every detail field from the given reservation. isReadOnly defaults to false, so
     * each call without it clears read-only mode, and a missing space name or description becomes
     * an empty string.
     */
    fun applyReservation(reservation: BmxReservation, isReadOnly: Boolean = false) {
        curReservation = reservation
        this.isReadOnly = isReadOnly
        formattedStartDate = reservation.getStartTimeOrNow().time
        formattedEndDate = reservation.getEndTimeOrNow().time
        reservationName = reservation.name
        reservationSubject = reservation.amenitySpaceName ?: ""
        reservationStatus = reservation.reservationStatus
        guestCount = reservation.maxOccupancy
        reservationLabel = reservation.reservationDetailRequestedDescription ?: ""
        // postValue lets this run from io coroutines such as updateReservationSettings. Each event
        // is a new Event instance.
        eventFlowLive.postValue(Event(Unit))
    }
}
