/*
 * Renders the fob-programming screen for its view model and connects it to Android. State flows
 * from model.state into the stateless content, and user actions go back as FobEvent values through
 * handleUiEvent. Navigation events are mapped to the three callbacks. Effects open bottom sheets
 * or the system Bluetooth prompt, and fragment result listeners keyed by request strings turn
 * sheet button presses back into events. The encoding state drives both the keep-screen-on window
 * flag and a single loading sheet that is found by its tag.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import button.PrimaryButton
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.ConfigurableBottomSheet
import com.elnorel.elnorel.component.bottom_sheet.LoadingBottomSheet
import com.elnorel.elnorel.component.button.PrimaryButtonTheme
import com.elnorel.elnorel.integration.LornenoFobEncodingState
import org.koin.androidx.compose.koinViewModel
import textfield.FormTextField
import theme.AppTheme
import topbar.TopBarWithIcon
import app.lorneno.ProgramFobViewState

/**
 * Stateful entry point: it collects state, wires effects and navigation, and passes rendering to
 * LornenoFobProgramScreenContent with handleUiEvent as the only event sink. By default the model
 * is obtained through Koin.
 */
@Suppress("FunctionName")
@Composable
fun LornenoFobProgramScreen(
    onBackClick: () -> Unit = {},
    onSecondaryAction: () -> Unit = {},
    onTertiaryAction: () -> Unit = {},
    model: LornenoFobProgramViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, so the
    // state read here is the latest value seen while the screen was visible.
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This is a safe cast. If the host context is not a FragmentActivity, activity is null and
    // every effect below that needs a fragment manager or a window does nothing.
    val activity = context as? FragmentActivity
    val lifecycleOwner = LocalLifecycleOwner.current

    // Registered during composition so the launcher survives configuration changes. Only RESULT_OK
    // is reported, so if the user declines the system prompt the model receives no event.
    val bluetoothEnableLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                model.handleUiEvent(FobEvent.OnBluetoothEnabled)
            }
        }

    // Collect one-time navigation events and forward them to the callbacks
    LaunchedEffect(model) {
        // Each navigation event type is forwarded to one callback: ShowChooseLockSheet goes to
        // onSecondaryAction and NavigateToSelectLocks to onTertiaryAction. The callbacks default
        // to no-ops, so a caller that omits one makes that event do nothing.
        model.events.collect { event ->
            when (event) {
                is LornenoFobNavigationEvent.Dismiss -> {
                    onBackClick()
                }

                is LornenoFobNavigationEvent.NavigateToSelectLocks -> {
                    onTertiaryAction()
                }

                is LornenoFobNavigationEvent.ShowChooseLockSheet -> {
                    onSecondaryAction()
                }
            }
        }
    }

    // Keyed on model, so collection runs for as long as the same model instance stays in
    // composition and restarts only if a different model is supplied.
    LaunchedEffect(model) {
        model.effects.collect { effect ->
            val fm = activity?.supportFragmentManager
            when (effect) {
                is FobEffect.ShowBluetoothNotSupported,
                is FobEffect.ShowPermissionError -> {
                    // return@collect skips only this effect, and collection continues with the
                    // next one. Unsupported Bluetooth and a permission error both show the same
                    // Bluetooth-required sheet with no result listener, so closing it sends
                    // nothing back to the model.
                    fm ?: return@collect
                    ConfigurableBottomSheet.createWithResources(
                        titleRes = R.string.lorneno_bluetooth_required_title,
                        bodyRes = R.string.lorneno_bluetooth_required_message,
                        primaryButtonTitleRes = R.string.ok,
                    ).show(fm, "ConfigurableBottomSheet")
                }

                is FobEffect.RequestEnableBluetooth -> {
                    // ACTION_REQUEST_ENABLE opens the system dialog, and its result arrives in the
                    // launcher callback above.
                    bluetoothEnableLauncher.launch(
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    )
                }

                is FobEffect.ShowBlockSuccess -> {
                    fm ?: return@collect
                    // The listener is registered before the sheet is shown, so a result posted
                    // under this request key reaches it. It is bound to lifecycleOwner and removed
                    // when that owner is destroyed. Registering again under the same key replaces
                    // the earlier listener, so repeated effects do not stack callbacks.
                    fm.setFragmentResultListener(
                        "ProgramFobBlockSuccessBottomSheet",
                        lifecycleOwner
                    ) { _, bundle ->
                        when (bundle.getString("action")) {
                            "primary_button",
                            "dismiss" -> model.handleUiEvent(FobEvent.OnSuccessAcknowledged)
                        }
                    }
                    // The requestKey must match the listener key above exactly, or button presses
                    // on this sheet are never delivered to the model.
                    ConfigurableBottomSheet.createWithResources(
                        titleRes = R.string.lorneno_fob_block_success_title,
                        bodyRes = R.string.lorneno_fob_block_success_body,
                        primaryButtonTitleRes = R.string.ok,
                        requestKey = "ProgramFobBlockSuccessBottomSheet",
                    ).show(fm, "ConfigurableBottomSheet")
                }

                is FobEffect.ShowError -> {
                    fm ?: return@collect
                    // Only primary_button triggers OnRetry. A dismiss or any other action string
                    // leaves the model without an event.
                    fm.setFragmentResultListener(
                        "ProgramFobError",
                        lifecycleOwner
                    ) { _, bundle ->
                        when (bundle.getString("action")) {
                            "primary_button" -> model.handleUiEvent(FobEvent.OnRetry)
                        }
                    }
                    // All sheets here share the tag "ConfigurableBottomSheet". The tag only names
                    // the shown fragment; results are routed by requestKey.
                    ConfigurableBottomSheet.createWithResources(
                        titleRes = R.string.lorneno_fob_error_unexpected_title,
                        bodyRes = R.string.lorneno_fob_error_unexpected_body,
                        primaryButtonTitleRes = R.string.retry,
                        requestKey = "ProgramFobError",
                    ).show(fm, "ConfigurableBottomSheet")
                }

                is FobEffect.ShowSuccess -> {
                    fm ?: return@collect
                    // As with the block-success sheet, both primary_button and dismiss produce
                    // OnSuccessAcknowledged, so the model cannot tell which one the user chose.
                    fm.setFragmentResultListener(
                        "ProgramFobSuccessBottomSheet",
                        lifecycleOwner,
                    ) { _, bundle ->
                        when (bundle.getString("action")) {
                            "primary_button",
                            "dismiss" -> {
                                model.handleUiEvent(FobEvent.OnSuccessAcknowledged)
                            }
                        }
                    }
                    ConfigurableBottomSheet
                        .createWithResources(
                            titleRes = R.string.lorneno_fob_success_title,
                            bodyRes = R.string.lorneno_fob_success_body,
                            primaryButtonTitleRes = R.string.ok,
                            requestKey = "ProgramFobSuccessBottomSheet",
                        ).show(fm, "ConfigurableBottomSheet")
                }
            }
        }
    }

    // Read into a local so it can key the DisposableEffect. Each change disposes the previous run,
    // which clears the flag, before the new run decides again whether to set it.
    val encodingState = state.encodingState
    // Keep the screen on while a fob is being encoded
    DisposableEffect(encodingState) {
        // The four active encoding steps keep the screen on. Null and any other value clear the
        // flag.
        val keepOn = when (state.encodingState) {
            LornenoFobEncodingState.START_PAIRING,
            LornenoFobEncodingState.TAP_LOCK,
            LornenoFobEncodingState.STOP_PAIRING,
            LornenoFobEncodingState.PROCESSING -> true

            else -> false
        }
        // If activity is null, window is null too, and neither adding nor clearing the flag
        // happens.
        val window = activity?.window
        if (keepOn) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // onDispose also runs when the screen leaves composition, so the keep-on flag does not
        // outlast it.
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Keys the loading-sheet effect, so the body runs again on every change of encoding step.
    val encodingState2 = state.encodingState
    // Show, update or dismiss the loading sheet for the current encoding step
    LaunchedEffect(encodingState2) {
        val fm = activity?.supportFragmentManager ?: return@LaunchedEffect
        // Looking the sheet up by its tag lets one loading sheet be reused across steps instead of
        // stacking a new one each time.
        val existingSheet = fm.findFragmentByTag("BmxLoadingBottomSheet") as? LoadingBottomSheet
        val encodingState = state.encodingState
        if (encodingState == null) {
            // A null state means encoding is idle. dismissAllowingStateLoss lets the dismissal go
            // through even after the activity has saved its state.
            existingSheet?.dismissAllowingStateLoss()
        } else {
            // Example: TAP_LOCK yields the tap-lock title and message, while STOP_PAIRING or
            // PROCESSING fall through to the programming texts.
            val (title, message) = encodingStatusMessages(context, encodingState)
            if (existingSheet != null) {
                // Updating the sheet in place keeps a single loading sheet on screen while the
                // step changes.
                existingSheet.setTitleAndMessage(title, message)
            } else {
                LoadingBottomSheet
                    .create(title, message)
                    .show(fm, "BmxLoadingBottomSheet")
            }
        }
    }

    // Rendering is delegated, and the method reference passes every content event straight to the
    // model.
    LornenoFobProgramScreenContent(
        onUiEvent = model::handleUiEvent,
        viewState = state,
    )
}

/**
 * Maps an encoding step to a title and message pair read through context. START_PAIRING and
 * TAP_LOCK have their own strings, and every other value, null included, gets the programming
 * strings.
 */
private fun encodingStatusMessages(
    context: Context,
    encodingState: LornenoFobEncodingState?,
): Pair<String, String> {
    return when (encodingState) {
        LornenoFobEncodingState.START_PAIRING -> {
            context.getString(R.string.lorneno_fob_pairing_title) to
                context.getString(R.string.lorneno_fob_pairing_message)
        }

        LornenoFobEncodingState.TAP_LOCK -> {
            context.getString(R.string.lorneno_fob_tap_lock_title) to
                context.getString(R.string.lorneno_fob_tap_lock_message)
        }

        else -> {
            context.getString(R.string.lorneno_fob_programming_title) to
                context.getString(R.string.lorneno_fob_programming_message)
        }
    }
}

/**
 * Stateless rendering: everything shown comes from viewState, and every interaction is reported
 * through onUiEvent. Its only local state is the scroll position.
 */
@Composable
fun LornenoFobProgramScreenContent(
    onUiEvent: (FobEvent) -> Unit,
    viewState: ProgramFobViewState,
) {
    // The same scroll state is handed to both the top bar and the scrolling column below.
    val scrollState = rememberScrollState()

    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        topBar = {
            val title = when (viewState.mode) {
                // This when is used as an expression with no else branch, so it must cover every
                // ProgramFobMode, and a new mode will not compile until it has a title here.
                ProgramFobMode.NEW -> stringResource(R.string.lorneno_fob_new_fob)
                ProgramFobMode.EDIT -> stringResource(R.string.lorneno_fob_reprogram_fob)
                ProgramFobMode.BLOCK -> stringResource(R.string.lorneno_fob_block_fob)
            }

            TopBarWithIcon(
                state = scrollState,
                title = title,
                icon = Icons.Rounded.Close,
                onIconClick = { onUiEvent(FobEvent.OnDismiss) },
            )
        },
        containerColor = AppTheme.colors.background.primary,
    ) { innerPadding ->
        if (viewState.isProgramDataLoading) {
            // While program data loads, only a centered spinner is shown; the fields, the
            // Bluetooth row and the button are all hidden.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives the scrolling sections all the height left over after the
                // Bluetooth row and the button, which keeps those two pinned at the bottom.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(scrollState),
                    horizontalAlignment = Alignment.Start,
                ) {
                    sectionHeader(
                        title = stringResource(R.string.lorneno_fob_fob_id),
                        description = stringResource(R.string.lorneno_fob_fob_id_subtitle),
                    )
                    // Editable only in NEW mode. Non-digits are stripped before the event is sent,
                    // so typing "12a3" reports "123". The displayed text changes only when the
                    // model updates fob.identifier.
                    FormTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = AppTheme.dimens.spacing.medium),
                        text = viewState.fob?.identifier.orEmpty(),
                        placeholder = stringResource(R.string.lorneno_fob_fob_id_placeholder),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        isEnabled = viewState.mode == ProgramFobMode.NEW,
                        onTextChanged = {
                            onUiEvent(FobEvent.OnFobIdentifierChanged(it.filter(Char::isDigit)))
                        },
                    )

                    // The locks-to-program section is hidden in BLOCK mode, while the
                    // programming-lock section below appears in every mode.
                    if (viewState.mode != ProgramFobMode.BLOCK) {
                        SelectLocksSection(
                            onUiEvent = onUiEvent,
                            selectedCount = viewState.locksToProgramDeviceIds.size,
                        )
                    }

                    SelectProgrammingLockSection(
                        onUiEvent = onUiEvent,
                        lockName = viewState.selectedLock?.name,
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Both the icon tint and the text follow isBluetoothReady.
                    Icon(
                        modifier = Modifier.padding(end = AppTheme.dimens.spacing.small),
                        painter = painterResource(R.drawable.ic_bluetooth),
                        contentDescription = null,
                        tint = if (viewState.isBluetoothReady) {
                            AppTheme.colors.icon.active
                        } else {
                            AppTheme.colors.icon.inactive
                        },
                    )
                    Text(
                        text = if (viewState.isBluetoothReady) {
                            stringResource(R.string.lorneno_fob_bluetooth_enabled)
                        } else {
                            stringResource(R.string.lorneno_fob_enable_bluetooth_to_program)
                        },
                        color = AppTheme.colors.textPrimary,
                        style = AppTheme.typography.body,
                    )
                }

                // NEW and EDIT share the program label, the OnProgram event and the default theme,
                // while BLOCK uses the block instruction with the danger theme. Like the title,
                // this expression must cover every mode.
                val (label, event, theme) = when (viewState.mode) {
                    ProgramFobMode.NEW, ProgramFobMode.EDIT -> {
                        Triple(
                            stringResource(R.string.lorneno_fob_program_fob),
                            FobEvent.OnProgram,
                            PrimaryButtonTheme.DEFAULT,
                        )
                    }

                    ProgramFobMode.BLOCK -> {
                        Triple(
                            stringResource(R.string.lorneno_fob_program_block_instruction),
                            FobEvent.OnProgramBlockInstruction,
                            PrimaryButtonTheme.DANGER,
                        )
                    }
                }

                // Enabled only when the model allows it and no encoding step is active. For
                // example, during TAP_LOCK the encoding state is non-null, so the button stays
                // disabled and a second run cannot be started.
                PrimaryButton(
                    text = label,
                    onClick = { onUiEvent(event) },
                    modifier = Modifier
                        .padding(AppTheme.dimens.spacing.medium)
                        .fillMaxWidth(),
                    enabled = viewState.isProgramButtonEnabled
                            && viewState.encodingState == null,
                    theme = theme,
                )
            }
        }
    }
}

/**
 * A header plus a clickable row that sends OnSelectLocksForProgram. The row shows how many locks
 * are chosen, taken from the size of locksToProgramDeviceIds.
 */
@Composable
private fun SelectLocksSection(
    onUiEvent: (FobEvent) -> Unit,
    selectedCount: Int,
) {
    sectionHeader(
        title = stringResource(R.string.lorneno_fob_select_locks),
        description = stringResource(R.string.lorneno_fob_select_locks_subtitle),
    )
    Row(
        modifier = Modifier
            .clickable(onClick = { onUiEvent(FobEvent.OnSelectLocksForProgram) })
            .padding(AppTheme.dimens.spacing.medium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // selectedCount is passed twice: first to pick the plural form, then as the format
        // argument that fills in the number.
        Text(
            modifier = Modifier.padding(top = AppTheme.dimens.spacing.small),
            text = pluralStringResource(
                R.plurals.lorneno_fob_selected_locks,
                selectedCount,
                selectedCount
            ),
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.titleMedium,
        )
        // The weighted spacer pushes the chevron to the row's end.
        Spacer(Modifier.weight(1f))
        Icon(
            modifier = Modifier.padding(
                start = AppTheme.dimens.spacing.medium
            ),
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null,
            tint = AppTheme.colors.textPrimary,
        )
    }
}

/**
 * A header plus a clickable row that sends OnChooseProgrammingLock and shows the chosen lock's
 * name.
 */
@Composable
private fun SelectProgrammingLockSection(
    onUiEvent: (FobEvent) -> Unit,
    lockName: String?,
) {
    sectionHeader(
        title = stringResource(R.string.lorneno_fob_lock_for_programming),
        description = stringResource(R.string.lorneno_fob_lock_for_programming_subtitle),
    )
    Row(
        modifier = Modifier
            .clickable(onClick = { onUiEvent(FobEvent.OnChooseProgrammingLock) })
            .padding(AppTheme.dimens.spacing.medium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A null lock name falls back to the select-lock prompt.
        Text(
            modifier = Modifier.padding(top = AppTheme.dimens.spacing.small),
            text = lockName
                ?: stringResource(R.string.lorneno_fob_select_lock),
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.titleMedium,
        )
        Spacer(Modifier.weight(1f))
        Icon(
            modifier = Modifier.padding(start = AppTheme.dimens.spacing.medium),
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null,
            tint = AppTheme.colors.textPrimary,
        )
    }
}

/**
 * A section's title with its description under it.
 */
@Composable
private fun sectionHeader(
    title: String,
    description: String,
) {
    // The large top padding separates consecutive sections, and the description sits xxsmall below
    // its title.
    Column(
        modifier = Modifier.padding(
            start = AppTheme.dimens.spacing.medium,
            end = AppTheme.dimens.spacing.medium,
            top = AppTheme.dimens.spacing.large,
        ),
    ) {
        Text(
            text = title,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.titleMedium,
        )
        Text(
            modifier = Modifier.padding(top = AppTheme.dimens.spacing.xxsmall),
            text = description,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.bodySmall,
        )
    }
}
