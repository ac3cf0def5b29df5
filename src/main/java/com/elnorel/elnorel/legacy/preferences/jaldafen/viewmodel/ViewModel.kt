/*
 * Backs a PIN management screen: it checks four- and six-digit PINs as they are typed, asks the
 * data source whether they are unique, fetches random PINs and saves the chosen ones. Each
 * operation runs in viewModelScope on the io dispatcher and posts Resource states to a LiveData
 * that the screen observes. The caller sets pinOption, fourDigitPin and sixDigitPin before calling
 * savePins. Each validate call resets its uniqueness flag and cancels the previous check, so only
 * the latest input can set the flag or post a result.
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.utils.SixDigitPinValidator
import com.elnorel.elnorel.utils.formatPinAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import coroutines.CoroutineDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewModel(
    private val sixDigitPinValidator: SixDigitPinValidator,
    private val dataSource: LorraDorDataSource,
    private val dispatchers: CoroutineDispatchers
) : androidx.lifecycle.ViewModel() {
    /**
     * Expected to hold one of the companion constants. savePins posts an error for any other
     * value, including null, and logSavePinEvent reports such values as "separate".
     */
    var pinOption: Int? = null
    var fourDigitPin: String? = null
    var sixDigitPin: String? = null
    /**
     * Becomes true only when the latest four-digit uniqueness check returns data true.
     * validateFourDigitPin resets it to false before each check.
     */
    var fourDigitPinUnique = false
    var sixDigitPinUnique = false

    /**
     * Holds the check currently running for each PIN length, so the next input can cancel it
     * before starting its own.
     */
    private var fourDigitJob: Job? = null
    private var sixDigitJob: Job? = null

    private val _fourDigitUnique = MutableLiveData<Resource<Boolean>>()
    val fourDigitUnique: LiveData<Resource<Boolean>> = _fourDigitUnique

    private val _sixDigitUnique = MutableLiveData<Resource<Boolean>>()
    val sixDigitUnique: LiveData<Resource<Boolean>> = _sixDigitUnique

    private val _sixDigitRandomPin = MutableLiveData<Resource<String>>()
    val sixDigitRandomPin: LiveData<Resource<String>> = _sixDigitRandomPin

    private val _fourDigitRandomPin = MutableLiveData<Resource<String>>()
    val fourDigitRandomPin: LiveData<Resource<String>> = _fourDigitRandomPin

    private val _savePinResult = MutableLiveData<Resource<String?>>()
    val savePinResult: LiveData<Resource<String?>> = _savePinResult

    private fun logSavePinEvent() {
        val type = if (pinOption == PINS_IN_ONE_STRING) {
            "united"
        } else {
            "separate"
        }
        val analytics: FirebaseAnalytics = ElnoRelApplication.getFirebaseAnalytics()
        analytics.logEvent("manage_pins_save_pin", Bundle().apply { putString("type", type) })
    }

    private fun isPinAllowed(pin: String) = sixDigitPinValidator.isAllowed(pin)
    private fun isPinWellFormed(pin: String) = sixDigitPinValidator.isWellFormed(pin)
    private fun isPinStrongEnough(pin: String) = sixDigitPinValidator.isStrongEnough(pin)

    fun requestRandomPinFourDigit() {
        // Loading is posted before launching, so observers see it before the fetched Resource
        // replaces it; postValue works from any thread.
        _fourDigitRandomPin.postValue(Resource.loading(null))
        viewModelScope.launch(dispatchers.io()) {
            val resourceFourDigit = dataSource.requestRandomPin(
                User.getSelectedUnit()?.id,
                PinType.FOUR_DIGIT
            )
            _fourDigitRandomPin.postValue(resourceFourDigit)
        }
    }

    fun requestRandomPinSixDigit() {
        _sixDigitRandomPin.postValue(Resource.loading(null))
        viewModelScope.launch(dispatchers.io()) {
            val resourceSixDigit = dataSource.requestRandomPin(
                User.getSelectedUnit()?.id,
                PinType.SIX_DIGIT
            )
            _sixDigitRandomPin.postValue(resourceSixDigit)
        }
    }

    fun savePins() {
        viewModelScope.launch(dispatchers.io()) {
            logSavePinEvent()
            val tenantId = User.getTenantId()
            // The six-digit PIN is saved under both options, before the branch, and success needs
            // this result to be true as well. A null sixDigitPin is passed on as null.
            val sixPinResult = dataSource.setPinSixDigit(sixDigitPin?.formatPinAdapter(), tenantId)
            when (pinOption) {
                PINS_IN_ONE_STRING -> {
                    // combinePin runs even when the six-digit save failed. The error message
                    // carries both flags, for example "1. SixDigitPinResult false.
                    // CombinePinResult true".
                    val result = dataSource.combinePin(tenantId)
                    if (sixPinResult && result) {
                        _savePinResult.postValue(Resource.success(null))
                    } else {
                        _savePinResult.postValue(
                            Resource.error(
                                "$pinOption. SixDigitPinResult $sixPinResult. CombinePinResult $result",
                                null
                            )
                        )
                    }
                }
                PINS_IN_SEPARATE_STRING -> {
                    // This local tenantId shadows the outer one and holds the selected unit's id,
                    // which is what setPinFourDigit receives.
                    val tenantId = User.getSelectedUnit()?.id
                    val fourPinResult =
                        dataSource.setPinFourDigit(fourDigitPin?.formatPinAdapter(), tenantId)
                    if (sixPinResult && fourPinResult) {
                        _savePinResult.postValue(Resource.success(null))
                    } else {
                        _savePinResult.postValue(
                            Resource.error(
                                "$pinOption. SixDigitPinResult $sixPinResult. FourDigitPinResult $fourPinResult",
                                null
                            )
                        )
                    }
                }
                else -> _savePinResult.postValue(Resource.error("Chosen Option unknown", null))
            }

            withContext(Dispatchers.Main) {
            }
        }
    }

    fun logRandomPinRequest(pinType: PinType) {
        // The when covers both PinType values, so no else branch is needed.
        val pin = when (pinType) {
            PinType.FOUR_DIGIT -> "fourDigits"
            PinType.SIX_DIGIT -> "sixDigits"
        }
        val analytics: FirebaseAnalytics = ElnoRelApplication.getFirebaseAnalytics()
        analytics.logEvent("manage_pins_request_random_pin", Bundle().apply { putString("pinLength", pin) })
    }

    // Inserts a space after every second character.
    fun formatPin(pin: String?): String {
        val buffer = StringBuilder()
        pin?.withIndex()?.forEach { (index, char) ->
            buffer.append(char)
            // An index counts as second when index + 1 is even: "1234" becomes "12 34 " with a
            // trailing space, and a null or empty pin gives "".
            if ((index + 1) % 2 == 0) {
                buffer.append(' ')
            }
        }
        return buffer.toString()
    }

    fun validateFourDigitPin(pin: String) {
        fourDigitPinUnique = false
        fourDigitJob?.cancel()
        fourDigitJob = viewModelScope.launch(dispatchers.io()) {
            val formattedPin = pin.formatPinAdapter()
            // A PIN that does not have four characters after formatPinAdapter posts success(false)
            // and makes no uniqueness request.
            if (formattedPin.length != 4) {
                _fourDigitUnique.postValue(Resource.success(false))
            } else {
                // The loading state carries false, so observers reading data do not treat the PIN
                // as unique while the check runs.
                _fourDigitUnique.postValue(Resource.loading(false))
                val resource = dataSource.isPinUnique(
                    pin = formattedPin,
                    tenantId = User.getSelectedUnit()?.id,
                    pinType = PinType.FOUR_DIGIT
                )
                // The isActive test on Main keeps a job that newer input has cancelled from
                // overwriting the flag or the LiveData with a stale result.
                withContext(Dispatchers.Main) {
                    if (isActive) {
                        // A Resource without data, such as an error, counts as not unique.
                        fourDigitPinUnique = resource.data ?: false
                        _fourDigitUnique.postValue(resource)
                    }
                }
            }
        }
    }

    fun validateSixDigitPin(pin: String) {
        sixDigitPinUnique = false
        sixDigitJob?.cancel()
        sixDigitJob = viewModelScope.launch(dispatchers.io()) {
            val formattedPin = pin.formatPinAdapter()
            // The three validator checks short-circuit in order. Only a PIN that passes all of
            // them triggers the remote uniqueness request; any other PIN posts success(false).
            if (isPinWellFormed(formattedPin) && isPinAllowed(formattedPin) && isPinStrongEnough(formattedPin)) {
                _sixDigitUnique.postValue(Resource.loading(false))
                val resource = dataSource.isPinUnique(
                    pin = formattedPin,
                    tenantId = User.getSelectedUnit()?.id,
                    pinType = PinType.SIX_DIGIT
                )
                withContext(Dispatchers.Main) {
                    if (isActive) {
                        sixDigitPinUnique = resource.data ?: false
                        _sixDigitUnique.postValue(resource)
                    }
                }
            } else {
                _sixDigitUnique.postValue(Resource.success(false))
            }
        }
    }

    /**
     * pinOption is compared against these constants in savePins and logSavePinEvent.
     */
    companion object {
        // Values of pinOption
        const val PINS_IN_ONE_STRING = 1
        const val PINS_IN_SEPARATE_STRING = 2
    }
}
