/*
 * Shows the tenant's stored four- and six-digit PINs and runs a dialog to edit them, either as two
 * separate PINs or combined into one. All state sits in pinState: the stored PIN values plus an
 * optional dialog, which is a LorraDorState while editing. Input arrives through onEvent. Edits
 * are checked for uniqueness by legacyDataSource, and updateSaveEnabled recomputes canSave after
 * each change. Confirm or Dismiss leads to savePins, whose outcome applySaveResult writes back
 * into pinState and the tenant store. Most dialog changes go through updateLorraDorState, which
 * does nothing when no LorraDorState is open.
 */
package com.elnorel.elnorel.feature.account.my_pin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.PinAnalytics
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.account.my_pin.contracts.EditPinStatus
import com.elnorel.elnorel.feature.account.my_pin.contracts.EditPinType
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import analytics.events.digitsOnly
import analytics.events.toFirebaseBundle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pin.state.DialogState
import pin.state.EditPinState
import pin.state.LorraDorAction
import pin.state.LorraDorDialogState
import pin.state.LorraDorState
import pin.state.MyPinState
import pin.state.PinAction
import pin.state.PinCodeState
import pin.state.UiEffect
import app.support.TenantStore

class MyPinViewModel(
    private val legacyDataSource: LorraDorDataSource,
    private val bmxTenantManager: TenantStore,
    private val logManagePinsRequestRandomPinUseCase: PinAnalytics,
    private val analyticsRepository: AnalyticsRepository,
) : ViewModel() {

    /**
     * Holds the stored PINs, not the edits. isPinInvalid and savePins compare the dialog's values
     * with these to decide what changed.
     */
    private val pinState = MutableStateFlow(MyPinState())

    val pinStateFlow: StateFlow<MyPinState> = pinState

    /**
     * A Channel built with no capacity is a rendezvous channel, so send suspends until a collector
     * takes the effect. Through receiveAsFlow, each effect reaches only one collector.
     */
    private val events = Channel<UiEffect>()
    val eventFlow = events.receiveAsFlow()

    init {
        initPinCodes()
    }

    /**
     * Separate mode needs one PIN newly validated and the other complete. United mode (useOnePin
     * true or null) needs a valid new six-digit PIN, or a mode that differs from the initial
     * separatedFlag. For example, with a stored four-digit PIN, separatedFlag is false, so
     * switching useOnePin to true enables saving even with an unchanged six-digit PIN.
     */
    private fun updateSaveEnabled() {
        with(getPinEditState() ?: return) {
            val saveEnabled = when (useOnePin) {
                false -> (isNewPinValid(sixDigitPin) && isPinComplete(fourDigitPin)) ||
                        (isNewPinValid(fourDigitPin) && isPinComplete(sixDigitPin))
                else -> isNewPinValid(sixDigitPin) || useOnePin != separatedFlag
            }

            // Confirm and Dismiss both require this flag before saving.
            updateLorraDorState { copy(canSave = saveEnabled) }
        }
    }

    /**
     * Marks the six-digit field as generating and asks the data source for a random six-digit PIN.
     * A returned PIN is written into the field and then validated like a typed one. Null data
     * returns the field to Idle. A thrown failure shows the connection message and also returns it
     * to Idle.
     */
    private fun generateRandomSixDigitPin() {
        viewModelScope.launch {
            try {
                updateLorraDorState {
                    copy(
                        sixDigitPin = this.sixDigitPin?.copy(status = EditPinStatus.GeneratingRandomPin)
                    )
                }

                logManagePinsRequestRandomPinUseCase.logRandomPinRequested(EditPinType.SixDigit.digits.toString())

                legacyDataSource.requestRandomPin(getTenantUnitCode(), PinType.SIX_DIGIT)
                    .data
                    ?.let { pin ->
                        updateLorraDorState {
                            copy(
                                sixDigitPin = this.sixDigitPin?.copy(value = pin)
                            )
                        }

                        // Stored so that a later shorter edit can cancel this check.
                        sixDigitValidationJob = validateSixDigitPinIfNeeded()
                    }
                    ?: updateLorraDorState {
                        copy(
                            sixDigitPin = this.sixDigitPin?.copy(status = EditPinStatus.Idle)
                        )
                    }
            }
            catch (t: Throwable) {
                events.send(UiEffect.ShowMessage(R.string.check_internet))

                updateLorraDorState {
                    copy(
                        sixDigitPin = this.sixDigitPin?.copy(status = EditPinStatus.Idle)
                    )
                }
            }
        }
    }

    /**
     * digitsOnly is applied to a possibly null unit id. This unit code goes to the random-PIN,
     * uniqueness and four-digit save calls, while the tenant id is used elsewhere.
     */
    private fun getTenantUnitCode() =
        bmxTenantManager.getTenant()?.unit?.id.digitsOnly()

    /**
     * Null when no dialog is open or a different dialog type is shown.
     */
    private fun getPinEditState(): LorraDorState? =
        pinState.value.dialogState as? LorraDorState

    private fun getFourDigitPin(): String? =
        pinState.value.fourDigitPin?.value

    private fun getSixDigitPin(): String? =
        pinState.value.sixDigitPin?.value

    /**
     * Lengths 0..3 store the partial value as Idle and drop any pending check. Exactly the full
     * length stores the value and starts validation. Any other length matches no branch, so the
     * field keeps its previous value.
     */
    private fun onFourDigitChanged(value: String) {
        when (value.length) {
            in 0..3 -> {
                updateLorraDorState {
                    copy(
                        fourDigitPin = this.fourDigitPin?.copy(
                            status = EditPinStatus.Idle,
                            value = value
                        )
                    )
                }

                // Cancelling keeps a check started for the earlier full value from later marking
                // this shorter value as Success or Error.
                fourDigitValidationJob?.cancel()
                updateSaveEnabled()
            }

            EditPinType.FourDigit.digits -> {
                updateLorraDorState { copy(fourDigitPin = this.fourDigitPin?.copy(value = value)) }
                // The validation coroutine reads the dialog state when it runs, so it sees the
                // value stored just above.
                fourDigitValidationJob = validateFourDigitPinIfNeeded()
            }
        }
    }

    /**
     * Same length rules as the four-digit field, applied to the six-digit PIN and its own
     * validation job.
     */
    private fun onSixDigitChanged(value: String) {
        when (value.length) {
            in 0..5 -> {
                updateLorraDorState {
                    copy(
                        sixDigitPin = this.sixDigitPin?.copy(
                            value = value,
                            status = EditPinStatus.Idle
                        )
                    )
                }

                sixDigitValidationJob?.cancel()
                updateSaveEnabled()
            }

            EditPinType.SixDigit.digits -> {
                updateLorraDorState { copy(sixDigitPin = this.sixDigitPin?.copy(value = value)) }
                sixDigitValidationJob = validateSixDigitPinIfNeeded()
            }
        }
    }

    /**
     * Dismiss saves directly whenever canSave is set, skipping the separate-mode warning that
     * Confirm shows. Save requests a random six-digit PIN rather than saving.
     */
    private fun onManageAction(action: LorraDorAction) {
        when (action) {
            is LorraDorAction.ChangeUseOnePin -> {
                updateLorraDorState { copy(useOnePin = action.useOnePin) }
                updateSaveEnabled()
            }

            is LorraDorAction.EditFourDigitPin -> onFourDigitChanged(action.value)
            is LorraDorAction.EditSixDigitPin -> onSixDigitChanged(action.value)
            is LorraDorAction.Save -> generateRandomSixDigitPin()
            is LorraDorAction.Confirm -> {
                // When canSave is false, Confirm does nothing. In separate mode it opens the
                // nested warning instead of saving. useOnePin true or null saves at once.
                getPinEditState()?.takeIf { it.canSave }
                    ?.let { state ->
                        when (state.useOnePin) {
                            false -> updateLorraDorState { copy(dialogState = LorraDorDialogState.SeparatePinWarning) }

                            else -> savePins()
                        }
                    }
            }

            is LorraDorAction.Dismiss ->
                getPinEditState()
                    ?.takeIf { it.canSave }
                    ?.let { savePins() }

            is LorraDorAction.Cancel -> updateLorraDorState {
                // This clears the LorraDorState's own nested dialog, such as the warning, and
                // keeps the edit dialog open. PinAction.DismissDialog is what closes the whole
                // dialog.
                copy(
                    dialogState = null
                )
            }
        }
    }

    /**
     * Runs the block against the dialog state current when the coroutine runs, not when it is
     * called. It does nothing unless the dialog is a LorraDorState.
     */
    private fun updateLorraDorState(block: LorraDorState.() -> LorraDorState) =
        viewModelScope.launch {
            val state = pinState.value.dialogState as? LorraDorState ?: return@launch
            updateDialogState(block(state))
        }

    /**
     * Replaces the whole dialog; null closes it.
     */
    private fun updateDialogState(dialogState: DialogState?) =
        viewModelScope.launch {
            pinState.update { state -> state.copy(dialogState = dialogState) }
        }

    /**
     * A missing tenant or PIN leaves that PinCodeState null. The edit dialog then has no field for
     * it, and separatedFlag treats a missing four-digit PIN as no separate mode.
     */
    private fun initPinCodes() =
        viewModelScope.launch {
            val sixDigitPin = bmxTenantManager.getTenant()?.pinCode
            val fourDigitPin = bmxTenantManager.getTenant()?.legacyPinCode

            pinState.update { state ->
                state.copy(
                    fourDigitPin = fourDigitPin?.let { pin -> PinCodeState(pin) },
                    sixDigitPin = sixDigitPin?.let { pin -> PinCodeState(pin) }
                )
            }
        }

    // True when the PIN is complete and differs from the stored one
    private fun isPinInvalid(pin: EditPinState?): Boolean =
        pin?.let { item ->
            val currentPin = when (item.type) {
                EditPinType.FourDigit -> getFourDigitPin()
                EditPinType.SixDigit -> getSixDigitPin()
            }

            // With stored "1234", an edit of "1234" gives false, while "1235" at full length gives
            // true. A shorter value or a null pin also gives false.
            item.valueLength == item.type.digits && item.value != currentPin
        } ?: false

    /**
     * True only for a changed, full-length PIN whose uniqueness check succeeded.
     */
    private fun isNewPinValid(pin: EditPinState?): Boolean =
        pin != null && isPinInvalid(pin) && pin.isSuccess

    /**
     * Accepts an unchanged full PIN, which stays Idle because validation skips it. Validating,
     * Error or generating states count as incomplete.
     */
    private fun isPinComplete(pin: EditPinState?): Boolean =
        pin != null && pin.valueLength == pin.type.digits &&
                (pin.isSuccess || pin.isIdle)

    /**
     * On failure the nested dialog becomes Hidden and the edits stay, so the user can retry. On
     * success the statuses reset, canSave clears and the Saved dialog shows. A true useOnePin
     * becomes null, which is the same value separatedFlag gives once no four-digit PIN exists.
     */
    private fun applySaveResult(success: Boolean, state: LorraDorState) {
        if (!success) {
            updateLorraDorState { copy(dialogState = LorraDorDialogState.Hidden) }
            return
        }

        // Values come from the snapshot savePins took before its network calls, not from the
        // dialog as it is now.
        val newFourDigitPin = state.fourDigitPin?.value
        val newSixDigitPin = state.sixDigitPin?.value

        updateLorraDorState {
            copy(
                fourDigitPin = this.fourDigitPin?.copy(status = EditPinStatus.Idle),
                sixDigitPin = this.sixDigitPin?.copy(status = EditPinStatus.Idle),
                useOnePin = if (useOnePin == true) null else useOnePin,
                canSave = false,
                dialogState = LorraDorDialogState.Saved
            )
        }

        // A united PIN leaves no separate four-digit PIN
        pinState.update { current ->
            current.copy(
                fourDigitPin = if (state.useOnePin != true) current.fourDigitPin?.copy(value = newFourDigitPin ?: "") else null,
                sixDigitPin = current.sixDigitPin?.copy(value = newSixDigitPin ?: "")
            )
        }

        // Without a tenant, pinState is still updated but nothing is persisted.
        val tenant = bmxTenantManager.getTenant() ?: return

        bmxTenantManager.setTenant(
            tenant.copy(
                pinCode = newSixDigitPin,
                legacyPinCode = if (state.useOnePin == true) null else newFourDigitPin
            )
        )
    }

    /**
     * Opens the edit dialog prefilled with the stored values. A PIN that is not stored gets no
     * field, and the other fields keep the defaults of EditPinState and LorraDorState.
     */
    private fun resetPinState() {
        val fourDigit = pinState.value.fourDigitPin
        val sixDigit = pinState.value.sixDigitPin

        updateDialogState(
            LorraDorState(
                fourDigitPin = fourDigit?.let {
                    EditPinState(
                        value = it.value,
                        type = EditPinType.FourDigit
                    )
                },
                sixDigitPin = sixDigit?.let {
                    EditPinState(
                        value = it.value,
                        type = EditPinType.SixDigit
                    )
                },
                useOnePin = separatedFlag
            )
        )
    }

    /**
     * Works from a snapshot of the dialog and runs the four-digit step first. That step is skipped
     * when there is no four-digit field or useOnePin is null, is combined into one request when
     * useOnePin is true, and is skipped again when the PIN is unchanged; otherwise the new value
     * is sent. The six-digit PIN is sent only if it changed. For example, changing only the
     * four-digit PIN in separate mode calls setPinFourDigit, treats the six-digit step as true and
     * applies success.
     */
    private fun savePins() =
        viewModelScope.launch {
            val state = getPinEditState() ?: return@launch

            try {
                // combinePin and setPinSixDigit take this tenant id, while setPinFourDigit takes
                // the unit code.
                val tenantId = bmxTenantManager.getTenant()?.id.digitsOnly()
                updateLorraDorState { copy(dialogState = LorraDorDialogState.Saving) }

                trackSaveAnalytics()

                val fourDigitPin = state.fourDigitPin?.value
                val sixDigitPin = state.sixDigitPin?.value

                val fourDigitResult =
                    when {
                        state.fourDigitPin == null || state.useOnePin == null -> true
                        // Make one request if we should combine pins
                        state.useOnePin == true -> legacyDataSource.combinePin(tenantId)
                        fourDigitPin == getFourDigitPin() -> true
                        else -> legacyDataSource.setPinFourDigit(
                            fourDigitPin?.trim(),
                            getTenantUnitCode()
                        )
                    }

                // Stopping here leaves the six-digit PIN untouched when the four-digit step
                // failed.
                if (!fourDigitResult) {
                    applySaveResult(false, state)
                    return@launch
                }

                val sixDigitResult =
                    when {
                        sixDigitPin == getSixDigitPin() -> true
                        else -> legacyDataSource.setPinSixDigit(sixDigitPin, tenantId)
                    }

                applySaveResult(sixDigitResult, state)
            }
            catch (t: Throwable) {
                // Any thrown error counts as a failed save and goes through the same Hidden path.
                applySaveResult(false, state)
            }
        }

    /**
     * Only useOnePin false logs "separated". True, null or no open edit dialog all log "united".
     */
    private fun trackSaveAnalytics() {
        with(pinState.value.dialogState as? LorraDorState) {
            val isSeparated = if (this?.useOnePin != null) {
                this.useOnePin == false
            } else false
            val unitedValue = if (isSeparated) "separated" else "united"

            analyticsRepository.logEvent(
                EventId.MANAGE_PINS_SAVE_PIN,
                mapOf(ParamId.UNITED to unitedValue).toFirebaseBundle()
            )
        }
    }

    /**
     * Maps the uniqueness answer to a field status.
     */
    private fun toEditPinStatus(flag: Boolean) =
        when {
            flag -> EditPinStatus.Success
            else -> EditPinStatus.Error
        }

    /**
     * Each field's current uniqueness check, kept so that a shorter edit can cancel it. A new
     * full-length entry replaces the reference.
     */
    private var fourDigitValidationJob: Job? = null
    private var sixDigitValidationJob: Job? = null

    /**
     * An unchanged or incomplete PIN skips the network and only recomputes canSave. Otherwise the
     * field shows Validating and the trimmed value is checked against the unit code. Null data
     * counts as not unique, which gives Error.
     */
    private fun validateFourDigitPinIfNeeded() =
        viewModelScope.launch {
            val state = getPinEditState() ?: return@launch

            try {
                if (!isPinInvalid(state.fourDigitPin)) {
                    updateSaveEnabled()
                    return@launch
                }

                updateLorraDorState {
                    copy(
                        fourDigitPin = this.fourDigitPin?.copy(
                            status = EditPinStatus.Validating
                        )
                    )
                }

                val isUnique =
                    legacyDataSource.isPinUnique(
                        state.fourDigitPin?.value?.trim(),
                        getTenantUnitCode(),
                        PinType.FOUR_DIGIT
                    ).data ?: false

                updateLorraDorState {
                    copy(
                        fourDigitPin = this.fourDigitPin?.copy(
                            status = toEditPinStatus(isUnique)
                        )
                    )
                }

                // Saving is re-evaluated after every result, so a non-unique result clears
                // canSave.
                updateSaveEnabled()
            }
            catch (t: Throwable) {
                // Rethrowing lets a cancel from onFourDigitChanged end the job quietly instead of
                // showing a connection error.
                if (t is CancellationException) throw t
                events.send(UiEffect.ShowMessage(R.string.check_internet))

                // After a network failure, the field falls back to the stored PIN, or keeps its
                // value when none is stored, and returns to Idle.
                updateLorraDorState {
                    copy(
                        fourDigitPin = this.fourDigitPin?.copy(
                            value = getFourDigitPin() ?: this.fourDigitPin.value,
                            status = EditPinStatus.Idle
                        )
                    )
                }
            }
        }

    /**
     * Mirrors the four-digit check for the six-digit field, using SIX_DIGIT and its own stored
     * PIN.
     */
    private fun validateSixDigitPinIfNeeded() =
        viewModelScope.launch {
            val state = getPinEditState() ?: return@launch

            try {
                if (!isPinInvalid(state.sixDigitPin)) {
                    updateSaveEnabled()
                    return@launch
                }

                updateLorraDorState {
                    copy(
                        sixDigitPin = this.sixDigitPin?.copy(
                            status = EditPinStatus.Validating
                        )
                    )
                }

                val isUnique =
                    legacyDataSource.isPinUnique(
                        state.sixDigitPin?.value?.trim(),
                        getTenantUnitCode(),
                        PinType.SIX_DIGIT
                    ).data ?: false

                updateLorraDorState {
                    copy(
                        sixDigitPin = this.sixDigitPin?.copy(status = toEditPinStatus(isUnique))
                    )
                }

                updateSaveEnabled()
            }
            catch (t: Throwable) {
                if (t is CancellationException) throw t
                events.send(UiEffect.ShowMessage(R.string.check_internet))

                updateLorraDorState {
                    copy(
                        sixDigitPin = this.sixDigitPin?.copy(
                            value = getSixDigitPin() ?: this.sixDigitPin.value,
                            status = EditPinStatus.Idle
                        )
                    )
                }
            }
        }

    /**
     * Initial PIN mode: false (separated) when a four-digit PIN exists, null otherwise.
     */
    private val separatedFlag: Boolean? get() = pinState.value.fourDigitPin?.let { false }

    /**
     * The public entry point for UI actions. Visibility toggles change how the stored PINs
     * display, not the dialog. Reset opens the edit dialog, and any LorraDorAction goes to
     * onManageAction.
     */
    fun onEvent(event: PinAction) {
        when (event) {
            is PinAction.FourDigitVisibilityToggled ->
                viewModelScope.launch {
                    pinState.update { state ->
                        state.copy(fourDigitPin = state.fourDigitPin?.copy(isVisible = event.visible))
                    }
                }

            is PinAction.SixDigitVisibilityToggled ->
                viewModelScope.launch {
                    pinState.update { state ->
                        state.copy(sixDigitPin = state.sixDigitPin?.copy(isVisible = event.visible))
                    }
                }

            is PinAction.Reset -> resetPinState()
            is PinAction.DismissDialog -> updateDialogState(null)
            is LorraDorAction -> onManageAction(event)
        }
    }
}
