/*
 * Keeps one delivery-pass KeyChain for a screen in LiveData and deletes it on request.
 * loadDeliveryPass must store the chain first, because deleteDeliveryPass takes the id from the
 * stored value. Deletion runs on the IO dispatcher. On success the stored value becomes an empty
 * success and a DeliveryPassDeletedEvent goes to the default EventBus; otherwise an error result
 * is posted instead.
 */
package com.elnorel.elnorel.feature.legacy.keys.deliverypass.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.DeliveryPassDeletedEvent
import app.logging2.DispatcherProvider
import logging.Logger2
import account.terms.DeliveryPassService
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.dto.KeyChain
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class ExpiredDeliveryPassViewModel(
    private val repository: DeliveryPassService,
    private val dispatchers: DispatcherProvider
) : ViewModel() {
    private val mutableResultLiveData = MutableLiveData<Resource<KeyChain>>()
    val resultLiveData: LiveData<Resource<KeyChain>> = mutableResultLiveData

    fun loadDeliveryPass(deliveryPass: KeyChain) {

        // Any other kind throws to the caller and leaves the stored value unchanged.
        if (deliveryPass.kind == "delivery_pass") {
            mutableResultLiveData.postValue(Resource.Factory.success(deliveryPass))
        } else {
            throw IllegalArgumentException("Wrong KeyChain type")
        }
    }

    fun deleteDeliveryPass() {
        viewModelScope.launch {
            try {
                withContext(dispatchers.io()) {
                    // After a successful delete the data is null, so a second call ends in the
                    // "Cannot get Id" error.
                    val keyChain = mutableResultLiveData.value?.data ?: throw IllegalArgumentException("Cannot get Id")
                    repository.deleteChain(keyChain.longId)
                }

                mutableResultLiveData.postValue(Resource.Factory.success(null))
                EventBus.getDefault().post(DeliveryPassDeletedEvent())

            } catch (iae: IllegalArgumentException) {
                Logger2.error("DeliveryPass/VM/delete:", "Cannot delete the item ${iae.message}")
                // A null message is posted as an empty string.
                mutableResultLiveData.postValue(Resource.Factory.error(iae.message ?: "", null))
            } catch (e: IOException) {
                Logger2.error("DeliveryPass/VM/delete:", "Cannot delete the item ${e.message}")
                mutableResultLiveData.postValue(Resource.Factory.error(e.message ?: "", null))
            }
        }
    }
}
