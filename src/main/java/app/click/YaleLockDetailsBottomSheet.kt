/*
 * Renders a lock-details bottom sheet in Compose from a view model's state flow. The public entry
 * point collects the state and hands it, with the model's onEvent handler, to a stateless content
 * composable, so none of the sections below reads the view model. The content stacks a header, an
 * optional low-battery banner, a change-PIN banner and the connection and battery rows. After
 * those it shows either a reconnect block or a sync block, chosen by connectionFailed. Button taps
 * go back up as ClickEvent values through onEvent, while closing the sheet goes through the
 * separate onDismiss callback.
 */
package app.click

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Report
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign

import app.component.BluetoothConnectionIcon
import app.component.HorizontalDivider
import theme.ThemeTokens
import app.ui.button.BmxPrimaryButton
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.yale_lock_details.YaleLockDetailsViewModel
import component.topbar.ModalTopBar

/**
 * Public entry point: the only place that touches the view model, reading its state and forwarding
 * its event handler.
 */
@Composable
internal fun YaleLockDetailsBottomSheet(
    viewModel: YaleLockDetailsViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the state flow and triggers recomposition on each new value;
    // the delegate yields the latest snapshot.
    val state by viewModel.state.collectAsState()

    // Passing viewModel::onEvent as a plain function keeps BottomSheetContent tied only to
    // LockDetailsViewState and ClickEvent, not to the view model type.
    BottomSheetContent(
        state = state,
        onEvent = viewModel::onEvent,
        onDismiss = onDismiss,
        modifier = modifier
    )
}

@Composable
private fun BottomSheetContent(
    state: LockDetailsViewState,
    onEvent: (ClickEvent) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // darkTheme is fixed to false here, so the token lookups inside are made under that setting
    // whatever the caller passes.
    ThemeTokens(darkTheme = false) {
        // The same sheet shape is used for the background and for clip, so children drawn inside
        // are cut to the outline the background paints.
        Column(
            modifier = modifier
                .background(
                    ThemeTokens.colors.background().sheet(),
                    ThemeTokens.shapes.sheet()
                )
                .clip(ThemeTokens.shapes.sheet()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            HeaderSection(
                lockName = state.lockName,
                isConnecting = state.isConnecting,
                onBack = onDismiss,
            )

            // isLowBattery drives both this banner and the battery icon in LockInfoSection, so the
            // two stay consistent.
            if (state.isLowBattery) {
                BatteryAlertSection()
            }

            // Shown on every composition; it takes no state input.
            ChangePinAlertSection()

            LockInfoSection(
                batteryCharge = state.batteryCharge,
                isConnected = state.isConnected,
                isLowBattery = state.isLowBattery
            )

            // Exactly one action block appears. For example, connectionFailed = true with
            // isSyncing = true shows the reconnect block, and the sync progress is not visible
            // until connectionFailed turns false.
            if (state.connectionFailed) {
                ConnectionFailedSection(
                    isConnecting = state.isConnecting,
                    onRetry = { onEvent(ClickEvent.ConnectToLockClick.INSTANCE) }
                )
            } else {
                SyncLockSection(
                    isConnected = state.isConnected,
                    isSyncing = state.isSyncing,
                    isSyncComplete = state.isSyncComplete,
                    syncFailed = state.syncFailed,
                    onSync = { onEvent(ClickEvent.SynchronizeLockClick.INSTANCE) }
                )
            }
        }
    }
}

/**
 * Warning banner row followed by a divider, both emitted into the caller's Column.
 */
@Composable
private fun BatteryAlertSection() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeTokens.colors.background().warning())
            .padding(
                horizontal = ThemeTokens.dimens.spacing().content(),
                vertical = ThemeTokens.dimens.spacing().alert()
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so the icon is decorative and the text below carries the
        // message for accessibility.
        Icon(
            imageVector = Icons.Filled.Report,
            contentDescription = null,
            modifier = Modifier
                .padding(end = ThemeTokens.dimens.spacing().iconGap())
                .size(ThemeTokens.dimens.iconSize().standard()),
            tint = ThemeTokens.colors.icon().warning(),
        )
        Text(
            text = stringResource(R.string.yale_lock_details_replace_battery_alert),
            color = ThemeTokens.colors.text().primary(),
            style = ThemeTokens.typography.body(),
        )
    }
    // Called after the Row, not inside it, so the divider sits below the banner as its own Column
    // child.
    HorizontalDivider.divider()
}

/**
 * Same layout as the battery banner, but with the alert background, the Error icon and the
 * change-PIN text.
 */
@Composable
private fun ChangePinAlertSection() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeTokens.colors.background().alert())
            .padding(
                horizontal = ThemeTokens.dimens.spacing().content(),
                vertical = ThemeTokens.dimens.spacing().alert()
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Error,
            contentDescription = null,
            modifier = Modifier
                .padding(end = ThemeTokens.dimens.spacing().iconGap())
                .size(ThemeTokens.dimens.iconSize().standard()),
            tint = ThemeTokens.colors.icon().alert(),
        )
        Text(
            text = stringResource(R.string.yale_lock_details_change_pin_alert),
            color = ThemeTokens.colors.text().primary(),
            style = ThemeTokens.typography.body(),
        )
    }
    HorizontalDivider.divider()
}

/**
 * Reconnect block shown when connectionFailed is true; it centres a failure message and a retry
 * button.
 */
@Composable
private fun ConnectionFailedSection(
    isConnecting: Boolean,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = ThemeTokens.dimens.spacing().content(),
                vertical = ThemeTokens.dimens.spacing().section()
            ),
        verticalArrangement = Arrangement.Absolute.spacedBy(ThemeTokens.dimens.spacing().content()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The weighted Spacer takes any leftover vertical space in the Column, placing it above
        // the message and button.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.yale_lock_details_connection_failed_message),
            color = ThemeTokens.colors.text().error(),
            textAlign = TextAlign.Center,
            style = ThemeTokens.typography.body(),
        )
        // While isConnecting is true, the label is the connecting string plus "..." and the button
        // is disabled, so another ConnectToLockClick cannot be sent until the attempt ends.
        BmxPrimaryButton(
            text = if (isConnecting) "${stringResource(R.string.connecting)}..." else stringResource(R.string.connect_to_lock),
            onClick = onRetry,
            enabled = !isConnecting,
        )
    }
}

/**
 * Sync block shown when the connection has not failed; the four flags decide its message, label
 * and whether the button accepts taps.
 */
@Composable
private fun SyncLockSection(
    isConnected: Boolean,
    isSyncing: Boolean,
    isSyncComplete: Boolean,
    syncFailed: Boolean,
    onSync: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = ThemeTokens.dimens.spacing().content(),
                vertical = ThemeTokens.dimens.spacing().section()
            ),
        verticalArrangement = Arrangement.Absolute.spacedBy(ThemeTokens.dimens.spacing().content()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.weight(1f))
        // The message and its colour depend only on syncFailed: true gives the failure text in the
        // error colour, false gives the normal prompt.
        Text(
            text = when {
                syncFailed -> stringResource(R.string.yale_lock_details_synchronize_failed_message)
                else -> stringResource(R.string.yale_lock_details_synchronize_lock_message)
            },
            color = when {
                syncFailed -> ThemeTokens.colors.text().error()
                else -> ThemeTokens.colors.text().primary()
            },
            textAlign = TextAlign.Center,
            style = ThemeTokens.typography.body(),
        )
        // The when branches are checked in order, so isSyncing wins. With isSyncing = true and
        // isSyncComplete = true the label still reads synchronizing.
        BmxPrimaryButton(
            text = when {
                isSyncing -> "${stringResource(R.string.synchronizing)}..."
                isSyncComplete -> stringResource(R.string.lock_synchronized)
                else -> stringResource(R.string.synchronize_lock)
            },
            onClick = onSync,
            enabled = isConnected && !isSyncing && !isSyncComplete,
        )
    }
}

/**
 * Two status rows, Bluetooth connection and battery, padded as one Column and followed by a
 * divider.
 */
@Composable
private fun LockInfoSection(
    batteryCharge: Int?,
    isConnected: Boolean,
    isLowBattery: Boolean
) {
    Column(
        modifier = Modifier.padding(ThemeTokens.dimens.spacing().content()),
        verticalArrangement = Arrangement.Absolute.spacedBy(ThemeTokens.dimens.spacing().content()),
        horizontalAlignment = Alignment.Start,
    ) {
        // Bluetooth status row
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BluetoothConnectionIcon.ConnectionIcon(
                isConnected = isConnected,
            )
            // The label follows isConnected alone: the Bluetooth-available string when true, the
            // unavailable string otherwise.
            Text(
                text = if (isConnected) stringResource(R.string.bluetooth_available) else stringResource(R.string.status_unavailable),
                modifier = Modifier.padding(start = ThemeTokens.dimens.spacing().textGap()),
                color = ThemeTokens.colors.text().primary(),
                style = ThemeTokens.typography.body(),
            )
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is picked from isLowBattery, not from batteryCharge. So batteryCharge =
            // null with isLowBattery = false still shows the mid-level icon.
            Icon(
                imageVector = if (isLowBattery) ImageVector.vectorResource(R.drawable.ic_battery_low) else ImageVector.vectorResource(R.drawable.ic_battery_mid),
                contentDescription = null,
                modifier = Modifier.size(ThemeTokens.dimens.iconSize().standard()),
                tint = ThemeTokens.colors.icon().primary(),
            )
            // A null charge falls back to the unavailable string. A value such as 42 is passed as
            // the format argument of format_battery_percentage.
            Text(
                text = batteryCharge?.let { stringResource(R.string.format_battery_percentage, it) }
                    ?: stringResource(R.string.battery_level_unavailable),
                modifier = Modifier.padding(start = ThemeTokens.dimens.spacing().textGap()),
                color = ThemeTokens.colors.text().primary(),
                style = ThemeTokens.typography.body(),
            )
        }
    }
    // Placed outside the padded Column, so the divider is not indented by the content padding.
    HorizontalDivider.divider()
}

/**
 * Top bar with a back action wired to onDismiss, followed by a divider.
 */
@Composable
private fun HeaderSection(
    lockName: String,
    isConnecting: Boolean,
    onBack: () -> Unit
) {
    ModalTopBar(
        modifier = Modifier.padding(vertical = ThemeTokens.dimens.spacing().header()),
        title = if (isConnecting) "${stringResource(R.string.connecting_to_lock)}..." else lockName,
        onBackClick = onBack
    )
    HorizontalDivider.divider()
}
