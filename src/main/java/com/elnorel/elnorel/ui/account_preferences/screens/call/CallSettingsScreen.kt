/*
 * Shows the call settings screen, where the user picks how visitor calls arrive and switches
 * do-not-disturb on or off, all against one AccountPreferencesViewModel. CallSettingsScreen
 * collects the view model's state flows and passes plain values down to CallScrollableContent,
 * which stacks VisitorCallOptionsScreen, DoNotDisturbScreen and a save button. The children report
 * choices back only by calling view model methods. Radio taps go through selectCallPreference and
 * only the save button calls saveVisitorCallPreference, while the do-not-disturb switch calls
 * saveDoNotDisturbPreference at once. Leaving the screen always triggers revertCallPreference, and
 * a pending-update popup overlays everything until clearPendingTenantId runs.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.call

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Arrangement.SpaceBetween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Alignment.Companion.Start
import androidx.compose.ui.Alignment.Companion.TopStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.account_preferences.screens.account.DividerComponent
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ActivityIndicatorPopup
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.ui.compose.components.radio.BmxRadioItem
import com.elnorel.elnorel.ui.compose.theme.BmxTheme
import com.elnorel.elnorel.widgets.composables.BmxSwitcher
import com.elnorel.gql.type.TenantCallPreferenceEnum
import theme.AppTheme

/**
 * Lays out the two settings sections and the save button in one vertically scrolling column; it
 * holds no state of its own, and the caller supplies callPreference and doNotDisturb from the view
 * model's flows.
 */
@Composable
fun CallScrollableContent(
    callPreference: TenantCallPreferenceEnum,
    doNotDisturb: Boolean,
    viewModel: AccountPreferencesViewModel,
    modifier: Modifier = Modifier
) {
    // Collecting the flow here makes the button recompose whenever isSaveEnabled emits, so its
    // enabled state always mirrors the view model's current value.
    val saveOptionButtonState = viewModel.isSaveEnabled.collectAsState()

    Column(
        modifier = modifier
            .fillMaxHeight()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        VisitorCallOptionsScreen(
            callPreference = callPreference,
            viewModel = viewModel
        )

        DividerComponent()

        DoNotDisturbScreen(
            doNotDisturb = doNotDisturb,
            viewModel = viewModel
        )
        Spacer(modifier = Modifier.weight(1f))
        // Saves only the visitor call preference; the do-not-disturb section saves on its own when
        // toggled, so this button has no effect on it.
        BmxButton(
            text = stringResource(id = R.string.manage_pin_save),
            modifier = Modifier
                .align(CenterHorizontally)
                .padding(bottom = 16.dp),
            enabled = saveOptionButtonState.value,
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp),
            onClick = {
                viewModel.saveVisitorCallPreference()
            }
        )
    }
}

/**
 * Entry composable for the calls preference route; it turns the view model's flows into Compose
 * state and hands their current values down, so any emission recomposes the content below.
 */
@Composable
fun CallSettingsScreen(
    viewModel: AccountPreferencesViewModel,
    navController: NavController
) {
    val selectedCallPreference =
        viewModel.selectedCallPreferenceState.collectAsState()
    val isDoNotDisturbEnabled =
        viewModel.isDoNotDisturbEnabled.collectAsState()

    // Drives ActivityIndicatorPopup further down; the popup's state is whatever this flow last
    // emitted.
    val isPendingTenantId = viewModel.pendingTenantUpdateId.collectAsState()

    // Keyed on Unit, so the effect is set up once when the screen enters composition and disposed
    // once when it leaves, for example after the back action pops it. The revert therefore runs on
    // every exit, whether or not save was pressed.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.revertCallPreference()
        }
    }

    BmxTheme {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxSize(),
            backgroundColor = AppTheme.colors.surfaces.background
        ) {
            // Padding by the Scaffold's inner padding keeps content clear of Scaffold slots, and
            // the Box lets the popup be drawn over the header and content.
            Box(
                modifier = Modifier.padding(it),
                contentAlignment = TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Start
                ) {
                    BmxDetailsActionHeader(
                        modifier = Modifier.fillMaxWidth(),
                        title = stringResource(id = R.string.account_option_preferences_calls),
                        action = BackAction {
                            navController.popBackStack()
                        }
                    )
                    CallScrollableContent(
                        callPreference = selectedCallPreference.value,
                        doNotDisturb = isDoNotDisturbEnabled.value,
                        viewModel = viewModel,
                        modifier = Modifier.background(AppTheme.colors.surfaces.surface)
                    )
                }

                // Declared after the Column inside the Box so it draws on top of it; both
                // callbacks clear the pending id, so the popup is dismissed the same way after
                // success or failure.
                ActivityIndicatorPopup(
                    state = isPendingTenantId.value,
                    onConfirmed = { viewModel.clearPendingTenantId() },
                    onError = { viewModel.clearPendingTenantId() }
                )
            }
        }
    }
}

/**
 * General dialog with optional title, body and two button slots, arranged top to bottom with the
 * buttons right-aligned in a row.
 */
@Composable
fun CustomAlertDialog(
    onDismissRequest: () -> Unit,
    title: @Composable (() -> Unit)? = null,
    text: @Composable (() -> Unit)? = null,
    confirmButton: @Composable (() -> Unit)? = null,
    dismissButton: @Composable (() -> Unit)? = null,
    shape: Shape = RoundedCornerShape(12.dp)
) {
    // dismissOnClickOutside is false, so a tap outside does nothing; onDismissRequest still fires
    // on back press, since that property keeps its default.
    Dialog(
        onDismissRequest,
        properties = DialogProperties(
            dismissOnClickOutside = false
        )
    )
    {
        Surface(
            color = AppTheme.colors.surfaces.surface,
            shape = shape
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Start
            ) {
                // Null slots are skipped, but the spacers after them are still emitted, so the
                // gaps stay fixed at 8dp and 16dp even when title or text is missing.
                title?.invoke()
                Spacer(Modifier.height(8.dp))
                text?.invoke()
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,

                    ) {
                    dismissButton?.invoke()
                    // The 8dp gap is added only when both buttons exist, so a lone button sits
                    // flush against the right edge.
                    if (dismissButton != null && confirmButton != null) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    confirmButton?.invoke()
                }
            }
        }
    }
}

/**
 * Do-not-disturb toggle with a disclaimer, and a confirmation dialog shown before the setting is
 * turned on.
 */
@Composable
fun DoNotDisturbScreen(
    doNotDisturb: Boolean,
    viewModel: AccountPreferencesViewModel
) {
    // Seeded from the parameter only on first composition; remember has no key, so a later change
    // to doNotDisturb from the view model does not reset the switch.
    val doNotDisturbState = remember { mutableStateOf(doNotDisturb) }
    val alertDialogState = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 32.dp)
            .background(AppTheme.colors.surfaces.surface)
            .fillMaxWidth(),
        contentAlignment = TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Start
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = SpaceBetween,
                verticalAlignment = CenterVertically
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.preferences_do_not_disturb),
                    style = AppTheme.typography.body,
                    color = AppTheme.colors.content.text
                )
                BmxSwitcher(
                    isChecked = doNotDisturbState.value,
                    size = 35.dp,
                    binSize = 5.dp,
                    onCheckedChange = {
                        // Turning DND on while it was off asks for confirmation first
                        if (doNotDisturbState.value.not() && doNotDisturb.not()) {
                            // Opens the dialog without flipping the switch. Example: parameter
                            // false and local false, so the tap shows the dialog and the switch
                            // stays off until the user confirms.
                            alertDialogState.value = true
                        } else {
                            // Flips the local value first and then saves the new value. Example:
                            // parameter true and the switch turned off earlier, so the next tap
                            // turns it on and saves true without asking, because the condition
                            // above also checks the parameter.
                            doNotDisturbState.value = doNotDisturbState.value.not()
                            viewModel.saveDoNotDisturbPreference(doNotDisturbState.value)
                        }
                    }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.account_preferences_dnd_disclaimer),
                style = AppTheme.typography.caption,
                color = AppTheme.colors.neutral.subtext,
            )

            if (alertDialogState.value) {

                // Keyed on the state holder, which remember keeps as the same object, so the
                // dismiss lambda is reused across recompositions while the dialog is showing.
                val onDismissRequest = remember(alertDialogState) {
                    { ->
                        alertDialogState.value = false
                    }
                }
                // Confirm sets the switch on, saves true and closes the dialog. Cancel and back
                // press only close it, which leaves both the switch and the saved value off.
                CustomAlertDialog(
                    onDismissRequest = onDismissRequest,
                    title = { Text(text = stringResource(R.string.account_preferences_dnd_popup_header)) },
                    text = { Text(text = stringResource(R.string.account_preferences_dnd_popup_copy)) },
                    confirmButton = {
                        Button(
                            onClick = {
                                doNotDisturbState.value = true
                                viewModel.saveDoNotDisturbPreference(true)
                                alertDialogState.value = false
                            },
                            content = { Text(text = stringResource(R.string.general_save)) }
                        )
                    },
                    dismissButton = {
                        Button(
                            onClick = {
                                alertDialogState.value = false
                            },
                            content = { Text(text = stringResource(R.string.account_preferences_dnd_popup_cancel)) }
                        )
                    },
                )
            }
        }
    }
}

/**
 * Stateless radio group. Which item looks selected depends only on the callPreference passed in,
 * so a tap shows up only once the caller passes a new value after selectCallPreference. Any enum
 * value other than VIDEO_CALL or PHONE_CALL leaves both items unselected.
 */
@Composable
fun VisitorCallOptionsScreen(
    callPreference: TenantCallPreferenceEnum,
    viewModel: AccountPreferencesViewModel
) {
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 32.dp)
            .background(AppTheme.colors.surfaces.surface)
            .fillMaxWidth(),
        contentAlignment = TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Start
        ) {

            Text(
                text = stringResource(R.string.account_calls_visitor_call),
                style = AppTheme.typography.body,
                color = AppTheme.colors.content.text,
            )

            Text(
                text = stringResource(R.string.account_calls_visitor_call_copy),
                style = AppTheme.typography.caption,
                color = AppTheme.colors.neutral.subtext,
            )
            Spacer(modifier = Modifier.height(24.dp))

            //region VideoCall - Radio
            BmxRadioItem(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.account_calls_video_call),
                description = stringResource(R.string.account_calls_video_call_copy),
                isSelected = callPreference == TenantCallPreferenceEnum.VIDEO_CALL,
                onCheckedChanged = {
                    viewModel.selectCallPreference(TenantCallPreferenceEnum.VIDEO_CALL)
                },
            )
            //endregion
            Spacer(modifier = Modifier.height(24.dp))
            //region PhoneCall - Radio
            BmxRadioItem(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.account_calls_phone_call),
                description = stringResource(R.string.account_calls_phone_call_copy),
                isSelected = callPreference == TenantCallPreferenceEnum.PHONE_CALL,
                onCheckedChanged = {
                    viewModel.selectCallPreference(TenantCallPreferenceEnum.PHONE_CALL)
                },
            )
            //endregion
        }
    }
}
