/*
 * Supplies the composable content pieces used by the fob list: text and icon slot lambdas for the
 * options menu and the block confirmation dialog, and private composables that show the list
 * screen, fob rows and the options menu with sample data and empty callbacks. The slot lambdas are
 * stored values built once with the object. Each one resolves its string resource and reads colors
 * and typography from the theme only when it is invoked, so it has to run inside a composition.
 * Labels for blocking use the theme's error color.
 */
package app.lorneno

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import theme.AppTheme as ButterflyThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.lorneno.fob.FobRow
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobListScreenContent
import com.elnorel.elnorel.feature.lorneno.fob.ShowFobOptionsMenu
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.BmxUnit
import com.elnorel.elnorel.model.domain.DeviceBrand

/**
 * Holds private preview-style composables plus shared slot lambdas for the Lorneno fob list, block
 * menu and block dialog.
 */
object LornenoFobListComposables {

    /**
     * Renders the list screen with five Lorneno fobs and a sample tenant; every callback is a
     * no-op.
     */
    @Composable
    private fun previewFobList() {
        // Five fobs with distinct ids, all of brand LORNENO, so the list draws several rows of one
        // brand.
        val fobs = listOf(
            BmxFob("1", DeviceBrand.LORNENO, "12345"),
            BmxFob("2", DeviceBrand.LORNENO, "54321"),
            BmxFob("3", DeviceBrand.LORNENO, "11111"),
            BmxFob("4", DeviceBrand.LORNENO, "22222"),
            BmxFob("5", DeviceBrand.LORNENO, "33333")
        )

        // Create a sample tenant
        val sampleTenant = BmxTenant(
            id = "",
            firstName = "Bilbo",
            lastName = "Baggins",
            name = "Bilbo Baggins",
            unit = BmxUnit(id = "101", label = "101"),
            legacyPinCode = null,
            awayMessage = null,
            notificationPreference = null,
            deliveryPassEnabled = true,
            geofenceEnabled = false,
            virtualKeyEnabled = true,
            virtualFobEntryEnabled = false,
            maintenanceRequestsEnabled = false
        )

        // isLoading is false and both fobs and tenant are filled in, so the state describes a
        // finished load that has data.
        LornenoFobListScreenContent(
            onFobItemTapped = { },
            viewState = TenantFobListViewState(
                isLoading = false,
                fobs = fobs,
                tenant = sampleTenant
            )
        )
    }

    /**
     * Draws one row in the unpaired state; every click handler is empty, so tapping the row, its
     * action, more options or block does nothing.
     */
    @Composable
    private fun lornenoFobItem() {
        FobRow(
            name = "12345",
            nameSubtitle = "Lorneno",
            isPaired = false,
            onItemClick = { },
            onActionClick = { },
            onMoreOptionsClick = { },
            blockFobClick = { }
        )
    }

    /**
     * Same arguments as lornenoFobItem except isPaired = true, so the only difference between the
     * two rows is how FobRow draws the paired state.
     */
    @Composable
    private fun pairedFobItem() {
        FobRow(
            name = "12345",
            nameSubtitle = "Lorneno",
            isPaired = true,
            onItemClick = { },
            onActionClick = { },
            onMoreOptionsClick = { },
            blockFobClick = { }
        )
    }

    @Composable
    private fun menuItems() {

        // All three callbacks are empty, so dismissing the menu, cancelling or choosing block has
        // no effect here.
        ShowFobOptionsMenu(
            onDismiss = { },
            onCancelClick = { },
            onBlockFobClick = { }
        )
    }

    /**
     * Neutral label: default text color and body style, in contrast with the block label below.
     */
    val reprogramTextLambda: @Composable () -> Unit = {
        val theme = ButterflyThemeAccessor
        Text(
            text = stringResource(R.string.reprogram),
            color = theme.colors.textColor,
            style = theme.typography.bodyStyle
        )
    }

    /**
     * Uses errorColor instead of the neutral text color of the reprogram label, which marks
     * blocking as the destructive option.
     */
    val blockFobTextLambda: @Composable () -> Unit = {
        val theme = ButterflyThemeAccessor
        Text(
            text = stringResource(R.string.lorneno_fob_block_fob),
            color = theme.colors.errorColor,
            style = theme.typography.bodyStyle
        )
    }

    /**
     * contentDescription gives accessibility services a label for this icon, which has no text of
     * its own.
     */
    val moreOptionsIconLambda: @Composable () -> Unit = {
        val theme = ButterflyThemeAccessor
        Icon(
            imageVector = Icons.Rounded.MoreHoriz,
            contentDescription = stringResource(R.string.more_options),
            tint = theme.colors.icon.tint
        )
    }

    /**
     * Same string as the block menu label, but in titleStyle and normal text color, for a dialog
     * heading.
     */
    val blockFobTitleLambda: @Composable () -> Unit = {
        val theme = ButterflyThemeAccessor
        Text(
            text = stringResource(R.string.lorneno_fob_block_fob),
            color = theme.colors.textColor,
            style = theme.typography.titleStyle
        )
    }

    /**
     * Secondary text color and dialogMessageStyle set the body apart from the title lambda's
     * styling.
     */
    val blockDialogMessageLambda: @Composable () -> Unit = {
        val theme = ButterflyThemeAccessor
        Text(
            text = stringResource(R.string.lorneno_fob_block_dialog_message),
            color = theme.colors.secondaryTextColor,
            style = theme.typography.dialogMessageStyle
        )
    }

    /**
     * Info icon whose description comes from the block-initiated string, tinted like the
     * more-options icon.
     */
    val blockInitiatedIconLambda: @Composable () -> Unit = {
        val theme = ButterflyThemeAccessor
        Icon(
            imageVector = Icons.Rounded.Info,
            contentDescription = stringResource(R.string.lorneno_fob_block_initiated),
            tint = theme.colors.icon.tint
        )
    }

    /**
     * The RowScope receiver matches the content slot of Compose buttons, so this lambda can be
     * passed directly as a button's content.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        val theme = ButterflyThemeAccessor
        Text(
            text = stringResource(R.string.cancel),
            color = theme.colors.textColor,
            style = theme.typography.bodyStyle
        )
    }

    /**
     * errorColor marks the confirming action as destructive, while the cancel label keeps the
     * normal text color.
     */
    val continueToBlockButtonLambda: @Composable RowScope.() -> Unit = {
        val theme = ButterflyThemeAccessor
        Text(
            text = stringResource(R.string.lorneno_fob_continue_to_block),
            color = theme.colors.errorColor,
            style = theme.typography.bodyStyle
        )
    }
}
