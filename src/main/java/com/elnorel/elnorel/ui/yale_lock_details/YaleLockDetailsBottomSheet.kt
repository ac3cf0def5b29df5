/*
 * Renders the detail sheet for a lock as a single Compose column whose content is driven entirely
 * by a ScreenState. The public composable collects the view model's state flow and passes each
 * value, together with the view model's event handler, to a private overload that takes only plain
 * data and callbacks. From top to bottom that overload places a header, an optional battery alert,
 * a PIN alert, lock info, and then either a connect-retry section or a sync section. User actions
 * go back to the view model only as YaleLockEvent.Connect or YaleLockEvent.Synchronize. Dismissal
 * goes to the caller's onDismiss and never reaches the view model.
 */
package com.elnorel.elnorel.ui.yale_lock_details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.rounded.Bluetooth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.HorizontalDivider
import com.elnorel.elnorel.ui.compose.components.button.ActionButton
import com.elnorel.elnorel.ui.compose.theme.ThemeContainer
import lockdetails.ScreenState
import theme.AppTheme

/**
 * Binds a YaleLockDetailsViewModel to the sheet. Every callback the layout needs is wired here, so
 * callers only supply the view model, a dismiss action and an optional modifier.
 */
@Composable
fun YaleLockDetailsBottomSheet(
    viewModel: YaleLockDetailsViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes to the flow for as long as this composable is in the composition.
    // Each new state read through the delegate recomposes the overload below with that state.
    val uiState by viewModel.uiState().collectAsState()

    YaleLockDetailsBottomSheet(
        screenState = uiState,
        onEvent = viewModel::onEvent,
        onDismiss = onDismiss,
        modifier = modifier,
    )
}

/**
 * Stateless overload. What it draws depends only on its arguments, and every Connect or
 * Synchronize press is turned into a YaleLockEvent passed to onEvent.
 */
@Composable
private fun YaleLockDetailsBottomSheet(
    screenState: ScreenState,
    onEvent: (YaleLockEvent) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    ThemeContainer {
        // The background is painted in the bottom-sheet shape, and the content is then clipped to
        // that same shape. This keeps full-width children, such as the alert rows, from drawing
        // square corners past the rounded sheet edges.
        Column(
            modifier = modifier
                .background(color = AppTheme.colors().backgrounds().surface(), shape = AppTheme.shapes().bottomSheet())
                .clip(shape = AppTheme.shapes().bottomSheet()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HeaderSection(
                title = screenState.title,
                isConnecting = screenState.isConnecting,
                onDismiss = onDismiss
            )

            // The battery warning appears only when the state reports a low battery. The PIN alert
            // below has no condition and is drawn on every render.
            if (screenState.isBatteryLow) {
                BatteryAlertSection()
            }

            ChangePinAlertSection()

            LockInfoSection(
                batteryLevel = screenState.batteryLevel,
                isBluetoothAvailable = screenState.isBluetoothAvailable,
                isBatteryLow = screenState.isBatteryLow
            )

            // A failed connection replaces the whole sync section, so the sync flags are not shown
            // at all while isConnectionFailed is true.
            if (screenState.isConnectionFailed) {
                ConnectionFailedSection(
                    isConnecting = screenState.isConnecting,
                    onConnect = { onEvent(YaleLockEvent.Connect) }
                )
            } else {
                // canSynchronize is bound to Bluetooth availability, so the sync button stays
                // disabled whenever Bluetooth is reported as unavailable.
                SyncLockSection(
                    canSynchronize = screenState.isBluetoothAvailable,
                    isSynchronizing = screenState.isSynchronizing,
                    isSynchronized = screenState.isSynchronized,
                    isSyncFailed = screenState.isSyncFailed,
                    onSynchronize = { onEvent(YaleLockEvent.Synchronize) }
                )
            }
        }
    }
}

/**
 * Title row followed by a divider. The title takes weight 1f, which gives it all the width the
 * close button leaves. With one line and ellipsis overflow, long titles are truncated instead of
 * wrapping. While a connection is in progress, the title is replaced by the connecting string with
 * "..." appended in code.
 */
@Composable
private fun HeaderSection(
    title: String,
    isConnecting: Boolean,
    onDismiss: () -> Unit,
) {
    // Header
    Row(
        modifier = Modifier.padding(
            horizontal = AppTheme.dimensions().spacing().small(),
            vertical = AppTheme.dimensions().spacing().small(),
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Header text
        Text(
            modifier = Modifier
                .padding(start = AppTheme.dimensions().spacing().extraLarge())
                .weight(1f),
            text = if (isConnecting) stringResource(R.string.connecting_to_lock) + "..." else title,
            textAlign = TextAlign.Center,
            color = AppTheme.colors().text().primary(),
            style = AppTheme.typography().title(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Close button
        IconButton(
            onClick = onDismiss
        ) {
            Icon(
                tint = AppTheme.colors().text().error(),
                imageVector = Icons.Default.Close,
                contentDescription = null
            )
        }
    }

    // The divider is placed outside the Row, so it spans the full width beneath the header
    // padding.
    HorizontalDivider()
}

/**
 * Shows Bluetooth status and battery level as two icon-and-text rows, each drawn from the flags
 * passed in, and ends with a divider.
 */
@Composable
private fun LockInfoSection(
    batteryLevel: Int,
    isBluetoothAvailable: Boolean,
    isBatteryLow: Boolean,
) {
    // Lock info
    Column(
        modifier = Modifier.padding(all = AppTheme.dimensions().spacing().large()),
        verticalArrangement = Arrangement.spacedBy(
            space = AppTheme.dimensions().spacing().large()
        ),
        horizontalAlignment = Alignment.Start,
    ) {
        // Bluetooth info
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Modifier order matters here. The circular background is sized by the following size
            // modifier, and the padding applied after it shrinks only the glyph. The result is a
            // white icon inset inside a full-size colored circle.
            Icon(
                modifier = Modifier
                    .background(
                        color = if (isBluetoothAvailable) {
                            AppTheme.colors().status().active()
                        } else {
                            AppTheme.colors().status().inactive()
                        },
                        shape = CircleShape
                    )
                    .size(size = AppTheme.dimensions().sizes().icon())
                    .padding(all = AppTheme.dimensions().spacing().extraSmall()),
                imageVector = Icons.Rounded.Bluetooth,
                contentDescription = null,
                tint = Color.White
            )
            Text(
                modifier = Modifier
                    .padding(start = AppTheme.dimensions().spacing().iconGap()),
                text = if (isBluetoothAvailable) {
                    stringResource(R.string.bluetooth_available)
                } else {
                    stringResource(R.string.status_unavailable)
                },
                style = AppTheme.typography().body(),
                color = AppTheme.colors().text().primary()
            )
        }
        // Battery info
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only two battery icons exist: the low icon when isBatteryLow is true, otherwise the
            // mid icon. The icon follows isBatteryLow even when Bluetooth is unavailable.
            Icon(
                modifier = Modifier
                    .size(size = AppTheme.dimensions().sizes().icon()),
                imageVector = if (isBatteryLow) {
                    ImageVector.vectorResource(R.drawable.ic_battery_low)
                } else {
                    ImageVector.vectorResource(R.drawable.ic_battery_mid)
                },
                tint = AppTheme.colors().icons().neutral(),
                contentDescription = null
            )
            // The percentage text depends on Bluetooth availability, not on isBatteryLow. For
            // example, with batteryLevel 42 and Bluetooth available, the formatted percentage
            // string receives 42. With Bluetooth unavailable, the unavailable text is shown and
            // batteryLevel is ignored.
            Text(
                modifier = Modifier
                    .padding(start = AppTheme.dimensions().spacing().iconGap()),
                text = if (isBluetoothAvailable) {
                    stringResource(R.string.format_battery_percentage, batteryLevel)
                } else {
                    stringResource(R.string.battery_level_unavailable)
                },
                style = AppTheme.typography().body(),
                color = AppTheme.colors().text().primary()
            )
        }
    }

    HorizontalDivider()
}

/**
 * Full-width warning banner. The background is applied before the padding, so the warning color
 * also covers the padded area, with square edges from RectangleShape.
 */
@Composable
private fun BatteryAlertSection() {
    // Battery alert
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = AppTheme.colors().backgrounds().warning(),
                shape = RectangleShape
            )
            .padding(
                horizontal = AppTheme.dimensions().spacing().large(),
                vertical = AppTheme.dimensions().spacing().medium()
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            modifier = Modifier
                .padding(end = AppTheme.dimensions().spacing().small())
                .size(size = AppTheme.dimensions().sizes().icon()),
            imageVector = Icons.Filled.Report,
            tint = AppTheme.colors().icons().warning(),
            contentDescription = null
        )
        Text(
            text = stringResource(R.string.yale_lock_details_replace_battery_alert),
            color = AppTheme.colors().text().primary(),
            style = AppTheme.typography().body()
        )
    }

    HorizontalDivider()
}

/**
 * Same banner layout as the battery alert, but using the error background, icon and text colors
 * with the change-PIN message.
 */
@Composable
private fun ChangePinAlertSection() {
    // Change PIN alert
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = AppTheme.colors().backgrounds().error(),
                shape = RectangleShape
            )
            .padding(
                horizontal = AppTheme.dimensions().spacing().large(),
                vertical = AppTheme.dimensions().spacing().medium()
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            modifier = Modifier
                .padding(end = AppTheme.dimensions().spacing().small())
                .size(size = AppTheme.dimensions().sizes().icon()),
            imageVector = Icons.Filled.Error,
            tint = AppTheme.colors().icons().error(),
            contentDescription = null
        )
        Text(
            text = stringResource(R.string.yale_lock_details_change_pin_alert),
            color = AppTheme.colors().text().primary(),
            style = AppTheme.typography().body()
        )
    }

    HorizontalDivider()
}

/**
 * Sync prompt and button. The message and its color depend only on isSyncFailed, while the button
 * label and enabled state come from the other flags.
 */
@Composable
private fun SyncLockSection(
    canSynchronize: Boolean,
    isSynchronizing: Boolean,
    isSynchronized: Boolean,
    isSyncFailed: Boolean,
    onSynchronize: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = AppTheme.dimensions().spacing().large(),
                vertical = AppTheme.dimensions().spacing().extraLarge()
            ),
        verticalArrangement = Arrangement.spacedBy(
            space = AppTheme.dimensions().spacing().large()
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The weighted spacer absorbs any extra height the column is given, which pushes the
        // message and button toward the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // A failed sync swaps both the message text and its color to the error variant. Every
        // other state shows the normal prompt in the primary color.
        Text(
            text = when {
                isSyncFailed -> stringResource(R.string.yale_lock_details_synchronize_failed_message)
                else -> stringResource(R.string.yale_lock_details_synchronize_lock_message)
            },
            style = AppTheme.typography().body(),
            color = if (isSyncFailed) {
                AppTheme.colors().text().error()
            } else {
                AppTheme.colors().text().primary()
            },
            textAlign = TextAlign.Center
        )
        // Label priority is synchronizing, then synchronized, then the default prompt. If both
        // flags are true, the synchronizing label wins. The button is enabled only when Bluetooth
        // is available and the lock is neither synchronizing nor synchronized. A failed sync with
        // both flags false therefore leaves it enabled, so the user can retry.
        ActionButton(
            text = when {
                isSynchronizing -> {
                    stringResource(R.string.synchronizing) + "..."
                }

                isSynchronized -> {
                    stringResource(R.string.lock_synchronized)
                }

                else -> {
                    stringResource(R.string.synchronize_lock)
                }
            },
            enabled = (canSynchronize && !isSynchronizing && !isSynchronized),
            onClick = onSynchronize
        )
    }
}

/**
 * Shown in place of the sync section after a connection failure, using the same layout. The
 * message is always drawn in the error color.
 */
@Composable
private fun ConnectionFailedSection(
    isConnecting: Boolean,
    onConnect: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = AppTheme.dimensions().spacing().large(),
                vertical = AppTheme.dimensions().spacing().extraLarge()
            ),
        verticalArrangement = Arrangement.spacedBy(
            space = AppTheme.dimensions().spacing().large()
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.yale_lock_details_connection_failed_message),
            style = AppTheme.typography().body(),
            color = AppTheme.colors().text().error(),
            textAlign = TextAlign.Center
        )
        // The button is disabled while isConnecting is true, so further taps send no extra Connect
        // events during an attempt. The header shows its own connecting text at the same time.
        ActionButton(
            text = if (isConnecting) {
                stringResource(R.string.connecting) + "..."
            } else {
                stringResource(R.string.connect_to_lock)
            },
            enabled = !isConnecting,
            onClick = onConnect
        )
    }
}
