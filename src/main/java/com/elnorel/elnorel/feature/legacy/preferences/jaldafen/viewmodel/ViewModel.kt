/*
 * Drives a PIN management screen: it checks typed four- and six-digit PINs, asks the data source
 * whether they are unique, fetches random PINs and saves the chosen ones. Each operation launches
 * a coroutine on the I/O dispatcher and posts a Resource to its own LiveData, which the UI
 * observes. setTenant should run first, because uniqueness checks, random requests and saves read
 * the tenant and unit id it stores; before that they pass null. pinOption decides how savePins
 * stores the PINs.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.viewmodel

import analytics.PinAnalytics
import analytics.events.toFirebaseBundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.logging2.DispatcherProvider
import app.support.PinValidator
import app.support.removeSpaces
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewModel(
    private val sixDigitPinValidator: PinValidator,
    private val dataSource: LorraDorDataSource,
    private val dispatchers: DispatcherProvider,
    private val logManagePinsRequestRandomPinUseCase: PinAnalytics,
    private val analyticsRepository: AnalyticsRepository
) : androidx.lifecycle.ViewModel() {

    /**
     * 1 means one combined PIN and 2 means a separate four-digit PIN. Analytics labels every value
     * other than 1 as separate, while savePins posts an error for any value other than 1 or 2.
     */
    var pinOption: Int? = null
    /**
     * The UI sets these two PIN fields and only savePins reads them. Spaces are stripped before
     * saving.
     */
    var fourDigitPin: String? = null
    var sixDigitPin: String? = null

    private val mutableFourDigitState = MutableLiveData<Resource<Boolean>>()
    val fourDigitState = mutableFourDigitState as LiveData<Resource<Boolean>>
    private val mutableSixDigitState = MutableLiveData<Resource<Boolean>>()
    val sixDigitState = mutableSixDigitState as LiveData<Resource<Boolean>>
    private val mutableRandomSixDigit = MutableLiveData<Resource<String>>()
    val randomSixDigit = mutableRandomSixDigit as LiveData<Resource<String>>
    private val mutableSavePins = MutableLiveData<Resource<Any?>>()
    val savePins = mutableSavePins as LiveData<Resource<Any?>>
    private val mutableRandomFourDigit = MutableLiveData<Resource<String>>()
    val randomFourDigit = mutableRandomFourDigit as LiveData<Resource<String>>

    /**
     * Each check resets its flag to false when it starts. The flag becomes true only when the
     * uniqueness result's data is true, so a pending or replaced check reads as invalid.
     */
    var fourDigitValid = false
    var sixDigitValid = false

    private var tenant: BmxTenant? = null
    private var unitName: String? = null
    /**
     * A new check cancels the previous job, so fast typing leaves only the latest check running.
     */
    private var fourDigitCheckJob: Job? = null
    private var sixDigitCheckJob: Job? = null

    private fun sendSavePinAnalytics() {
        val digitTypeSelected = if (pinOption == 1) "united" else "separate"
        analyticsRepository.logEvent(
            EventId.MANAGE_PINS_SAVE_PIN,
            mapOf(ParamId.TYPE to digitTypeSelected).toFirebaseBundle(),
        )
    }

    /**
     * These three validator rules are applied only to six-digit PINs. The four-digit path checks
     * length alone.
     */
    private fun checkRuleOne(pin: String?) = sixDigitPinValidator.hasEnoughUniqueChars(pin)
    private fun checkRuleTwo(pin: String?) = sixDigitPinValidator.isNotSequential(pin)
    private fun checkRuleThree(pin: String?) = sixDigitPinValidator.isSixDigits(pin)

    fun pinValidFourDigit(pin: String) {
        fourDigitValid = false
        fourDigitCheckJob?.cancel()
        fourDigitCheckJob = viewModelScope.launch(dispatchers.io()) {
            val cleanedPin = pin.removeSpaces()
            // Example: "12 34" becomes "1234", so the data source is queried. "123" posts
            // success(false) without a query, meaning the check finished with a negative answer
            // rather than an error.
            if (cleanedPin.length != 4) {
                mutableFourDigitState.postValue(Resource.success(false))
            } else {
                mutableFourDigitState.postValue(Resource.loading(false))

                val isUniquePin = dataSource.isPinUnique(
                    pin = cleanedPin,
                    unitId = unitName,
                    pinType = PinType.FOUR_DIGIT
                )
                // If a newer call cancelled this job during the query, the stale answer is dropped
                // so it cannot overwrite the newer state.
                if (!isActive) return@launch
                // Null data counts as not unique.
                fourDigitValid = isUniquePin.data ?: false
                mutableFourDigitState.postValue(isUniquePin)
            }
        }
    }

    @Suppress("ReturnCount")
    fun pinValidSixDigit(pin: String) {
        sixDigitValid = false

        sixDigitCheckJob?.cancel()
        sixDigitCheckJob = viewModelScope.launch(dispatchers.io()) {
            val cleanedPin = pin.removeSpaces()

            // The length rule runs first, so the other rules see only six-character input. &&
            // stops at the first failure.
            if (!(checkRuleThree(cleanedPin) && checkRuleOne(cleanedPin) && checkRuleTwo(cleanedPin))) {
                mutableSixDigitState.postValue(Resource.success(false))
                return@launch
            }

            mutableSixDigitState.postValue(Resource.loading(false))

            val isUniquePin = dataSource.isPinUnique(
                pin = cleanedPin,
                unitId = unitName,
                pinType = PinType.SIX_DIGIT
            )
            if (!isActive) return@launch
            sixDigitValid = isUniquePin.data ?: false
            mutableSixDigitState.postValue(isUniquePin)
        }
    }

    /**
     * These requests are not cancelled on repeat, so overlapping calls each post when they finish.
     * Loading is posted before the launch.
     */
    fun requestRandomPinFourDigit() {
        mutableRandomFourDigit.postValue(Resource.loading(null))
        viewModelScope.launch(dispatchers.io()) {
            val randomPin = dataSource.requestRandomPin(unitName, PinType.FOUR_DIGIT)
            mutableRandomFourDigit.postValue(randomPin)
        }
    }

    fun requestRandomPinSixDigit() {
        mutableRandomSixDigit.postValue(Resource.loading(null))
        viewModelScope.launch(dispatchers.io()) {
            val randomPin = dataSource.requestRandomPin(unitName, PinType.SIX_DIGIT)
            mutableRandomSixDigit.postValue(randomPin)
        }
    }

    @Suppress("ReturnCount")
    fun savePins() {
        viewModelScope.launch(dispatchers.io()) {
            // The save event is logged before any result is known, so it is recorded even when
            // saving fails.
            sendSavePinAnalytics()

            val tenantId = tenant?.id

            // The six-digit PIN is set before pinOption is checked, including when the option is
            // unknown.
            val sixDigitResult = dataSource.setPinSixDigit(sixDigitPin?.removeSpaces(), tenantId)

            if (pinOption == 1) {
                // combinePin is keyed by tenant id, while setPinFourDigit below is keyed by unit
                // id.
                val combineResult = dataSource.combinePin(tenantId)
                if (sixDigitResult && combineResult) {
                    mutableSavePins.postValue(Resource.success(null))
                } else {
                    // Example message: "1. SixDigitPinResult true. CombinePinResult false".
                    mutableSavePins.postValue(
                        Resource.error(
                            message = "$pinOption. SixDigitPinResult $sixDigitResult. CombinePinResult $combineResult",
                            data = null
                        )
                    )
                }
            } else if (pinOption == 2) {
                val fourDigitResult = dataSource.setPinFourDigit(
                    fourDigitPin?.removeSpaces(),
                    unitName
                )
                if (sixDigitResult && fourDigitResult) {
                    mutableSavePins.postValue(Resource.success(null))
                } else {
                    mutableSavePins.postValue(
                        Resource.error(
                            message = "$pinOption. SixDigitPinResult $sixDigitResult. FourDigitPinResult $fourDigitResult",
                            data = null
                        )
                    )
                }
            } else {
                mutableSavePins.postValue(Resource.error("Chosen Option unknown", null))
            }

            // Empty hop to the main dispatcher before the coroutine finishes.
            withContext(Dispatchers.Main) {
            }
        }
    }

    /**
     * Maps the PIN type to the analytics length label. The exhaustive when must gain a branch if
     * PinType gets a new entry.
     */
    fun logRandomPinRequest(pinType: PinType) {
        val pinParam = when (pinType) {
            PinType.FOUR_DIGIT -> "fourDigits"
            PinType.SIX_DIGIT -> "sixDigits"
        }
        logManagePinsRequestRandomPinUseCase.logRandomPinRequested(pinLength = pinParam)
    }

    fun setTenant(tenant: BmxTenant) {
        this.tenant = tenant
        // A tenant without a unit leaves unitName null, and that null is then passed to every data
        // source call.
        this.unitName = tenant.unit?.id
    }

    // Inserts a space after every second character.
    fun formatPinWithSpaces(pin: String?): String {
        val sb = StringBuilder()
        var counter = 0
        // Example: "123456" gives "12 34 56 " with a trailing space, and "12345" gives "12 34 5".
        // A null pin gives "".
        pin?.forEach { char ->
            counter++
            sb.append(char)
            if (counter % 2 == 0) {
                sb.append(' ')
            }
        }
        return sb.toString()
    }

    companion object
}
