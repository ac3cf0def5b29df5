package lorneno.lockdetails

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Battery0Bar
import androidx.compose.material.icons.filled.Battery2Bar
import androidx.compose.material.icons.rounded.Battery4Bar
import androidx.compose.material.icons.rounded.Battery5Bar
import androidx.compose.material.icons.rounded.Battery6Bar
import androidx.compose.material.icons.rounded.BatteryStd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elnorel.elnorel.R

import component.divider
import app.theme.AppTheme
import app.theme.ButterflyThemeAccessor
import component.topbar.ModalTopBar

/**
 * A Composable that displays lock details in a bottom sheet.
 *
 * @param viewModel The ViewModel managing the lock details state.
 * @param onDismiss Callback invoked when the dismiss action is performed.
 * @param modifier The modifier to apply to this Composable.
 */
@Composable
fun LornenoLockDetailsBottomSheet(
    viewModel: LockDetailsViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Collection pauses while the lifecycle is below STARTED, so the sheet stops reacting to
    // updates while it is not visible.
    val viewState by viewModel.state.collectAsStateWithLifecycle()
    LornenoLockDetailsBottomSheetContent(viewState, onDismiss, modifier)
}

/**
 * A Composable that renders the lock details content inside a styled bottom sheet.
 *
 * @param state The current view state of the lock details.
 * @param modifier The modifier to apply to this Composable.
 * @param onDismiss Callback invoked when the dismiss action is performed.
 */
@Composable
private fun LornenoLockDetailsBottomSheetContent(
    state: LornenoLockDetailsViewState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    AppTheme {
        val colors = ButterflyThemeAccessor.colors
        val shape = ButterflyThemeAccessor.shapes.bottomSheet

        // Styled background with rounded corners for the bottom sheet
        Column(
            modifier = modifier
                .background(colors.surface, shape)
                .clip(shape),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            BmxTopBar(title = state.lockName, onNavigate = { onDismiss() })

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                InfoSection(state.batteryLevel)
                // A null message renders as empty text rather than removing the block.
                MessagesSection(message = state.message)
            }

        }
    }
}


/**
 * This is a ColumnScope extension so that weight(1f) can be applied. It must be called inside a
 * Column.
 */
@Composable
private fun ColumnScope.MessagesSection(
    message: String?
) {
    val dimens = ButterflyThemeAccessor.dimens
    val colors = ButterflyThemeAccessor.colors
    val typography = ButterflyThemeAccessor.typography

    // Bottom arrangement inside the weighted block keeps the message at the bottom of whatever
    // height the block gets.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Standard padding for the message block
            .padding(all = dimens.spacing.sectionSpacing)
            .weight(1f),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Message Text
        Text(
            text = message ?: "",
            color = colors.text.primary,
            textAlign = TextAlign.Center,
            style = typography.body
        )
    }
}

@Composable
private fun BmxTopBar(title: String, onNavigate: () -> Unit) {
    val dimens = ButterflyThemeAccessor.dimens

    /// Top Header Section
    ModalTopBar(
        modifier = Modifier.padding(vertical = dimens.spacing.small),
        title = title,
        onCloseClick = { onNavigate() }
    )
    divider()
}


/**
 * The whole battery row is omitted when the level is -1, so the sheet shows only the top bar and
 * the message.
 */
@Composable
private fun InfoSection(batteryLevel: Int) {

    val dimens = ButterflyThemeAccessor.dimens

    val colors = ButterflyThemeAccessor.colors

    val typography = ButterflyThemeAccessor.typography

    // -1 means the battery level is unknown
    if (batteryLevel != -1) {
        // Battery Layout Section
        Row(
            modifier = Modifier
                .fillMaxWidth()
                // Standard padding for the battery block
                .padding(all = dimens.spacing.sectionSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Battery level icon
            Icon(imageVector = batteryIcon(batteryLevel), contentDescription = null)

            // Battery label text
            Text(
                text = stringResource(R.string.format_battery_percentage, batteryLevel),
                modifier = Modifier
                    .fillMaxWidth()
                    // Spacing between the icon and the text
                    .padding(all = dimens.spacing.sectionSpacing),
                color = colors.text.primary,
                style = typography.label
            )
        }
    }
}

/**
 * Maps a percentage to an icon, falling through to the full-battery icon for anything not matched.
 * For example, 100 and any value above 99 give BatteryStd, and so does a negative value such as
 * -5. The -1 case never gets here because InfoSection filters it out first.
 */
private fun batteryIcon(level: Int): ImageVector {
    return when {
        level == 0 -> Icons.Filled.Battery0Bar
        // Ranges are inclusive and contiguous: 20 gives two bars and 21 gives four.
        level in 1..20 -> Icons.Filled.Battery2Bar
        level in 21..50 -> Icons.Rounded.Battery4Bar
        level in 51..70 -> Icons.Rounded.Battery5Bar
        level in 71..99 -> Icons.Rounded.Battery6Bar
        else -> Icons.Rounded.BatteryStd

    }
}
