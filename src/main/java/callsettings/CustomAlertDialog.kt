package callsettings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.ButterflyThemeAccessor

@Composable
fun CustomAlertDialog(
    onDismissRequest: () -> Unit,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    confirmButton: (@Composable () -> Unit)? = null,
    dismissButton: (@Composable () -> Unit)? = null,
    shape: Shape = RoundedCornerShape(12.dp),
) {
    // A tap outside never closes the dialog, so turning DND on needs an explicit choice; back
    // press still goes through onDismissRequest.
    Dialog(
        onDismissRequest,
        DialogProperties(dismissOnClickOutside = false)
    ) {

        Surface(
            shape = shape, color = ButterflyThemeAccessor.colors.surface
        ) {
            Column(Modifier.padding(16.dp)) {
                title?.invoke()
                // Both spacers are always added, so a dialog with no title or text still keeps
                // this padding.
                Spacer(modifier = Modifier.height(8.dp))
                text?.let { it() }
                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    dismissButton?.invoke()
                    // The gap appears only when both buttons exist, so a single button sits flush
                    // at the end of the row.
                    if (dismissButton != null && confirmButton != null) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    confirmButton?.invoke()
                }

            }
        }
    }
}

/** The same dialog under the names that CallSettingsSingletons' sample dialogs call it by. */
@Composable
fun customAlertDialog(
    onDismiss: () -> Unit,
    dialogTitle: (@Composable () -> Unit)? = null,
    dialogText: (@Composable () -> Unit)? = null,
    confirmButton: (@Composable () -> Unit)? = null,
    dismissButton: (@Composable () -> Unit)? = null,
) = CustomAlertDialog(onDismiss, dialogTitle, dialogText, confirmButton, dismissButton)
