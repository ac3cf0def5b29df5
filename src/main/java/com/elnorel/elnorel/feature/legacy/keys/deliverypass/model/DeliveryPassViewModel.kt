/*
 * Holds one delivery pass for a screen and lets the user load it from a JSON:API document, move
 * its end date 30 days forward, and rename it. Each operation posts loading, success or error
 * states of Resource<KeyChain?> to passResource, and error states keep the pass already held so
 * the screen can still show it. Writes go to the repository first. The local KeyChain is changed
 * only after that call returns without an IOException or IllegalArgumentException. Renames are
 * debounced through nameUpdateJob, and waitOnNameUpdated waits for any pending rename before it
 * posts the one-shot nameSaved signal.
 */
package com.elnorel.elnorel.feature.legacy.keys.deliverypass.model

import account.terms.DeliveryPassService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging2.DispatcherProvider
import app.support.Logger2
import app.support.ResourceStrings
import app.support.SingleUseValue
import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.dto.KeyChain
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moe.banana.jsonapi2.ObjectDocument
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar

class DeliveryPassViewModel(
    private val moshi: Moshi,
    private val repository: DeliveryPassService,
    private val dispatchers: DispatcherProvider,
    private val resourceProvider: ResourceStrings,
) : ViewModel() {

    /**
     * This is the only place the pass is kept, and every method reads it from here.
     * setDeliveryPass or initDeliveryPass must have posted a pass before extendDate or updateName
     * can find an id.
     */
    private val passResource: MutableLiveData<Resource<KeyChain?>> = MutableLiveData()
    val passResourceLiveData: LiveData<Resource<KeyChain?>> = passResource

    private val nameSaved: MutableLiveData<SingleUseValue<Unit>> = MutableLiveData()
    val nameSavedLiveData: LiveData<SingleUseValue<Unit>> = nameSaved

    /**
     * Set to true only while waitOnNameUpdated is joining a debounced rename that is still
     * running.
     */
    private val nameUpdating = MutableLiveData(false)
    val nameUpdatingLiveData: LiveData<Boolean> = nameUpdating

    /**
     * Holds the latest debounced rename. Each updateNameDebounced call cancels the previous job
     * and replaces it.
     */
    private var nameUpdateJob: Job? = null

    /**
     * When no pass with a non-negative longId is held, this throws to the caller. Repository and
     * IO failures are instead posted as error resources.
     */
    fun extendDate() {
        val id: Long = passResource.value?.data?.longId ?: -1L

        if (id < 0) {
            throw IllegalArgumentException("Cannot get valid delivery pass id")
        }

        passResource.postValue(Resource.loading(passResource.value?.data))

        // The new date is computed inside the coroutine, so it starts from whatever end date
        // passResource holds when the coroutine runs.
        viewModelScope.launch(dispatchers.io) {
            try {
                val calendar: Calendar = getExtendedDate()

                repository.updateEndDate(id, calendar)

                val dp = passResource.value?.data
                // The held KeyChain object itself is changed and posted again, so observers
                // receive the same instance with its new end date.
                dp?.endsAt = calendar as GregorianCalendar

                passResource.postValue(Resource.success(dp))
            } catch (e: IllegalArgumentException) {
                Logger2.error("DeliveryPass/VM/updateDate:", "Wrong parameter to change the date ${e.message}")
                passResource.postValue(Resource.error(e.message ?: "", passResource.value?.data))
            } catch (e: IOException) {
                Logger2.error("DeliveryPass/VM/updateDate:", "Cannot update the date ${e.message}")
                passResource.postValue(Resource.error(e.message ?: "", passResource.value?.data))
            }
        }
    }

    fun formatDate(date: Calendar): String {
        return DateFormatter.format(date)
    }

    // The current end date (or now) moved 30 days ahead
    fun getExtendedDate(): Calendar {
        // For example, an end date of 1 March gives 31 March. With no pass or no end date, the
        // count starts from the current time.
        val timeValue = passResource.value?.data?.endsAt?.timeInMillis ?: Calendar.getInstance().getTimeInMillis()
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeValue
        cal.add(Calendar.DATE, 30)
        return cal
    }

    fun setDeliveryPass(dp: KeyChain) {
        passResource.postValue(Resource.success(dp))
    }

    fun initDeliveryPass(dpJson: String) {
        viewModelScope.launch(dispatchers.io) {
            // These exceptions are caught inside the coroutine and posted as an error resource,
            // not thrown to the caller of initDeliveryPass.
            try {
                if (dpJson.isBlank()) {
                    throw IllegalArgumentException("Wrong dpJson parameter")
                }

                // A null parse result raises the same IllegalArgumentException as blank input. A
                // JsonDataException from badly shaped JSON goes to its own catch.
                moshi.adapter(ObjectDocument::class.java).fromJson(dpJson)?.let {
                    passResource.postValue(Resource.success(it.get() as KeyChain?))
                } ?: throw IllegalArgumentException("Wrong dpJson parameter")
            } catch (e: IllegalArgumentException) {
                passResource.postValue(Resource.error(e.message ?: "", passResource.value?.data))
            } catch (e: IOException) {
                passResource.postValue(Resource.error(e.message ?: "", passResource.value?.data))
            } catch (e: JsonDataException) {
                passResource.postValue(Resource.error(e.message ?: "", passResource.value?.data))
            }
        }
    }

    fun updateName(name: String) {
        // Nothing is sent when the name equals the held one, so repeated debounced calls with an
        // unchanged name do no network work.
        if (name != passResource.value?.data?.name) {
            val id: Long = passResource.value?.data?.longId ?: -1L
            // Unlike extendDate, a missing id is only logged, and the method returns without
            // posting any state.
            if (id < 0) {
                Logger2.error("DeliveryPass/VM/updateName:", "Cannot get valid delivery pass id")
                return
            }

            passResource.postValue(Resource.loading(passResource.value?.data))

            // The repository call runs on the calling thread; when reached through
            // updateNameDebounced, that is the io dispatcher.
            try {
                // A blank name is saved as "Delivery Pass", by the service and in the local copy.
                val savedName = if (name.isBlank()) "Delivery Pass" else name
                repository.updateName(id, savedName)
                val dp = passResource.value?.data
                dp?.name = savedName
                passResource.postValue(Resource.success(dp))
            } catch (e: IOException) {
                Logger2.error("DeliveryPass/VM/updateName:", "Cannot update the name ${e.message}")
                passResource.postValue(Resource.error(e.message ?: "", passResource.value?.data))
            } catch (e: IllegalArgumentException) {
                Logger2.error("DeliveryPass/VM/updateName:", "Wrong parameter to change the name ${e.message}")
                passResource.postValue(Resource.error(e.message ?: "", passResource.value?.data))
            }
        }
    }

    fun updateNameDebounced(name: String) {
        // Cancelling the previous job during its 1000 ms delay drops that rename, so only the last
        // name given within a second is sent. For example, calls at 0 ms and 600 ms send only the
        // second name, at about 1600 ms.
        nameUpdateJob?.cancel()
        nameUpdateJob = viewModelScope.launch(dispatchers.io) {
            delay(1000L)
            updateName(name)
        }
    }

    fun waitOnNameUpdated() {
        // viewModelScope runs on the main dispatcher, which lets nameUpdating be set through value
        // rather than postValue.
        viewModelScope.launch {
            nameUpdateJob?.let { job -> if (job.isActive) {
                // trigger update indicator
                nameUpdating.value = true
                nameUpdateJob?.join()
                nameUpdating.value = false
            } }
            // This is posted whether or not a rename was pending, and only after any join has
            // finished. A cancelled job also ends the join.
            nameSaved.postValue(SingleUseValue(Unit))
        }
    }
}
