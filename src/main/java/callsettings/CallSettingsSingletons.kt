/*
 * Holds ready-made composable lambdas as fields of one object, so every caller gets the same
 * lambda instance instead of building a new one at each call site. The public fields supply the
 * Cancel and OK button labels and the title and disclaimer of the do-not-disturb dialog. The
 * private fields build two sample dialogs through customAlertDialog from smaller label, text and
 * button lambdas. Every click handler here is a function that returns Unit, passed by reference.
 */
package callsettings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import theme.AppThemeAccessor

object CallSettingsSingletons {
    /**
     * The RowScope receiver lets this be passed straight in as a Button's content slot, which runs
     * inside a row; okText uses the same type for the same reason.
     */
    val cancelText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Cancel")
    }

    val okText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "OK")
    }

    /**
     * The text comes from a string resource, so this only runs inside a composition; the color
     * comes from the app theme accessor and the type style from MaterialTheme.
     */
    val dndDialogTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.account_preferences_dnd_dialog_title),
            modifier = Modifier.padding(8.dp),
            color = AppThemeAccessor.colors.headingColors().dialogTitleColor(),
            style = MaterialTheme.typography.h6,
        )
    }

    /**
     * Uses the body text color rather than the heading color used by the title, with the smaller
     * body2 style.
     */
    val dndDialogDisclaimer: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.account_preferences_dnd_dialog_disclaimer),
            modifier = Modifier.padding(8.dp),
            color = AppThemeAccessor.colors.bodyColors().dialogTextColor(),
            style = MaterialTheme.typography.body2,
        )
    }

    private val customDialogText: @Composable () -> Unit = @Composable {
        Text(text = "This is a custom alert dialog.")
    }

    private fun doNothing() = Unit

    private fun onConfirmClick() = Unit

    private val confirmText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Confirm")
    }

    /**
     * The label is read when the button composes, not when the object is set up.
     */
    private val confirmButton: @Composable () -> Unit = @Composable {
        Button(
            onClick = ::onConfirmClick,
            content = confirmText,
        )
    }

    private fun onDismissClick() = Unit

    private val dismissText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Dismiss")
    }

    private val dismissButton: @Composable () -> Unit = @Composable {
        Button(
            onClick = ::onDismissClick,
            content = dismissText,
        )
    }

    private fun onDialogDismiss() = Unit

    private val titleText: @Composable () -> Unit = @Composable {
        Text(text = "Title")
    }

    // Sample dialog with both a confirm and a dismiss button
    private val customDialog: @Composable () -> Unit = @Composable {
        // Supplies both button slots, unlike oneButtonDialog, and binds dismissal to a handler
        // that returns Unit.
        customAlertDialog(
            onDismiss = ::onDialogDismiss,
            dialogTitle = titleText,
            dialogText = customDialogText,
            confirmButton = confirmButton,
            dismissButton = dismissButton,
        )
    }

    private fun onSingleClick() = Unit

    private val dismissOnlyText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Dismiss")
    }

    /**
     * Follows the same pattern as confirmButton: a no-op handler and a RowScope label.
     */
    private val singleButton: @Composable () -> Unit = @Composable {
        Button(
            onClick = ::onSingleClick,
            content = dismissOnlyText,
        )
    }

    private val oneButtonText: @Composable () -> Unit = @Composable {
        Text(text = "This is a custom alert dialog with only one button.")
    }

    private val dialogTitleText: @Composable () -> Unit = @Composable {
        Text(text = "Title")
    }

    // Sample dialog that leaves the confirm button at its default
    private val oneButtonDialog: @Composable () -> Unit = @Composable {
        customAlertDialog(
            onDismiss = ::doNothing,
            dialogTitle = dialogTitleText,
            dialogText = oneButtonText,
            dismissButton = singleButton,
        )
    }
}
