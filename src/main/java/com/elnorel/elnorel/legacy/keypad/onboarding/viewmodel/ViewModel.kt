/*
 * Validates a six-digit PIN typed during keypad onboarding and publishes the outcome through
 * LiveData. checkPinForValid runs the local format, repeat and sequence checks on the IO
 * dispatcher. Only a PIN that passes all three is sent to the data source for a uniqueness lookup
 * on the selected unit, and the answer is recorded in pinUnique. loadUniquePin instead takes the
 * unit's stored PIN as already unique. savePinSixDigit later stores uniquePin for the tenant, so
 * uniquePin must be set before it is called.
 */
package com.elnorel.elnorel.legacy.keypad.onboarding.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.SixDigitPinValidator
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ViewModel (
    private val sixDigitPinValidator: SixDigitPinValidator,
    private val dataSource: LorraDorDataSource,
    private val dispatchers: CoroutineDispatchers
)  :
    androidx.lifecycle.ViewModel() {
    private val validityLive: MutableLiveData<Resource<Boolean>> = MutableLiveData()
    val validityResult: LiveData<Resource<Boolean>> = validityLive
    private val pinStringLive: MutableLiveData<Resource<String>> = MutableLiveData()
    val pinString: LiveData<Resource<String>> = pinStringLive
    var pinType: Int? = null
    var uniquePin: String? = null
    var pinUnique: Boolean = false
    private var pinCheckJob: Job? = null

    private fun hasValidFormat(code: String): Boolean = sixDigitPinValidator.isValidFormat(code)

    private fun hasNoRepeats(code: String): Boolean = sixDigitPinValidator.hasNoRepeats(code)

    private fun hasNoSequence(code: String): Boolean = sixDigitPinValidator.hasNoSequence(code)

    fun checkPinForValid(pin: String) {
        // Reset first so a true left over from an earlier PIN cannot stand while the new one is
        // being checked.
        pinUnique = false
        // Cancelling the previous job leaves only the latest input able to post a result.
        pinCheckJob?.cancel()
        pinCheckJob = viewModelScope.launch(dispatchers.io()) {
            val clearedPin = KeyboardUtils.cleanPin(pin)
            // The checks short-circuit, so a PIN that fails locally never reaches the data source
            // and gets success(false).
            if (hasNoSequence(clearedPin)
                && hasValidFormat(clearedPin)
                && hasNoRepeats(clearedPin)
            ) {
                validityLive.postValue(Resource.loading(false))
                val unitId = User.getSelectedUnit()?.id
                val isUnique = dataSource.isPinUnique(clearedPin, unitId, PinType.SIX_DIGIT)
                // Returns here if a newer check cancelled this one during the lookup, so a stale
                // answer cannot overwrite pinUnique or the posted validity.
                ensureActive()
                // A result without data counts as not unique.
                pinUnique = isUnique.data ?: false

                validityLive.postValue(isUnique)
            } else {
                validityLive.postValue(Resource.success(false))
            }
        }
    }

    suspend fun checkCombinedPin(): Boolean {
        val tenantId = User.getTenantId()
        return dataSource.combinePin(tenantId)
    }

    /**
     * Needs at least six characters and pairs up the first six, so "123456" becomes "12 34 56";
     * any further characters are dropped.
     */
    fun formatPin(pin: String): String {
        return "${pin[0]}${pin[1]} ${pin[2]}${pin[3]} ${pin[4]}${pin[5]}"
    }

    suspend fun savePinSixDigit(): Boolean{
        val tenantId = User.getTenantId()
        val clearPin = uniquePin?.let { KeyboardUtils.cleanPin(it) }
        return dataSource.setPinSixDigit(clearPin, tenantId)
    }

    fun logPinTypeEvent() {
        // Only pinType 1 maps to "united"; null and every other value log "separate".
        val pinTypeEvent = if (pinType == 1) { "united" } else { "separate"}
        ElnoRelApplication.getAnalytics().logEvent("keypad_onboarding_set_pin_type", Bundle().apply { putString("type", pinTypeEvent) })
    }

    fun loadUniquePin() {
        uniquePin = User.getSelectedUnit()?.uniquePin
        // The unit's stored PIN is marked unique without going through checkPinForValid.
        pinUnique = true
        pinStringLive.postValue(Resource.success(uniquePin))
    }
}
