/*
 * Renders an add-or-edit vehicle form in Compose, choosing add mode when no vehicle is passed and
 * edit mode otherwise. The public entry point collects the view model's state, hands it to a
 * stateless overload together with the view model's event handler, and on a successful save
 * reports back to the previous back stack entry and navigates up. The overload shows a license
 * plate field and five pickers that all share one modal bottom sheet, whose content is chosen by a
 * saveable `bottomSheetType`. Picks and text edits go back as `PribeRioEvent`s, and operation
 * errors appear in a dialog that only its OK button closes.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_editor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BmxSingleSelectBottomSheet
import priberio.SingleSelectConfig
import component.topbar.AppTopBar
import theme.AppTheme
import theme.AppThemeAccessor
import com.elnorel.elnorel.data.repository.VehicleError
import com.elnorel.elnorel.model.dto.Vehicle
import button.PrimaryButton
import app.component.HorizontalDivider.divider
import textfield.TextFieldLegacy
import priberio.ErrorDialogContent
import account.terms.VehicleOperationAlert
import priberio.PribeRioViewState
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import java.util.Locale

/**
 * Screen for editing vehicle information. Accepts a nullable Vehicle parameter:
 * - If Vehicle is provided, the screen is in edit mode (modifying existing vehicle)
 * - If Vehicle is null, the screen is in add mode (creating new vehicle)
 *
 * @param navController Navigation controller used to handle navigation events
 * @param modifier Optional modifier to be applied to the screen
 * @param vehicle Optional vehicle to edit. Pass null for add mode
 */
@Composable
fun PribeRioScreen(
    navController: NavController,
    modifier: Modifier = Modifier,
    vehicle: Vehicle? = null,
    model: PribeRioViewModel = koinViewModel(parameters = { parametersOf(vehicle) }),
) {
    // Lifecycle-aware collection stops reading the state flow while the screen is below STARTED,
    // so events are only acted on while it is visible.
    val state by model.state.collectAsStateWithLifecycle()
    val screenTitle: String = if (vehicle == null) {
        stringResource(R.string.my_vehicle_add_new_vehicle)
    } else {
        stringResource(R.string.my_vehicle_edit_vehicle)
    }

    // Keyed on `saveSuccess`, so the block runs again only when the flag flips. It consumes the
    // flag first so a later recomposition or re-entry cannot navigate twice. It then clears the
    // vehicle argument from the previous entry and sets the refresh flag to true so that entry
    // knows to reload.
    LaunchedEffect(state.saveSuccess) {
        if (state.saveSuccess) {
            model.onEvent(PribeRioEvent.SavedConsumed)
            navController.previousBackStackEntry?.savedStateHandle?.remove<Vehicle>(NAV_VEHICLE)
            navController.previousBackStackEntry?.savedStateHandle?.set(NAV_REFRESH, true)
            navController.navigateUp()
        }
    }

    // Both entry points clear `NAV_VEHICLE` on the previous entry before navigating up. A save
    // sets `NAV_REFRESH` to true, while the back button and acknowledged errors set it to false.
    AppTheme {
        PribeRioScreen(
            title = screenTitle,
            state = state,
            onEvent = model::onEvent,
            onBack = {
                navController.previousBackStackEntry?.savedStateHandle?.remove<Vehicle>(NAV_VEHICLE)
                navController.previousBackStackEntry?.savedStateHandle?.set(NAV_REFRESH, false)
                navController.navigateUp()
            },
            modifier = modifier,
        )
    }
}

/**
 * Stateless body of the screen. It reads only `state` and reports every user action through
 * `onEvent`, apart from `onBack`, so it can be previewed or tested without the view model.
 */
@Composable
private fun PribeRioScreen(
    title: String,
    state: PribeRioViewState,
    onEvent: (PribeRioEvent) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Which picker is open survives configuration change and process death. The Saver stores the
    // enum name, or null for no sheet, and restores it with `valueOf`. A null saved value does not
    // reach `restore`, so `null` stays `null`.
    var bottomSheetType by rememberSaveable(
        stateSaver = Saver(
            save = { it?.name },
            restore = { name -> BottomSheetType.valueOf(name) },
        ),
    ) { mutableStateOf<BottomSheetType?>(null) }
    // `skipHalfExpanded` makes the sheet go straight from hidden to fully expanded, with no
    // half-open resting state.
    val selectSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    val sheetScope = rememberCoroutineScope()

    // Maps the open picker type to the list, current value and event the shared sheet should use.
    // The Make and Model pickers also enable a custom entry. With no picker open the config is
    // null, and the sheet receives empty values.
    val selectConfig = when (bottomSheetType) {
        BottomSheetType.STATE -> SingleSelectConfig(
            title = stringResource(R.string.state),
            items = state.usStates,
            selected = state.selectedState,
            onSelect = { onEvent(PribeRioEvent.StateSelected(it)) },
        )
        BottomSheetType.VEHICLE_TYPE -> SingleSelectConfig(
            title = stringResource(R.string.vehicle_type),
            items = state.vehicleTypes,
            selected = state.selectedVehicleType,
            onSelect = { onEvent(PribeRioEvent.VehicleTypeSelected(it)) },
        )
        BottomSheetType.MAKE -> SingleSelectConfig(
            title = stringResource(R.string.make),
            items = state.vehicleMakes,
            selected = state.selectedMake,
            showCustomOption = true,
            onSelect = { onEvent(PribeRioEvent.MakeSelected(it)) },
        )
        BottomSheetType.MODEL -> SingleSelectConfig(
            title = stringResource(R.string.model),
            items = state.vehicleModels,
            selected = state.selectedModel,
            showCustomOption = true,
            onSelect = { onEvent(PribeRioEvent.VehicleModelSelected(it)) },
        )
        BottomSheetType.COLOR -> SingleSelectConfig(
            title = stringResource(R.string.color),
            items = state.vehicleColors,
            selected = state.selectedColor,
            onSelect = { onEvent(PribeRioEvent.VehicleColorSelected(it)) },
        )
        null -> null
    }

    // Opening is driven by state, not by the click handlers. Setting `bottomSheetType` starts this
    // effect, which animates the sheet open. A null type does nothing here, because closing is
    // handled by the dismiss callback and the effect below.
    LaunchedEffect(bottomSheetType) {
        if (bottomSheetType != null) selectSheetState.show()
    }
    // Keeps `bottomSheetType` in step when the sheet reaches Hidden by any route, such as a swipe
    // down. Without this the type would stay set, and tapping the same picker again would not
    // restart the show effect, because its key would not change.
    LaunchedEffect(selectSheetState.currentValue) {
        if (selectSheetState.currentValue == ModalBottomSheetValue.Hidden && bottomSheetType != null) {
            bottomSheetType = null
        }
    }

    // Every picker shares this one sheet. `selectConfig` is recomputed from the current state on
    // each recomposition, so the list and selected value shown stay current while the sheet is
    // open.
    BmxSingleSelectBottomSheet(
        sheetState = selectSheetState,
        sheetVisible = selectConfig != null,
        title = selectConfig?.title.orEmpty(),
        items = selectConfig?.items.orEmpty(),
        selectedOption = selectConfig?.selected,
        enableCustomOption = selectConfig?.showCustomOption ?: false,
        onItemSelected = { selectConfig?.onSelect?.invoke(it) },
        onDismissRequest = {
            sheetScope.launch { selectSheetState.hide() }
            bottomSheetType = null
        },
    ) {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                AppTopBar(
                    title = title,
                    onBackButtonClick = onBack,
                )
            },
        ) { innerPadding: PaddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(AppThemeAccessor.colors.background.base),
            ) {
                // Tapping empty space in the form clears focus and hides the keyboard. The
                // remembered interaction source with a null indication means these taps show no
                // ripple.
                val interactionSource = remember { MutableInteractionSource() }
                Column(
                    modifier = Modifier
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                        ) {
                            clearFocusAndHideKeyboard(focusManager, keyboardController)
                        },
                ) {
                    // `weight(1f)` lets the scrolling form take the height left over after the
                    // divider and Save button, so those two stay pinned at the bottom while the
                    // fields scroll.
                    Column(
                        modifier = Modifier
                            .padding(horizontal = AppThemeAccessor.dimensions.spacing.medium)
                            .verticalScroll(rememberScrollState())
                            .weight(1f),
                    ) {
                        Spacer(modifier = Modifier.height(AppThemeAccessor.dimensions.spacing.large))

                        Text(
                            text = stringResource(R.string.my_vehicle_add_vehicle_information),
                            color = AppThemeAccessor.colors.content.strong,
                            style = AppThemeAccessor.typography.titleLarge,
                        )

                        Spacer(modifier = Modifier.height(AppThemeAccessor.dimensions.spacing.medium))

                        val licensePlateError = state.licensePlateError
                        // Input is uppercased with `Locale.US` before it reaches the view model,
                        // so the stored plate does not depend on device-locale case rules. Under a
                        // Turkish locale, for example, "i" would uppercase to a dotted capital I.
                        // The `Characters` capitalization only affects what the keyboard suggests.
                        TextFieldLegacy(
                            modifier = Modifier.fillMaxWidth(),
                            value = state.licensePlate,
                            onValueChange = { onEvent(PribeRioEvent.LicensePlateChanged(it.uppercase(Locale.US))) },
                            label = stringResource(R.string.license_plate) + "*",
                            placeholder = stringResource(R.string.my_vehicle_license_plate_hint),
                            isError = licensePlateError != null,
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Characters,
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Ascii,
                                imeAction = ImeAction.Done,
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    clearFocusAndHideKeyboard(
                                        focusManager,
                                        keyboardController
                                    )
                                },
                            ),
                        )
                        // Nothing is shown when the view model reports no plate error.
                        licensePlateErrorText(licensePlateError)?.let { text ->
                            Text(
                                text = text,
                                modifier = Modifier.padding(top = AppThemeAccessor.dimensions.spacing.small),
                                color = MaterialTheme.colors.error,
                                style = AppThemeAccessor.typography.bodySmall,
                            )
                        }

                        Spacer(modifier = Modifier.height(AppThemeAccessor.dimensions.spacing.medium))

                        // Every picker first clears focus and hides the keyboard so the sheet is
                        // not covered, then sets the type that opens the matching sheet.
                        FieldSelector(
                            label = stringResource(R.string.state) + "*",
                            value = state.selectedState,
                            onClick = {
                                clearFocusAndHideKeyboard(focusManager, keyboardController)
                                bottomSheetType = BottomSheetType.STATE
                            },
                        )
                        FieldSelector(
                            label = stringResource(R.string.vehicle_type),
                            value = state.selectedVehicleType,
                            onClick = {
                                clearFocusAndHideKeyboard(focusManager, keyboardController)
                                bottomSheetType = BottomSheetType.VEHICLE_TYPE
                            },
                        )
                        FieldSelector(
                            label = stringResource(R.string.make),
                            value = state.selectedMake,
                            onClick = {
                                clearFocusAndHideKeyboard(focusManager, keyboardController)
                                bottomSheetType = BottomSheetType.MAKE
                            },
                        )
                        // The Model picker stays disabled and dimmed until a make is chosen, since
                        // its list depends on the selected make.
                        FieldSelector(
                            label = stringResource(R.string.model),
                            value = state.selectedModel,
                            onClick = {
                                clearFocusAndHideKeyboard(focusManager, keyboardController)
                                bottomSheetType = BottomSheetType.MODEL
                            },
                            enabled = state.selectedMake != null,
                        )
                        FieldSelector(
                            label = stringResource(R.string.color),
                            value = state.selectedColor,
                            onClick = {
                                clearFocusAndHideKeyboard(focusManager, keyboardController)
                                bottomSheetType = BottomSheetType.COLOR
                            },
                        )
                    }

                    divider()

                    // The view model decides when Save is enabled through `saveEnabled`. Here the
                    // button only sends the `Save` event.
                    PrimaryButton(
                        text = stringResource(R.string.save),
                        onClick = { onEvent(PribeRioEvent.Save) },
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(
                                horizontal = AppThemeAccessor.dimensions.spacing.medium,
                                vertical = AppThemeAccessor.dimensions.spacing.medium,
                            ),
                        enabled = state.saveEnabled,
                    )
                }

                // A non-null `operationError` keeps the dialog on screen. Back press, outside taps
                // and `onDismissRequest` all do nothing, so the OK button is the only way out.
                state.operationError?.let { operationAlert ->
                    val dialogContent = vehicleErrorDialogContent(operationAlert)
                    AlertDialog(
                        onDismissRequest = { /* dialog must be resolved via the primary action */ },
                        confirmButton = {
                            TextButton(onClick = {
                                onEvent(PribeRioEvent.OperationErrorConsumed)
                                if (operationAlert.navigateBackOnAcknowledge) {
                                    // Some errors also close the screen after they are
                                    // acknowledged. Going through `onBack` clears the vehicle
                                    // argument and sets the refresh flag to false, the same as
                                    // pressing the top bar back button.
                                    onBack()
                                }
                            }) {
                                Text(text = stringResource(R.string.ok))
                            }
                        },
                        title = {
                            Text(
                                text = stringResource(dialogContent.title),
                                style = AppThemeAccessor.typography.titleMedium,
                            )
                        },
                        text = {
                            Text(
                                text = stringResource(dialogContent.message),
                                style = AppThemeAccessor.typography.bodyMedium,
                            )
                        },
                        properties = DialogProperties(
                            dismissOnBackPress = false,
                            dismissOnClickOutside = false,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Forcing `clearFocus` drops focus even if the focused field would normally hold on to it. The
 * keyboard controller can be null when no text input service is available, so hiding is skipped in
 * that case.
 */
private fun clearFocusAndHideKeyboard(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
) {
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
}

@Composable
private fun licensePlateErrorText(error: LicensePlateError?): String? = when (error) {
    null -> null
    LicensePlateError.INVALID_CHARS ->
        stringResource(R.string.my_vehicle_validation_only_letters_numbers)
    LicensePlateError.TOO_LONG ->
        stringResource(R.string.my_vehicle_validation_license_plate_limit)
}

/**
 * Turns each repository error into a title and message resource pair. The exhaustive `when` with
 * no `else` means every `VehicleError` value must have a mapping here. The duplicate and invalid
 * plate cases share one title and differ only in their message.
 */
private fun vehicleErrorDialogContent(alert: VehicleOperationAlert): ErrorDialogContent = when (alert.error) {
    VehicleError.TOO_MANY_VEHICLES -> ErrorDialogContent(
        title = R.string.my_vehicle_too_many_vehicles_title,
        message = R.string.my_vehicle_too_many_vehicles_message,
    )
    VehicleError.DUPLICATE_LICENSE_PLATE -> ErrorDialogContent(
        title = R.string.my_vehicle_add_error_title,
        message = R.string.my_vehicle_license_plate_taken,
    )
    VehicleError.INVALID_LICENSE_PLATE -> ErrorDialogContent(
        title = R.string.my_vehicle_add_error_title,
        message = R.string.my_vehicle_invalid_license_plate,
    )
    VehicleError.VEHICLE_NOT_FOUND -> ErrorDialogContent(
        title = R.string.my_vehicle_not_found_title,
        message = R.string.my_vehicle_not_found_message,
    )
    VehicleError.UNKNOWN -> ErrorDialogContent(
        title = R.string.my_vehicle_error_unknown_title,
        message = R.string.my_vehicle_error_unknown_message,
    )
}

/**
 * A picker row: a label, then a clickable box showing the current value, or the "choose" text when
 * the value is null, with a bottom border. `clickable` comes before `padding`, so the vertical
 * padding is also part of the tap target. When disabled, the row drops to half opacity and ignores
 * taps.
 */
@Composable
private fun FieldSelector(
    label: String,
    value: String?,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    Text(
        text = label,
        color = AppThemeAccessor.colors.text.secondary,
        style = AppThemeAccessor.typography.labelMedium,
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.5f)
            .clickable(enabled = enabled) { onClick() }
            .padding(vertical = AppThemeAccessor.dimensions.spacing.small)
            .drawBottomBorder(),
    ) {
        Text(
            text = value ?: stringResource(R.string.choose),
            modifier = Modifier.padding(bottom = AppThemeAccessor.dimensions.spacing.extraSmall),
            color = AppThemeAccessor.colors.text.primary,
            style = AppThemeAccessor.typography.bodyLarge,
        )
    }
    Spacer(modifier = Modifier.height(AppThemeAccessor.dimensions.spacing.medium))
}

/**
 * `drawBehind` sees the size left after any padding earlier in the chain. In `FieldSelector` the
 * line therefore sits at the bottom of the content area, above the row's bottom padding.
 */
@Composable
private fun Modifier.drawBottomBorder(
    color: Color = AppThemeAccessor.colors.divider,
): Modifier = this.drawBehind {
    val strokeWidthPx = 1.dp.toPx()
    // Offsetting by half the stroke keeps the whole line inside the bounds. For example, with 1dp
    // equal to 2px and a height of 50px, y is 49 and the stroke covers 48 to 50 instead of
    // spilling past the edge.
    val y = size.height - strokeWidthPx / 2
    drawLine(
        color = color,
        start = Offset(0f, y),
        end = Offset(size.width, y),
        strokeWidth = strokeWidthPx,
    )
}

/**
 * Key for the vehicle argument on the previous back stack entry. It is removed whenever this
 * screen leaves, so a stale vehicle is not reused.
 */
private const val NAV_VEHICLE = "vehicle"
/**
 * Key read by the previous entry to decide whether to reload. It is set to true after a save and
 * to false on every other exit.
 */
private const val NAV_REFRESH = "vehicles:shouldRefresh"
