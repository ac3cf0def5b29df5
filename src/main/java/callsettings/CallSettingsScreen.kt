/*
 * Builds the call settings screen, where the user picks how visitors reach them (video or phone
 * call) and turns Do Not Disturb on or off. The entry composable collects the view model's
 * preference, DND and activity flows as Compose State and passes them down through the scaffold
 * and body to the scrollable content. Radio picks and switch changes go straight to view model
 * setters, and the save button calls saveCallSettings. An activity popup overlays the content and
 * is cleared through the view model. Leaving the screen calls onCallSettingsClosed.
 */
package callsettings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import app.component.BmxSwitcher
import app.component.HorizontalDivider
import app.theme.AppTheme
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxButton
import app.ui.radio.radioItem
import callsettings.CallSettingsSingletons.cancelText
import callsettings.CallSettingsSingletons.dndDialogDisclaimer
import callsettings.CallSettingsSingletons.dndDialogTitle
import callsettings.CallSettingsSingletons.okText
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BmxActivityIndicatorPopup
import com.elnorel.elnorel.feature.account.AccountAction
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import component.header.BackAction
import component.header.BmxDetailsActionHeader

@Composable
fun CallSettingsScreen(
    viewModel: AccountPreferencesViewModel,
    navController: NavController,
) {
    // These stay State objects instead of plain values, so their values are read further down in
    // CallSettingsBody, where the content that shows them is built.
    val callPreference = viewModel.callPreferenceFlow().collectAsState()
    val isVisitorCallingDndEnabled = viewModel.dndEnabledFlow().collectAsState()
    val state = viewModel.activityStateFlow().collectAsState()

    // Keyed on Unit, so the effect starts once when the screen enters composition. Its onDispose
    // runs once when the screen leaves, for example after the back action pops it.
    DisposableEffect(Unit) {
        onDispose { viewModel.onCallSettingsClosed() }
    }

    AppTheme {
        CallSettingsContent(
            viewModel = viewModel,
            navController = navController,
            callPreference = callPreference,
            isVisitorCallingDndEnabled = isVisitorCallingDndEnabled,
            state = state
        )
    }
}

@Composable
private fun CallSettingsContent(
    viewModel: AccountPreferencesViewModel,
    navController: NavController,
    callPreference: State<TenantCallPreferenceEnum?>,
    isVisitorCallingDndEnabled: State<Boolean>,
    state: State<AccountAction?>
) {
    // The scaffold only provides the background and innerPadding. CallSettingsBody must apply that
    // padding itself, which it does on its outer Box.
    Scaffold(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxSize(),
        backgroundColor = ButterflyThemeAccessor.colors.backgrounds().screen(),
        content = { innerPadding ->
            CallSettingsBody(
                viewModel = viewModel,
                navController = navController,
                callPreference = callPreference,
                isVisitorCallingDndEnabled = isVisitorCallingDndEnabled,
                state = state,
                innerPadding = innerPadding
            )
        }
    )
}

@Composable
private fun CallSettingsBody(
    viewModel: AccountPreferencesViewModel,
    navController: NavController,
    callPreference: State<TenantCallPreferenceEnum?>,
    isVisitorCallingDndEnabled: State<Boolean>,
    state: State<AccountAction?>,
    innerPadding: PaddingValues
) {
    // A Box is used so that the activity popup after the Column is drawn on top of the header and
    // content instead of below them.
    Box(modifier = Modifier.padding(innerPadding)) {
        Column {
            BmxDetailsActionHeader.singleActionHeader(
                stringResource(id = R.string.account_option_preferences_calls),
                Modifier.fillMaxWidth(),
                backAction = BackAction {
                    // Popping this destination removes the screen from composition, which triggers
                    // the onDispose callback in CallSettingsScreen.
                    navController.popBackStack()
                }
            )

            // The State values are unwrapped here. A null call preference reaches the radio group
            // as null, so neither option shows as selected.
            CallScrollableContent(
                tcpe = callPreference.value,
                isDndEnabled = isVisitorCallingDndEnabled.value,
                viewModel,
                Modifier.background(ButterflyThemeAccessor.colors.backgrounds().surface())
            )
        }

        // Dismissing the popup and closing it have the same effect: both ask the view model to
        // clear the activity state that this popup reads.
        BmxActivityIndicatorPopup(
            activityState = state.value,
            onDismiss = {
                viewModel.clearActivityState()
            },
            onClose = {
                viewModel.clearActivityState()
            },
        )
    }
}

/**
 * Holds a local switch value and a dialog flag. Turning DND on from an initially-off state goes
 * through a confirmation dialog, and every other toggle is sent to the view model at once.
 */
@Composable
fun DoNotDisturbScreen(
    isDndEnabled: Boolean,
    viewModel: AccountPreferencesViewModel
) {
    // Without a key, remember takes isDndEnabled only on first composition. Later values of the
    // parameter from the flow do not overwrite the local value. It changes only through the switch
    // or the dialog's OK button.
    var enabled by remember { mutableStateOf(isDndEnabled) }
    var showConfirmDialog by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 32.dp)
            .background(ButterflyThemeAccessor.colors.backgrounds().surface())
            .fillMaxWidth()
    ) {
        Column {
            Row(
                modifier = Modifier.Companion.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.preferences_do_not_disturb),
                    modifier = Modifier.Companion.weight(1f),
                    color = ButterflyThemeAccessor.colors.texts().primary(),
                    style = ButterflyThemeAccessor.typography.titleStyle()
                )
                // Example: the screen opens with DND off (isDndEnabled false, enabled false), so
                // the first tap only opens the dialog. If it opens with DND on, tapping off and
                // then on again skips the dialog, because isDndEnabled stays true.
                BmxSwitcher(
                    checked = enabled,
                    trackHeight = 35.dp,
                    iconPadding = 5.dp,
                    onCheckedChange = {
                        // Turning DND on when it was initially off asks for confirmation first
                        if (!enabled && !isDndEnabled) {
                            showConfirmDialog = true
                        } else {
                            // The local value is flipped first so that setDoNotDisturb receives
                            // the new value. Flipping off from true sends false.
                            enabled = !enabled
                            viewModel.setDoNotDisturb(enabled)
                        }
                    }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(id = R.string.account_preferences_dnd_disclaimer),
                color = ButterflyThemeAccessor.colors.contents().secondary(),
                style = ButterflyThemeAccessor.typography.bodyStyle()
            )
            // The dialog is drawn inside this Column only while the flag is set. Dismissing it or
            // pressing cancel just hides it, leaving the switch off with no view model call. OK
            // sets the switch on, sends true and then hides the dialog.
            if (showConfirmDialog) {
                CustomAlertDialog(
                    onDismissRequest = { showConfirmDialog = false },
                    title = { dndDialogTitle() },
                    text = { dndDialogDisclaimer() },
                    confirmButton = {
                        Button(
                            onClick = {
                                enabled = true
                                viewModel.setDoNotDisturb(true)
                                showConfirmDialog = false
                            },
                            content = { okText() }
                        )
                    },
                    dismissButton = {
                        Button(
                            onClick = { showConfirmDialog = false },
                            content = { cancelText() }
                        )
                    }
                )
            }
        }
    }
}

/**
 * Shows the visitor call options as two radio items. Which one is selected comes only from the
 * tcpe argument, not from local state, so the selection moves only after the view model publishes
 * a new preference through its flow and the screen recomposes with it.
 */
@Composable
fun VisitorCallOptionsScreen(
    tcpe: TenantCallPreferenceEnum?,
    viewModel: AccountPreferencesViewModel
) {
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 32.dp)
            .background(ButterflyThemeAccessor.colors.backgrounds().surface())
            .fillMaxWidth()
    ) {
        Column {
            Text(
                text = stringResource(id = R.string.account_calls_visitor_call),
                color = ButterflyThemeAccessor.colors.texts().primary(),
                style = ButterflyThemeAccessor.typography.titleStyle()
            )
            Text(
                text = stringResource(id = R.string.account_calls_visitor_call_copy),
                color = ButterflyThemeAccessor.colors.contents().secondary(),
                style = ButterflyThemeAccessor.typography.bodyStyle()
            )
            Spacer(modifier = Modifier.height(24.dp))

            // Selecting an item only calls setCallPreference. It becomes marked selected once tcpe
            // comes back equal to VIDEO_CALL.
            radioItem(
                title = stringResource(id = R.string.account_calls_video_call),
                modifier = Modifier.fillMaxWidth(),
                subtitle = stringResource(id = R.string.account_calls_video_call_copy),
                selected = tcpe == TenantCallPreferenceEnum.VIDEO_CALL,
                itemSelected = {
                    viewModel.setCallPreference(TenantCallPreferenceEnum.VIDEO_CALL)
                }
            )
            Spacer(modifier = Modifier.height(24.dp))


            // Same pattern as the video option. With tcpe null, or any value other than these two,
            // neither item is marked.
            radioItem(
                title = stringResource(id = R.string.account_calls_phone_call),
                modifier = Modifier.fillMaxWidth(),
                subtitle = stringResource(id = R.string.account_calls_phone_call_copy),
                selected = tcpe == TenantCallPreferenceEnum.PHONE_CALL,
                itemSelected = {
                    viewModel.setCallPreference(TenantCallPreferenceEnum.PHONE_CALL)
                }
            )

        }
    }
}

/**
 * Stacks the visitor options, a divider, the DND section and a save button in one vertically
 * scrolling column. It collects the view model's save-enabled flow itself, so that flow is read
 * here rather than in the screen's entry composable.
 */
@Composable
fun CallScrollableContent(
    tcpe: TenantCallPreferenceEnum?,
    isDndEnabled: Boolean,
    viewModel: AccountPreferencesViewModel,
    modifier: Modifier = Modifier
) {
    // This flow only controls whether the save button can be pressed. Its value comes entirely
    // from the view model.
    val saveEnabled = viewModel.saveEnabledFlow().collectAsState()

    Column(
        modifier = modifier
            .fillMaxHeight()
            .verticalScroll(rememberScrollState())
    ) {

        VisitorCallOptionsScreen(tcpe, viewModel)

        HorizontalDivider.divider()

        DoNotDisturbScreen(isDndEnabled, viewModel)

        Spacer(Modifier.weight(1f))
        // The button can be tapped only while saveEnabled is true. Tapping it hands off to
        // saveCallSettings, and progress or results are then reported through the activity state
        // shown by the popup in CallSettingsBody.
        BmxButton.Button(
            title = stringResource(R.string.manage_pin_save),
            modifier = Modifier.Companion
                .align(Alignment.Companion.CenterHorizontally)
                .padding(bottom = 16.dp),
            enabled = saveEnabled.value,
            padding = PaddingValues(horizontal = 32.dp, vertical = 10.dp),
            onClick = {
                viewModel.saveCallSettings()
            }
        )
    }
}
