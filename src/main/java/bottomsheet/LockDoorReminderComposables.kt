/*
 * Supplies composable slot content for a lock-door reminder bottom sheet: a blank slot, a close
 * icon and a row-scoped don't-remind label. Each is held in a val, so callers pass the same lambda
 * instance every time. The content pieces read their colours from AppThemeAccessor when they
 * compose.
 */
package bottomsheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.theme.AppThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.LockDoorView

object LockDoorReminderComposables {

    val emptyContentLambda: @Composable () -> Unit = {
        emptyContent()
    }

    val closeIconLambda: @Composable () -> Unit = {
        closeIconContent()
    }

    /**
     * The RowScope receiver lets this lambda fill Row-based slots, such as a Material button's
     * content, which receives a RowScope.
     */
    val dontRemindButtonLambda: @Composable RowScope.() -> Unit = {
        dontRemindText()
    }

    private val dismissCallbacksLambda: @Composable () -> Unit = {
        reminderContent()
    }

    @Composable
    private fun emptyContent() {
    }

    @Composable
    private fun closeIconContent() {
        // A null contentDescription makes accessibility services treat the icon as decorative, so
        // any spoken label must come from the surrounding control.
        Icon(
            painter = painterResource(R.drawable.ic_close_x_bmx),
            contentDescription = null,
            tint = AppThemeAccessor.instance.colors.icon.primary
        )
    }

    @Composable
    private fun RowScope.dontRemindText() {
        Text(
            text = stringResource(R.string.bluetooth_bottom_sheet_lock_door_dont_remind),
            color = AppThemeAccessor.instance.colors.onPrimary
        )
    }

    @Composable
    private fun reminderContent() {
        // Each LockDoorView action is routed to one of the private handlers below.
        LockDoorView(
            onClose = { onLaterClick() },
            onConfirm = { onRemindClick() },
            onDontRemind = { onDontRemindClick() }
        )
    }

    private fun onLaterClick() {
    }

    private fun onRemindClick() {

    }

    private fun onDontRemindClick() {

    }
}
