/*
 * Backs a PIN settings screen with a screen-level PinScreenState and an optional management
 * dialog. The screen state holds the saved four- and six-digit pins, and the dialog's
 * ManagePinState holds the pins being edited. Init copies the current tenant's pins into the
 * screen state. onEvent then routes UI events: it opens the dialog from those values, edits its
 * fields, checks full-length pins for uniqueness through LorraDorDataSource and recomputes canSave
 * after each check. Saving sends only changed pins, four-digit first, and on success copies the
 * dialog values into both the screen state and the stored tenant.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.contracts.EditPinStatus
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.contracts.EditPinType
import com.google.firebase.analytics.FirebaseAnalytics
import pinscreen.ManagePinEvent
import pinscreen.ManagePinState
import pinscreen.PinDialogState
import pinscreen.PinFieldState
import pinscreen.PinInput
import pinscreen.PinScreenEvent
import pinscreen.PinScreenState
import pinscreen.PinUiEffect
import pinscreen.SavePinResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tenant.BmxTenantManager
import util.TextSanitizer

/**
 * Every write to mutableState goes through MutableStateFlow.update. The two Job fields let a
 * shortened edit cancel an unfinished uniqueness check for the same field.
 */
class MyPinViewModel(
    private val legacyDataSource: LorraDorDataSource,
    private val bmxTenantManager: BmxTenantManager,
    private val firebaseAnalytics: FirebaseAnalytics,
) : ViewModel() {

    /**
     * Read-only view of mutableState; the getter returns the same flow on every access.
     */
    val state: StateFlow<PinScreenState>
        get() = mutableState

    /**
     * receiveAsFlow over a channel created without a capacity, so each effect reaches one
     * collector and send suspends until something collects it.
     */
    val events: Flow<PinUiEffect>
        get() = eventChannel.receiveAsFlow()

    /**
     * Must stay declared above the init block, because initializers and init blocks run in source
     * order and initPinCodes reads this field.
     */
    private val mutableState = MutableStateFlow(PinScreenState())
    private val eventChannel = Channel<PinUiEffect>()
    /**
     * These hold the latest validation launched for each field. handleEdit*Pin cancels them when
     * the field becomes shorter than full length.
     */
    private var fourDigitValidationJob: Job? = null
    private var sixDigitValidationJob: Job? = null

    /**
     * Each input is null when the tenant or its pin is absent. A null input makes openManagePins
     * omit that dialog field, and a null four-digit input makes savePinDirtyFlag null.
     */
    private fun initPinCodes() {
        viewModelScope.launch {
            val sixDigitPin = bmxTenantManager.currentTenant()?.sixDigitPin
            val fourDigitPin = bmxTenantManager.currentTenant()?.fourDigitPin
            mutableState.update {
                it.copy(
                    sixDigitInput = sixDigitPin?.let { pin -> PinInput(pin) },
                    fourDigitInput = fourDigitPin?.let { pin -> PinInput(pin) },
                )
            }
        }
    }

    /**
     * Null whenever no dialog is open or a dialog of another PinDialogState type is shown; callers
     * return early in that case.
     */
    private val lorraDorState: ManagePinState?
        get() = mutableState.value.dialog as? ManagePinState
    /**
     * These two read the pins saved on the screen, not the dialog's edits. They are the baseline
     * for the "changed" checks in isPinValid and savePins.
     */
    private val fourDigitPin: String?
        get() = mutableState.value.fourDigitInput?.value
    private val sixDigitPin: String?
        get() = mutableState.value.sixDigitInput?.value
    /**
     * Re-read on each access, so each data source call gets the unit of the tenant that is current
     * at that moment.
     */
    private val unitName: String?
        get() = TextSanitizer.sanitize(bmxTenantManager.currentTenant()?.unit?.name)
    // null when there is no four-digit pin, false otherwise
    private val savePinDirtyFlag: Boolean?
        get() = mutableState.value.fourDigitInput?.let { false }

    /**
     * Picks the saved baseline by field type. Example: with "1234" saved as the four-digit pin,
     * typing "1234" again is full length but equal, so it is not valid and no uniqueness check
     * starts, while "1235" passes. A null state yields false.
     */
    private fun isPinValid(pinState: PinFieldState?): Boolean {
        // pin has the right length and it is different from the saved one
        return pinState?.let {
            val type = pinState.type
            val savedPin = if (type == EditPinType.FourDigit) fourDigitPin else sixDigitPin
            pinState.length == type.digits && pinState.value != savedPin
        } ?: false
    }

    /**
     * Adds the field's own isSavable flag on top of isPinValid; a null state gives false.
     */
    private fun isPinSavable(pinState: PinFieldState?): Boolean {
        return (
            pinState?.let {
                isPinValid(pinState) && pinState.isSavable
            } ?: false
            )
    }

    /**
     * Unlike isPinSavable, this does not require the value to differ from the saved pin. An
     * untouched full-length field counts as complete when isSavable or isChanged holds.
     */
    private fun isPinComplete(pinState: PinFieldState?): Boolean {
        return (
            pinState?.let {
                pinState.length == pinState.type.digits &&
                    (pinState.isSavable || pinState.isChanged)
            } ?: false
            )
    }

    /**
     * On failure only the dialog's savePinResult changes, leaving the edits and both the screen
     * and tenant pins as they were.
     */
    private fun onSavePinCodesResult(result: Boolean, dialogState: ManagePinState) {
        if (!result) {
            updateLorraDorState {
                it.copy(
                    savePinResult = SavePinResult.Failure,
                )
            }
        } else {
            // Taken from the passed snapshot rather than the live dialog, so the screen and the
            // tenant receive exactly the values that were sent.
            val fourDigitPin = dialogState.fourDigitPin?.value
            val sixDigitPin = dialogState.sixDigitPin?.value
            // A united value of true is reset to null. That matches savePinDirtyFlag once the
            // four-digit input is dropped below, so the toggle no longer counts as a pending
            // change in checkIfCanSavePins.
            updateLorraDorState {
                it.copy(
                    fourDigitPin = it.fourDigitPin?.copy(status = EditPinStatus.Idle),
                    sixDigitPin = it.sixDigitPin?.copy(status = EditPinStatus.Idle),
                    united = if (it.united == true) null else it.united,
                    canSave = false,
                    savePinResult = SavePinResult.Success,
                )
            }
            mutableState.update {
                it.copy(
                    sixDigitInput = it.sixDigitInput?.copy(value = sixDigitPin ?: ""),
                    fourDigitInput = if (dialogState.united == true || it.fourDigitInput == null) {
                        null
                    } else {
                        it.fourDigitInput?.copy(
                            value = fourDigitPin ?: "",
                        )
                    },
                )
            }

            // Nothing is persisted when there is no current tenant, although the dialog and screen
            // still show success.
            bmxTenantManager.currentTenant()?.let { tenant ->
                bmxTenantManager.saveTenant(
                    tenant.copy(
                        sixDigitPin = sixDigitPin,
                        fourDigitPin = if (dialogState.united == true) null else fourDigitPin,
                    ),
                )
            }
        }
    }

    /**
     * Builds a dialog field only for each pin present on the screen, starting from the saved
     * value. united starts as savePinDirtyFlag: null without a four-digit pin, false otherwise.
     */
    private fun openManagePins() {
        mutableState.value.let { screenState ->
            updateDialogState(
                ManagePinState(
                    fourDigitPin = screenState.fourDigitInput?.let {
                        PinFieldState(
                            value = it.value,
                            type = EditPinType.FourDigit,
                        )
                    },
                    sixDigitPin = screenState.sixDigitInput?.let {
                        PinFieldState(
                            value = it.value,
                            type = EditPinType.SixDigit,
                        )
                    },
                    united = savePinDirtyFlag,
                ),
            )
        }
    }

    /**
     * Callers check canSave first. The four-digit step runs first, and a failure there returns
     * before any six-digit request is made.
     */
    private fun savePins() {
        viewModelScope.launch {
            // The dialog state is snapshotted once, so edits made while the save runs are not
            // sent.
            val dialogState = lorraDorState ?: return@launch
            try {
                // Sanitized combined pin of the current tenant, passed to both combinePin and
                // setPinSixDigit.
                val combinedPin = TextSanitizer.sanitize(bmxTenantManager.currentTenant()?.combinedPin)
                updateLorraDorState {
                    it.copy(
                        savePinResult = SavePinResult.InProgress,
                    )
                }
                logSavePinEvent()
                val fourDigitPin = dialogState.fourDigitPin?.value
                val sixDigitPin = dialogState.sixDigitPin?.value
                // No four-digit request is made when the dialog has no four-digit field or united
                // is null. United true calls combinePin; an unchanged value skips the call;
                // otherwise the trimmed value is sent with unitName. Example: saved "1234", dialog
                // "1234" and united false give true without a call.
                val fourDigitResult = if (dialogState.fourDigitPin == null || dialogState.united == null) {
                    true
                } else if (dialogState.united == true) {
                    legacyDataSource.combinePin(combinedPin)
                } else if (fourDigitPin == this@MyPinViewModel.fourDigitPin) {
                    // the four-digit pin is the same, so skip the API call
                    true
                } else {
                    legacyDataSource.setPinFourDigit(fourDigitPin?.trim(), unitName)
                }
                if (!fourDigitResult) {
                    onSavePinCodesResult(result = false, dialogState = dialogState)
                    return@launch
                }
                // Compared with the six-digit pin saved on the screen; an equal value skips the
                // request and counts as success.
                val sixDigitResult = if (sixDigitPin == this@MyPinViewModel.sixDigitPin) {
                    true
                } else {
                    legacyDataSource.setPinSixDigit(sixDigitPin, combinedPin)
                }
                if (!sixDigitResult) {
                    onSavePinCodesResult(result = false, dialogState = dialogState)
                    return@launch
                }
                onSavePinCodesResult(
                    result = true,
                    dialogState = dialogState,
                )
            } catch (e: Throwable) {
                // Any thrown error, from the data source or the tenant manager, ends in
                // SavePinResult.Failure with the edits kept.
                onSavePinCodesResult(
                    result = false,
                    dialogState = dialogState,
                )
            }
        }
    }

    private fun logSavePinEvent() {
        // Reads the live dialog. A null united is logged as "united", true as "united" and false
        // as "separated".
        val pinType = lorraDorState?.united?.let {
            if (it) "united" else "separated"
        } ?: "united"
        firebaseAnalytics.logEvent(
            "manage_pins_save_pin",
            Bundle().apply {
                putString("united", pinType)
            },
        )
    }

    private fun toEditPinStatus(pinIsUnique: Boolean) =
        if (pinIsUnique) EditPinStatus.Success else EditPinStatus.Error

    /**
     * Replaces the whole dialog, and null closes it. The write is launched in viewModelScope
     * rather than applied in place.
     */
    private fun updateDialogState(dialogState: PinDialogState?) {
        viewModelScope.launch {
            mutableState.update { screenState ->
                screenState.copy(
                    dialog = dialogState,
                )
            }
        }
    }

    /**
     * Applies the transform only while a ManagePinState dialog is open, so updates after the
     * dialog closed or changed type are dropped. The transform receives the dialog as it is when
     * the launched coroutine runs.
     */
    private fun updateLorraDorState(manageState: (ManagePinState) -> ManagePinState) {
        viewModelScope.launch {
            val dialogState = mutableState.value.dialog
            if (dialogState is ManagePinState) {
                updateDialogState(manageState(dialogState))
            }
        }
    }

    /**
     * Returns the launched Job so the caller can store and cancel it. It exits without a request
     * when the field is missing, not full length or equal to the saved pin. Otherwise it marks the
     * field Validating, asks whether the trimmed pin is unique for this unit and stores Success or
     * Error.
     */
    private fun validateFourDigitPinIfNeeded(): Job {
        return viewModelScope.launch {
            val dialogState = lorraDorState ?: return@launch
            try {
                if (!isPinValid(dialogState.fourDigitPin)) {
                    return@launch
                }

                updateLorraDorState {
                    it.copy(fourDigitPin = it.fourDigitPin?.copy(status = EditPinStatus.Validating))
                }

                // A response with null data is treated as not unique, giving EditPinStatus.Error.
                val isUnique = legacyDataSource.isPinUnique(
                    dialogState.fourDigitPin?.value?.trim(),
                    unitName,
                    PinType.FOUR_DIGIT,
                ).data ?: false

                updateLorraDorState {
                    it.copy(
                        fourDigitPin = it.fourDigitPin?.copy(status = toEditPinStatus(isUnique)),
                    )
                }

                // canSave is recomputed after every result, so a pin that is not unique clears it.
                checkIfCanSavePins()
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cancel from handleEditFourDigitPin ends the
                // job quietly instead of showing the network message.
                if (e is CancellationException) throw e
                // send can suspend until the events flow is collected, which delays the reset
                // below.
                eventChannel.send(PinUiEffect.ShowMessage(R.string.check_internet))
                // Resets the field to Idle and puts back the saved four-digit pin; here
                // fourDigitPin is the class property, not the dialog field. The typed value stays
                // only when no pin is saved.
                updateLorraDorState {
                    it.copy(
                        fourDigitPin = it.fourDigitPin?.copy(
                            value = fourDigitPin ?: it.fourDigitPin?.value,
                            status = EditPinStatus.Idle,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Same flow as validateFourDigitPinIfNeeded but for the six-digit field, with
     * PinType.SIX_DIGIT and the saved six-digit pin as both baseline and fallback value.
     */
    private fun validateSixDigitPinIfNeeded(): Job {
        return viewModelScope.launch {
            val dialogState = lorraDorState ?: return@launch
            try {
                if (!isPinValid(dialogState.sixDigitPin)) {
                    return@launch
                }

                updateLorraDorState {
                    it.copy(sixDigitPin = it.sixDigitPin?.copy(status = EditPinStatus.Validating))
                }

                val isUnique = legacyDataSource.isPinUnique(
                    dialogState.sixDigitPin?.value?.trim(),
                    unitName,
                    PinType.SIX_DIGIT,
                ).data ?: false

                updateLorraDorState {
                    it.copy(
                        sixDigitPin = it.sixDigitPin?.copy(status = toEditPinStatus(isUnique)),
                    )
                }

                checkIfCanSavePins()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                eventChannel.send(PinUiEffect.ShowMessage(R.string.check_internet))
                updateLorraDorState {
                    it.copy(
                        sixDigitPin = it.sixDigitPin?.copy(
                            value = sixDigitPin ?: it.sixDigitPin?.value,
                            status = EditPinStatus.Idle,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Reads the live dialog. When united is false, one field must be savable and the other
     * complete. Otherwise a savable six-digit pin is enough, or a united value that differs from
     * its initial savePinDirtyFlag. Example: switching united from false to true with no pin edits
     * enables saving.
     */
    private fun checkIfCanSavePins() {
        val dialogState = lorraDorState ?: return
        val fourDigitPin = dialogState.fourDigitPin
        val sixDigitPin = dialogState.sixDigitPin
        val united = dialogState.united
        val canSave = when {
            united != null && !united -> {
                // united == false
                (isPinSavable(sixDigitPin) && isPinComplete(fourDigitPin)) ||
                    (isPinSavable(fourDigitPin) && isPinComplete(sixDigitPin))
            }

            else ->
                isPinSavable(sixDigitPin) || united != savePinDirtyFlag
        }
        updateLorraDorState {
            it.copy(canSave = canSave)
        }
    }

    /**
     * Marks the six-digit field GeneratingRandomPin, logs the request and asks the data source for
     * a pin for this unit. A returned pin is written into the field and validated like a typed
     * one. A null pin or an error returns the field to Idle, and an error also sends the network
     * message.
     */
    private fun generateRandomSixDigitPin() {
        viewModelScope.launch {
            try {
                updateLorraDorState {
                    it.copy(
                        sixDigitPin = it.sixDigitPin?.copy(status = EditPinStatus.GeneratingRandomPin),
                    )
                }

                firebaseAnalytics.logEvent(
                    "manage_pins_request_random_pin",
                    Bundle().apply {
                        putString("pinLength", EditPinType.SixDigit.digits.toString())
                    },
                )
                val pin = legacyDataSource
                    .requestRandomPin(
                        unitName,
                        PinType.SIX_DIGIT,
                    ).data
                if (pin != null) {
                    updateLorraDorState {
                        it.copy(
                            sixDigitPin = it.sixDigitPin?.copy(value = pin),
                        )
                    }
                    // Stored so that a later shortened edit can cancel this check.
                    sixDigitValidationJob = validateSixDigitPinIfNeeded()
                } else {
                    updateLorraDorState {
                        it.copy(
                            sixDigitPin = it.sixDigitPin?.copy(status = EditPinStatus.Idle),
                        )
                    }
                }
            } catch (e: Throwable) {
                eventChannel.send(PinUiEffect.ShowMessage(R.string.check_internet))
                updateLorraDorState {
                    it.copy(
                        sixDigitPin = it.sixDigitPin?.copy(status = EditPinStatus.Idle),
                    )
                }
            }
        }
    }

    /**
     * Lengths below full clear the status, disable saving and cancel an unfinished check. Exactly
     * full length stores the value and starts a check. Longer input is ignored and leaves the
     * field unchanged. Example: "12" gives Idle and canSave false.
     */
    private fun handleEditFourDigitPin(pin: String) {
        when (pin.length) {
            in 0 until 4 -> {
                updateLorraDorState {
                    it.copy(
                        fourDigitPin = it.fourDigitPin?.copy(
                            value = pin,
                            status = EditPinStatus.Idle,
                        ),
                        canSave = false,
                    )
                }
                fourDigitValidationJob?.cancel()
            }
            EditPinType.FourDigit.digits -> {
                updateLorraDorState {
                    it.copy(
                        fourDigitPin = it.fourDigitPin?.copy(value = pin),
                    )
                }
                fourDigitValidationJob = validateFourDigitPinIfNeeded()
            }
        }
    }

    /**
     * Mirrors handleEditFourDigitPin for the six-digit field, with 0 until 6 as the short range.
     */
    private fun handleEditSixDigitPin(pin: String) {
        when (pin.length) {
            in 0 until 6 -> {
                updateLorraDorState {
                    it.copy(
                        sixDigitPin = it.sixDigitPin?.copy(value = pin, status = EditPinStatus.Idle),
                        canSave = false,
                    )
                }
                sixDigitValidationJob?.cancel()
            }
            EditPinType.SixDigit.digits -> {
                updateLorraDorState {
                    it.copy(
                        sixDigitPin = it.sixDigitPin?.copy(value = pin),
                    )
                }
                sixDigitValidationJob = validateSixDigitPinIfNeeded()
            }
        }
    }

    private fun handleLorraDorEvent(event: ManagePinEvent) {
        when (event) {
            is ManagePinEvent.UnitedChanged -> {
                updateLorraDorState {
                    it.copy(
                        united = event.united,
                    )
                }
                // Recomputed right after the united change is launched, since the toggle alone can
                // enable saving.
                checkIfCanSavePins()
            }
            is ManagePinEvent.FourDigitEdited -> {
                handleEditFourDigitPin(event.value)
            }
            is ManagePinEvent.SixDigitEdited -> {
                handleEditSixDigitPin(event.value)
            }
            is ManagePinEvent.RandomPinRequested -> {
                generateRandomSixDigitPin()
            }
            is ManagePinEvent.SaveClicked -> {
                // Save is ignored until canSave is set, which only checkIfCanSavePins and the
                // success reset change.
                val dialogState = lorraDorState ?: return
                if (!dialogState.canSave) return
                // With separated pins the first click only sets savePinResult to Idle, and the
                // save itself happens on ConfirmClicked. United or null saves at once.
                if (dialogState.united != null && dialogState.united == false) {
                    // two sets of pins
                    updateLorraDorState {
                        it.copy(savePinResult = SavePinResult.Idle)
                    }
                } else {
                    savePins()
                }
            }
            is ManagePinEvent.ConfirmClicked -> {
                // Re-checks canSave, since it can turn false between the two clicks.
                if (lorraDorState?.canSave == true) savePins()
            }
            is ManagePinEvent.DialogDismissed -> {
                // Clears only the result; the dialog and its edits stay open.
                updateLorraDorState {
                    it.copy(savePinResult = null)
                }
            }
        }
    }

    /**
     * Placed after all property initializers, so mutableState and the channel already exist when
     * initPinCodes runs.
     */
    init {
        initPinCodes()
    }

    /**
     * Single entry point for the UI. ManagePinEvent values go to handleLorraDorEvent. Visibility
     * changes only toggle isMasked on the matching screen input and do nothing when that input is
     * null.
     */
    fun onEvent(event: PinScreenEvent) {
        when (event) {
            is PinScreenEvent.OpenManagePins -> openManagePins()
            is PinScreenEvent.FourDigitVisibilityChanged ->
                viewModelScope.launch {
                    mutableState.update {
                        it.copy(
                            fourDigitInput = it.fourDigitInput?.copy(isMasked = event.isMasked),
                        )
                    }
                }
            is PinScreenEvent.SixDigitVisibilityChanged ->
                viewModelScope.launch {
                    mutableState.update {
                        it.copy(
                            sixDigitInput = it.sixDigitInput?.copy(isMasked = event.isMasked),
                        )
                    }
                }
            is PinScreenEvent.DismissDialog -> updateDialogState(null)
            is ManagePinEvent -> handleLorraDorEvent(event)
        }
    }
}
