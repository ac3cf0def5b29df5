/*
 * Holds keypad onboarding state across steps: the chosen pinType, the entered pin and whether it
 * passed checking. checkPinForValid checks a pin locally through PinValidator, then asks
 * LorraDorDataSource whether it is unique for the current tenant's unit, and reports progress
 * through result. The tenant comes from a TenantHolder listener added in init and removed in
 * onCleared. getCombinedPin, savePin and loadPin all act on the last tenant that listener
 * delivered.
 */
package com.elnorel.elnorel.feature.onboarding.keypad

import analytics.events.AnalyticsBundles.toFirebaseBundle as toAnalyticsParams
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.logging2.DispatcherProvider
import app.support.PinValidator
import app.support.TenantHolder
import app.support.removeSpaces
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ViewModel(
    private val sixDigitPinValidator: PinValidator,
    private val dataSource: LorraDorDataSource,
    private val dispatchers: DispatcherProvider,
    private val analyticsRepository: AnalyticsRepository,
) : androidx.lifecycle.ViewModel() {

    companion object

    var pinType: Int? = null

    var pin: String? = null

    /**
     * This is true only after a uniqueness check returns data of true, or after loadPin. Each new
     * check resets it first.
     */
    var pinChecked: Boolean = false

    private var pinCheckJob: Job? = null

    val result: LiveData<Resource<Boolean>>
        get() = mutableResult
    private val mutableResult = MutableLiveData<Resource<Boolean>>()

    val setPinResult: LiveData<Resource<String?>>
        get() = mutableSetPinResult
    private val mutableSetPinResult = MutableLiveData<Resource<String?>>()

    private var tenant: BmxTenant? = null

    private val tenantObserver: (BmxTenant?) -> Unit = {
        tenant = it
    }

    init {
        TenantHolder.addListener(tenantObserver)
    }

    fun checkPinForValid(pin: String) {
        pinChecked = false
        // Cancelling the previous check, together with ensureActive below, lets only the most
        // recent pin set pinChecked and post a final result.
        pinCheckJob?.cancel()
        pinCheckJob = viewModelScope.launch(dispatchers.io()) {
            val pinStr: String = pin.removeSpaces()
            val validPin = validateSequence(pinStr) &&
                validateFormat(pinStr) &&
                validateRepetition(pinStr)

            // The three checks short-circuit. A pin that fails locally posts success(false) and
            // never reaches the data source.
            if (!validPin) {
                mutableResult.postValue(Resource.success(false))
                return@launch
            }

            mutableResult.postValue(Resource.loading(false))
            // This is null when no tenant has been delivered, and it is passed on unchanged.
            val unitId = tenant?.unit?.id
            val uniqueResource: Resource<Boolean> = dataSource.isPinUnique(
                pin = pinStr,
                unitId = unitId,
                pinType = PinType.SIX_DIGIT,
            )
            ensureActive()
            // Missing data counts as not unique.
            pinChecked = uniqueResource.data ?: false

            mutableResult.postValue(uniqueResource)
        }
    }

    suspend fun getCombinedPin(): Boolean {
        return dataSource.combinePin(tenant?.id)
    }

    /**
     * The pin must have at least six characters, and only the first six are kept. For example,
     * "1234567" becomes "12 34 56".
     */
    fun formatPin(
        pin: String,
    ): String {
        return buildString {
            append(pin[0])
            append(pin[1])
            append(' ')
            append(pin[2])
            append(pin[3])
            append(' ')
            append(pin[4])
            append(pin[5])
        }
    }

    /**
     * Spaces are stripped so the pin is saved in the same form that checkPinForValid checked.
     */
    suspend fun savePin(): Boolean {
        val tenantId = tenant?.id
        return dataSource.setPinSixDigit(
            pin?.removeSpaces(),
            tenantId,
        )
    }

    /**
     * pinType 1 is logged as "united", and every other value, including null, is logged as
     * "separate".
     */
    fun trackPinType() {
        val pinTypeId = pinType
        var pinTypeString = "separate"
        if (pinTypeId == 1) {
            pinTypeString = "united"
        }
        analyticsRepository.logEventToPlatforms(
            eventId = EventId.KEYPAD_ONBOARDING_SET_PIN_TYPE,
            bundle = toAnalyticsParams(mapOf(ParamId.TYPE to pinTypeString))
        )
    }

    private fun validateSequence(pinStr: String): Boolean {
        return sixDigitPinValidator.isSixDigits(pinStr)
    }

    override fun onCleared() {
        super.onCleared()
        TenantHolder.removeListener(tenantObserver)
    }

    private fun validateFormat(pinStr: String): Boolean {
        return sixDigitPinValidator.hasEnoughUniqueChars(pinStr)
    }

    private fun validateRepetition(pinStr: String): Boolean {
        return sixDigitPinValidator.isNotSequential(pinStr)
    }

    /**
     * The tenant's stored pinCode is taken as already checked, without local validation, and
     * posted through setPinResult even when it is null.
     */
    fun loadPin() {
        pin = tenant?.pinCode
        pinChecked = true
        mutableSetPinResult.postValue(Resource.success(pin))
    }
}
