/*
 * Renders a lock details sheet in Compose from a view state object and forwards the user's taps to
 * a view model as actions. The public entry point collects the view model's state with lifecycle
 * awareness and passes it to a stateless private overload. That overload stacks a top bar, alert
 * rows, a battery or sync info row, an instructions area and the sync buttons in one column. Both
 * dismissal paths report whether a PIN sync succeeded since the sheet opened. The instructions
 * area picks its content from the offline sync step and the connection state, and the buttons
 * appear only while that step is idle.
 */
package com.elnorel.elnorel.feature.sollavia_lock_details

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.rounded.Contactless
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewState.DeviceConnectionState
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewState.LockSyncState
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewState.OfflineSyncStep
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewState.UploadProgress
import theme.AppTheme
import theme.ThemeAccessor
import component.divider
import button.PrimaryButton
import button.SecondaryButton
import topbar.TopBarWithBackAndClose
import compose.parseBoldMarkup
import smartlock.SmartLockDialogDefaults

/**
 * Entry point that binds the sheet to a view model: every action goes to handleEvent, and the
 * caller learns through onDismiss whether PINs were synced while the sheet was open.
 */
@Composable
fun SollaviaLockDetailsBottomSheet(
    viewModel: SollaviaLockDetailsViewModel,
    onDismiss: (pinSynced: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so state
    // changes made while the screen is in the background show up once it becomes visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()

    SollaviaLockDetailsBottomSheet(
        state = state,
        onAction = viewModel::handleEvent,
        onDismiss = { onDismiss(state.pinSyncSuccessSinceOpen) },
        modifier = modifier,
    )
}

/**
 * Takes only state and callbacks, so everything it shows follows from the
 * SollaviaLockDetailsViewState it receives.
 */
@Composable
private fun SollaviaLockDetailsBottomSheet(
    state: SollaviaLockDetailsViewState,
    onAction: (LockDetailsAction) -> Unit,
    onDismiss: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // darkTheme is fixed to false, so the sheet keeps light colours whatever the system setting
    // is.
    AppTheme(darkTheme = false) {
        val preparingError = state.preparingError
        // The dialog is drawn alongside the column, not instead of it. Dismissing it and pressing
        // confirm both send DismissErrorDialog, so it stays visible until the view model sets
        // preparingError back to null.
        if (preparingError != null) {
            AlertDialog(
                onDismissRequest = { onAction(LockDetailsAction.DismissErrorDialog.INSTANCE) },
                confirmButton = {
                    TextButton(
                        onClick = { onAction(LockDetailsAction.DismissErrorDialog.INSTANCE) },
                        content = SmartLockDialogDefaults.confirmLabel(),
                    )
                },
                title = SmartLockDialogDefaults.dialogTitle(),
                text = { Text(text = preparingError) },
            )
        }

        // The same large shape is used for the background and the clip, so the rounded corners
        // also trim children that draw to the edge.
        Column(
            modifier = modifier
                .background(
                    ThemeAccessor.colors.surface.sheet,
                    ThemeAccessor.shapes.large,
                )
                .clip(ThemeAccessor.shapes.large),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BmxTopBar(
                title = state.lockName,
                onBack = { onDismiss(state.pinSyncSuccessSinceOpen) },
            )
            // Needs both flags: an offline lock never shows the replace-battery banner, even when
            // isLowBattery is true.
            if (state.isLowBattery && state.isOnline) BatteryAlertSection()
            // Shown on every render, with no condition on state.
            ChangePinAlertSection()
            LockInfoSection(
                isLowBattery = state.isLowBattery,
                isLockInSync = state.isLockInSync,
                batteryCharge = state.batteryCharge,
                isOnline = state.isOnline,
                syncDate = state.syncDate,
                logsSyncDate = state.logsSyncDate,
            )
            // Only the CONNECTED value shows the banner; every other connection state hides it.
            if (state.deviceConnectionState == DeviceConnectionState.CONNECTED) {
                DeviceConnectedBanner()
            }
            // InstructionsSection takes the column's leftover height, which pushes the sync
            // buttons below it to the bottom of the sheet.
            InstructionsSection(
                lockSyncState = state.lockSyncState,
                offlineSyncStep = state.offlineSyncStep,
                deviceConnectionState = state.deviceConnectionState,
                wasDeviceConnectedDuringSync = state.wasDeviceConnectedDuringSync,
                pinSyncSuccessSinceOpen = state.pinSyncSuccessSinceOpen,
                syncUploadProgress = state.syncUploadProgress,
            )
            // The buttons are hidden for every other step, including ERROR. In ERROR the landing
            // message still shows, but no sync can be started from this screen until the step
            // returns to IDLE.
            if (state.offlineSyncStep == OfflineSyncStep.IDLE) {
                SyncButtonsSection(
                    syncPinsEnabled = state.syncPinsEnabled,
                    syncLogsEnabled = state.syncLogsEnabled,
                    onSyncPinsClick = { onAction(LockDetailsAction.CreateOfflineUpdates.INSTANCE) },
                    onSyncLogsClick = { onAction(LockDetailsAction.SynchronizeLogs.INSTANCE) },
                )
            }
        }
    }
}

/**
 * Top bar with zero horizontal padding, followed by a full-width divider that separates it from
 * the alert rows.
 */
@Composable
private fun BmxTopBar(
    title: String,
    onBack: () -> Unit,
) {
    val dimens = ThemeAccessor.dimens.spacing
    TopBarWithBackAndClose(
        modifier = Modifier.padding(
            horizontal = 0.dp,
            vertical = dimens.small,
        ),
        state = null,
        title = title,
        onBackClick = onBack,
    )
    divider()
}

/**
 * Static alert row with no inputs. It uses the primary background and an error-tinted icon, and
 * ends with its own divider.
 */
@Composable
private fun ChangePinAlertSection() {
    val dimens = ThemeAccessor.dimens.spacing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeAccessor.colors.background.primary)
            .padding(horizontal = dimens.extraLarge, vertical = dimens.large),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            modifier = Modifier
                .padding(end = dimens.medium)
                .size(ThemeAccessor.dimens.iconSizes.medium),
            imageVector = Icons.Filled.Error,
            tint = ThemeAccessor.colors.icon.error,
            contentDescription = null,
        )
        Text(
            text = stringResource(R.string.yale_lock_details_change_pin_alert),
            color = ThemeAccessor.colors.text.primary,
            style = ThemeAccessor.typography.body,
        )
    }
    divider()
}

/**
 * Centred row telling the user the phone is connected to the lock; the caller shows it only while
 * the connection state is CONNECTED.
 */
@Composable
private fun DeviceConnectedBanner() {
    val dimens = ThemeAccessor.dimens.spacing

    Row(
        modifier = Modifier
            .padding(dimens.xxLarge)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            modifier = Modifier.padding(end = dimens.extraSmall),
            imageVector = Icons.Rounded.Contactless,
            contentDescription = null,
            tint = ThemeAccessor.colors.accent.primary,
        )
        Text(
            text = stringResource(R.string.sollavia_lock_details_connected_to_lock),
            color = ThemeAccessor.colors.success,
        )
    }
}

/**
 * Declared on ColumnScope because weight can only be used inside a Column. The parent must call it
 * from its column body.
 */
@Composable
private fun ColumnScope.InstructionsSection(
    offlineSyncStep: OfflineSyncStep,
    lockSyncState: LockSyncState,
    syncUploadProgress: UploadProgress,
    deviceConnectionState: DeviceConnectionState,
    wasDeviceConnectedDuringSync: Boolean,
    pinSyncSuccessSinceOpen: Boolean,
) {
    val dimens = ThemeAccessor.dimens.spacing
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = dimens.extraLarge,
                end = dimens.extraLarge,
                bottom = dimens.xxLarge,
            )
            .weight(1F),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Bottom,
    ) {
        when (offlineSyncStep) {
            OfflineSyncStep.IDLE, OfflineSyncStep.ERROR -> LandingMessageContent(lockSyncState, pinSyncSuccessSinceOpen)
            OfflineSyncStep.PREPARING_PINS, OfflineSyncStep.PREPARING_LOGS -> PreparingContent()
            // Both sync steps share the same branch. The step value is passed on only so the
            // progress view can tell PIN and log syncs apart.
            OfflineSyncStep.SYNC_PINS, OfflineSyncStep.SYNC_LOGS -> {
                val isConnected = deviceConnectionState == DeviceConnectionState.CONNECTED
                // Progress shows only after a device was connected during the sync and is no
                // longer connected. For example, wasDeviceConnectedDuringSync false or a CONNECTED
                // state gives the tap prompt, while true plus a non-connected state gives the
                // progress view.
                if (wasDeviceConnectedDuringSync && !isConnected) {
                    SyncingInProgressContent(offlineSyncStep, syncUploadProgress)
                } else {
                    TapToLockContent()
                }
            }
        }
    }
}

/**
 * Picks one message. A successful PIN sync outranks any lockSyncState value.
 */
@Composable
private fun LandingMessageContent(lockSyncState: LockSyncState, pinSynced: Boolean) {
    val message = when {
        pinSynced -> stringResource(R.string.synchronize_complete)
        lockSyncState == LockSyncState.LOCK_IS_ONLINE -> stringResource(R.string.sollavia_lock_details_is_online_message)
        lockSyncState == LockSyncState.LOCK_IN_SYNC -> stringResource(R.string.sollavia_lock_details_in_sync_message)
        lockSyncState == LockSyncState.TAP_TO_UNLOCK_NOT_ENABLED -> stringResource(R.string.sollavia_lock_details_tap_to_unlock_not_enabled_message)
        else -> ""
    }
    Text(
        text = message,
        color = ThemeAccessor.colors.text.primary,
        textAlign = TextAlign.Center,
    )
}

/**
 * Shows exactly one row: the battery row when online, the sync-date row when offline. A divider
 * always follows the column.
 */
@Composable
private fun LockInfoSection(
    batteryCharge: Int?,
    isLowBattery: Boolean,
    isLockInSync: Boolean,
    syncDate: String,
    logsSyncDate: String,
    isOnline: Boolean,
) {
    val dimens = ThemeAccessor.dimens.spacing
    val colors = ThemeAccessor.colors
    Column(
        modifier = Modifier.padding(all = dimens.extraLarge),
        verticalArrangement = Arrangement.Absolute.spacedBy(dimens.extraLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        if (isOnline) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(
                    modifier = Modifier.size(ThemeAccessor.dimens.iconSizes.medium),
                    imageVector = if (isLowBattery) {
                        ImageVector.vectorResource(R.drawable.ic_battery_low)
                    } else {
                        ImageVector.vectorResource(R.drawable.ic_battery_mid)
                    },
                    contentDescription = null,
                    tint = colors.icon.warning,
                )
                Text(
                    modifier = Modifier.padding(start = dimens.xxxLarge),
                    text = if (batteryCharge != null) {
                        stringResource(R.string.format_battery_percentage, batteryCharge)
                    } else {
                        stringResource(R.string.battery_level_unavailable)
                    },
                    color = ThemeAccessor.colors.text.primary,
                    style = ThemeAccessor.typography.body,
                )
            }
        }
        if (!isOnline) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Offline locks report sync freshness instead of battery. Both wordings take the
                // same syncDate, and only isLockInSync chooses between them.
                Icon(
                    modifier = Modifier
                        .size(ThemeAccessor.dimens.iconSizes.medium)
                        .padding(3.dp),
                    imageVector = ImageVector.vectorResource(R.drawable.ic_sync),
                    contentDescription = null,
                    tint = colors.icon.warning,
                )
                Text(
                    text = if (isLockInSync) {
                        stringResource(R.string.sollavia_lock_details_pin_last_synchronized, syncDate)
                    } else {
                        stringResource(R.string.sollavia_lock_details_pin_not_synchronized_since, syncDate)
                    },
                    modifier = Modifier.padding(start = dimens.medium),
                    color = ThemeAccessor.colors.text.primary,
                    style = ThemeAccessor.typography.body,
                )
            }
        }
    }
    // Drawn after the info column, so it spans the sheet width regardless of which row is showing.
    divider()
}

/**
 * Emits the spinner and label straight into the caller's column, so they inherit its centred
 * horizontal alignment.
 */
@Composable
private fun PreparingContent() {
    val dimens = ThemeAccessor.dimens.spacing
    CircularProgressIndicator()
    Text(
        text = stringResource(R.string.preparing) + "...",
        modifier = Modifier.padding(top = dimens.medium),
        color = ThemeAccessor.colors.text.primary,
        textAlign = TextAlign.Center,
    )
}

/**
 * Both buttons are always present; the enabled flags from state decide whether taps are accepted.
 * Each tap runs the lambda the caller built, which sends one action.
 */
@Composable
private fun SyncButtonsSection(
    syncPinsEnabled: Boolean,
    syncLogsEnabled: Boolean,
    onSyncPinsClick: () -> Unit,
    onSyncLogsClick: () -> Unit,
) {
    val dimens = ThemeAccessor.dimens.spacing
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The PIN sync is the primary button and the activity (logs) sync the secondary one; both
        // get the same bottom spacing.
        PrimaryButton(
            text = stringResource(R.string.synchronize_pins),
            onClick = onSyncPinsClick,
            modifier = Modifier.padding(bottom = dimens.xxLarge),
            enabled = syncPinsEnabled,
        )
        SecondaryButton(
            text = stringResource(R.string.synchronize_activity),
            onClick = onSyncLogsClick,
            modifier = Modifier.padding(bottom = dimens.xxLarge),
            enabled = syncLogsEnabled,
        )
    }
}

/**
 * Progress view used while syncing after the device has disconnected. It adds a file count line
 * only for log syncs.
 */
@Composable
private fun SyncingInProgressContent(
    offlineSyncStep: OfflineSyncStep,
    syncUploadProgress: UploadProgress,
) {
    val dimens = ThemeAccessor.dimens.spacing
    // The count needs SYNC_LOGS and a positive total. For example, current 3 and total 10 are
    // formatted into the uploaded-files string, while a total of 0 hides the line.
    if (offlineSyncStep == OfflineSyncStep.SYNC_LOGS && syncUploadProgress.total > 0) {
        Text(
            text = stringResource(
                R.string.sollavia_lock_details_sync_logs_files_uploaded,
                syncUploadProgress.current,
                syncUploadProgress.total,
            ),
            modifier = Modifier.padding(bottom = dimens.medium),
            color = ThemeAccessor.colors.text.primary,
            style = ThemeAccessor.typography.caption,
            textAlign = TextAlign.Center,
        )
    }
    CircularProgressIndicator()
    Text(
        text = stringResource(R.string.sollavia_lock_details_syncing_in_progress_message),
        modifier = Modifier.padding(top = dimens.medium),
        color = ThemeAccessor.colors.text.primary,
        textAlign = TextAlign.Center,
    )
}

/**
 * Prompt asking the user to tap the phone on the lock. The caller shows it during a sync step
 * until the connect-then-disconnect sequence has happened.
 */
@Composable
private fun TapToLockContent() {
    val dimens = ThemeAccessor.dimens.spacing
    Column(
        verticalArrangement = Arrangement.Absolute.spacedBy(dimens.xxLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = R.drawable.dk_tap_phone_details),
            contentDescription = null,
        )
        Text(
            text = stringResource(R.string.sollavia_lock_details_syncing_lock_message).parseBoldMarkup(),
            color = ThemeAccessor.colors.text.primary,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Replace-battery banner with a warning background and a critical-tinted icon. The caller shows it
 * only when the lock is both online and low on battery.
 */
@Composable
private fun BatteryAlertSection() {
    val dimens = ThemeAccessor.dimens.spacing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeAccessor.colors.background.warning)
            .padding(horizontal = dimens.extraLarge, vertical = dimens.large),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            modifier = Modifier
                .padding(end = dimens.medium)
                .size(ThemeAccessor.dimens.iconSizes.medium),
            imageVector = Icons.Filled.Report,
            tint = ThemeAccessor.colors.icon.critical,
            contentDescription = null,
        )
        Text(
            text = stringResource(R.string.yale_lock_details_replace_battery_alert),
            color = ThemeAccessor.colors.text.primary,
            style = ThemeAccessor.typography.body,
        )
    }
    // Its own divider keeps it separated from the change-PIN row that the caller places right
    // after it.
    divider()
}
