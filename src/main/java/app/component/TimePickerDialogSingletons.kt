/*
 * Holds ready-made composable lambdas for a time picker dialog's OK and Cancel buttons and for a
 * sample dialog, so each is built once when the object loads and then shared. The button lambdas
 * take a RowScope receiver and forward to private composables that show the localized ok and
 * cancel strings.
 */
package app.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor as AppTheme
import com.elnorel.elnorel.R

internal object TimePickerDialogSingletons {

    val okButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        OkButtonContent()
    }

    val cancelButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        CancelButtonContent()
    }

    @Composable
    private fun RowScope.OkButtonContent() {
        val colors = AppTheme.colors
        // The OK label takes the theme's onPrimary colour, while the Cancel label keeps the
        // default colour of Text.
        val okTextColor = colors.onPrimary

        Text(
            text = stringResource(R.string.ok),
            color = okTextColor
        )
    }

    @Composable
    private fun RowScope.CancelButtonContent() {
        Text(stringResource(R.string.cancel))
    }

    // Shows the dialog at 10:30 with callbacks that do nothing
    val dialogLambda: @Composable () -> Unit = {
        showTimePicker(
            initialHour = 10,
            initialMinute = 30,
            onTimeSelected = { _, _ -> },
            onDismiss = {}
        )
    }
}
