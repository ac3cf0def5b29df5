/*
 * Holds one delivery pass (a KeyChain) as LiveData wrapped in Resource states, loaded either from
 * a JSON:API document string or handed in directly. It extends the pass end date by 30 days and
 * renames it through the repository, posting a loading state and then a success or error state. A
 * pass must be loaded before extending or renaming, because both read its id from the current
 * state. Name edits are debounced by one second, and waitOnNameUpdated lets the UI wait for a
 * pending edit before it receives a one-shot event.
 */
package com.elnorel.elnorel.legacy.keys.deliverypass.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.keys.deliverypass.data.DeliveryPassRepository
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.utils.Logger2
import com.squareup.moshi.Moshi
import coroutines.CoroutineDispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moe.banana.jsonapi2.ObjectDocument
import java.io.IOException
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DeliveryPassViewModel(
    private val moshi: Moshi,
    private val repository: DeliveryPassRepository,
    private val dispatchers: CoroutineDispatchers,
) : ViewModel() {

    /**
     * Loading and error states still carry the last known pass, so observers can keep showing it
     * while an update runs or after one fails.
     */
    private val _keyChain = MutableLiveData<Resource<KeyChain>>()
    val keyChain: LiveData<Resource<KeyChain>>
        get() = _keyChain


    /**
     * The pending delayed name update, if any; each call to updateNameDebounced replaces it.
     */
    private var debounceJob: Job? = null
    /**
     * Set to true only while waitOnNameUpdated is joining a debounce job that is still active.
     */
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    // Fires once a pending name update has finished
    private val _events = MutableLiveData<Event<Unit>>()
    val events: LiveData<Event<Unit>> = _events

    /**
     * Throws on the caller's thread when no pass with an id is loaded, before any loading state is
     * posted.
     */
    fun extendDate() {
        val id = _keyChain.value?.data?.longId ?: -1
        if (id < 0) throw IllegalArgumentException("Cannot get valid delivery pass id")
        _keyChain.postValue(Resource.loading(_keyChain.value?.data))

        viewModelScope.launch(dispatchers.io()) {
            try {
                val newEndDate = computeExtendedDate()
                repository.updateDate(id, newEndDate)

                val keyChain = _keyChain.value?.data
                // The held KeyChain is changed in place and then posted again, so observers get
                // the same instance with the new end date.
                keyChain?.endsAt = newEndDate as GregorianCalendar

                _keyChain.postValue(Resource.success(keyChain))
            } catch (e: IllegalArgumentException) {
                Logger2.d("DeliveryPass/VM/updateDate:", "Wrong parameter to change the date ${e.message}")
                _keyChain.postValue(Resource.error(e.message ?: "", _keyChain.value?.data))
            } catch (e: IOException) {
                Logger2.d("DeliveryPass/VM/updateDate:", "Cannot update the date ${e.message}")
                _keyChain.postValue(Resource.error(e.message ?: "", _keyChain.value?.data))
            }
        }
    }

    /**
     * Uses the default locale's LONG date style and falls back to the current time if the calendar
     * has no time.
     */
    fun formatDate(date: Calendar): String {
        val df = DateFormat.getDateInstance(DateFormat.LONG)
        return df.format(date.time ?: Date())
    }

    /**
     * Works on a fresh Calendar so the held endsAt is not changed, and starts from now when no end
     * date is held; for example, day 10 of a 30-day month becomes day 10 of the next month.
     */
    fun computeExtendedDate(): Calendar {
        val endDate =
            _keyChain.value?.data?.endsAt ?: Calendar.getInstance()

        val newEndDate = Calendar.getInstance()
        newEndDate.timeInMillis = endDate.timeInMillis

        // Extend the date by 30 days
        newEndDate.add(Calendar.DAY_OF_MONTH, 30)

        return newEndDate
    }

    fun setKeyChain(dp: KeyChain) {
        _keyChain.postValue(Resource.success(dp))
    }

    /**
     * Any failure, including a blank string, a null parse or a failed cast, posts an error with no
     * data.
     */
    fun initDeliveryPass(dpJson: String) {
        viewModelScope.launch(dispatchers.io()) {
            try {
                if (dpJson.isNotBlank()) {
                    val objectDocumentAdapter = moshi.adapter(ObjectDocument::class.java)
                    val deliveryPass = objectDocumentAdapter.fromJson(dpJson)
                        ?: throw IllegalArgumentException("Wrong dpJson parameter")

                    // get() returns the document's primary resource, which is cast to KeyChain.
                    _keyChain.postValue(Resource.success(deliveryPass.get() as KeyChain?))
                } else {
                    throw IllegalArgumentException("Wrong dpJson parameter")
                }
            } catch (e: Exception) {
                Logger2.d("DeliveryPass/VM/initDeliveryPass:", "Cannot read the delivery pass ${e.message}")
                _keyChain.postValue(Resource.error(e.message ?: "", null))
            }
        }
    }

    /**
     * Does nothing when the name is unchanged or no id is available, and stores a blank name as
     * "Delivery Pass". It runs on the calling thread, which is the IO dispatcher when reached
     * through updateNameDebounced.
     */
    fun updateName(name: String) {
        val oldName = _keyChain.value?.data?.name
        if (name == oldName) return

        val id = _keyChain.value?.data?.longId ?: -1
        if (id < 0) {
            Logger2.d("DeliveryPass/VM/updateName:", "Cannot get valid delivery pass id")
            return
        }
        _keyChain.postValue(Resource.loading(_keyChain.value?.data))

        try {
            repository.updateName(id, name.ifBlank { "Delivery Pass" })
            val keyChain = _keyChain.value?.data
            keyChain?.name = name.ifBlank { "Delivery Pass" }
            _keyChain.postValue(Resource.success(keyChain))
        } catch (e: IOException) {
            Logger2.d("DeliveryPass/VM/updateName:", "Cannot update the name ${e.message}")
            _keyChain.postValue(Resource.error(e.message ?: "", _keyChain.value?.data))
        } catch (e: IllegalArgumentException) {
            Logger2.d("DeliveryPass/VM/updateName:", "Wrong parameter to change the name ${e.message}")
            _keyChain.postValue(Resource.error(e.message ?: "", _keyChain.value?.data))
        }
    }

    /**
     * Only the last call within one second reaches updateName; for example, calls at 0 ms and 400
     * ms lead to a single update at about 1400 ms.
     */
    fun updateNameDebounced(name: String) {
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch(dispatchers.io()) {
            delay(1000)
            updateName(name)
        }
    }

    /**
     * Runs on viewModelScope's default dispatcher, so _loading is set directly, and the event is
     * posted whether or not a job was pending.
     */
    fun waitOnNameUpdated() {
        viewModelScope.launch {
            if (debounceJob?.isActive == true) {
                _loading.value = true
                debounceJob?.join()
                _loading.value = false
            }
            _events.postValue(Event(Unit))
        }
    }

    /**
     * Ignores modelClass and always builds a DeliveryPassViewModel, which is why the unchecked
     * cast is suppressed.
     */
    class Factory(
        private val moshi: Moshi,
        private val repository: DeliveryPassRepository,
        private val dispatchers: CoroutineDispatchers,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DeliveryPassViewModel(moshi, repository, dispatchers) as T
    }
}
