/*
 * Holds one KeyChain of kind "delivery_pass" in LiveData and deletes it through the repository on
 * the IO dispatcher. setDeliveryPass stores the pass, and deleteDeliveryPass then reads its id
 * from that stored value. The outcome replaces the stored value: a success with null data, or an
 * error carrying the exception message. A success also posts a DeliveryPassDeletedEvent on the
 * default EventBus.
 */
package com.elnorel.elnorel.legacy.keys.deliverypass.model

import events.DeliveryPassDeletedEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.keys.deliverypass.data.DeliveryPassRepository
import com.elnorel.elnorel.utils.Logger2
import coroutines.CoroutineDispatchers
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ExpiredDeliveryPassViewModel(
    private val repository: DeliveryPassRepository,
    private val dispatchers: CoroutineDispatchers
) : ViewModel() {
    /**
     * Holds both the pass to delete and the delete outcome. After a successful delete the data is
     * null, so a second call finds no id and ends as an error.
     */
    private val result: MutableLiveData<Resource<KeyChain>> =
        MutableLiveData<Resource<KeyChain>>()

    fun deleteDeliveryPass() {
        viewModelScope.launch {
            val tag = "DeliveryPass/VM/delete:"
            try {
                withContext(dispatchers.io) {
                    // If nothing is stored or the stored data is null, the elvis throws "Cannot
                    // get Id". This is caught below and reported as an error.
                    result.value?.data?.let { keyChain ->
                        repository.delete(keyChain.longId)
                    } ?: throw IllegalArgumentException("Cannot get Id")
                }
                // Reached only when delete returns without throwing, so the event below is posted
                // only on success.
                result.postValue(Resource.success(null))
                EventBus.getDefault().post(DeliveryPassDeletedEvent())
            } catch (exc: IllegalArgumentException) {
                // Only IllegalArgumentException and IOException are caught here; any other
                // exception leaves this coroutine uncaught.
                Logger2.d(tag, "Cannot delete the item ${exc.message}")
                result.postValue(
                    Resource.error(exc.message ?: "", null)
                )
            } catch (exc: IOException) {
                Logger2.d(tag, "Cannot delete the item ${exc.message}")
                result.postValue(
                    Resource.error(exc.message ?: "", null)
                )
            }
        }
    }

    fun getResultLiveData(): LiveData<Resource<KeyChain>> {
        return this.result
    }

    fun setDeliveryPass(deliveryPass: KeyChain) {
        // A KeyChain of any other kind throws to the caller before anything is posted.
        if (deliveryPass.kind != "delivery_pass") {
            throw IllegalArgumentException("Wrong KeyChain type")
        }
        result.postValue(Resource.success(deliveryPass))
    }

    class Factory(
        private val repository: DeliveryPassRepository,
        private val dispatchers: CoroutineDispatchers
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory always builds this ViewModel, which is why
            // the cast is unchecked.
            return ExpiredDeliveryPassViewModel(repository, dispatchers) as T
        }
    }
}
