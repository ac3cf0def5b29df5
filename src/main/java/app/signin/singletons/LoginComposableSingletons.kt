/*
 * Holds the title, message and dismiss-label composables for the wrong-time texts as lambdas
 * stored once in an object. Callers pass the same instances each time instead of creating new
 * lambdas. The title and message read their text from string resources and differ only in color
 * and typography.
 */
package app.signin.singletons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

object LoginComposableSingletons {
    val wrongTimeTitleLambda: @Composable () -> Unit = { wrongTimeTitle() }

    val wrongTimeMessageLambda: @Composable () -> Unit = { wrongTimeMessage() }

    /**
     * The RowScope receiver lets this lambda fill button slots that give their content a RowScope.
     */
    val dismissButtonLambda: @Composable (RowScope.() -> Unit) = { dismissButton() }

    // dismiss button
    @Composable
    private fun RowScope.dismissButton() {
        // Unlike the title and message, this label is a fixed literal and is not taken from string
        // resources.
        Text(text = "Dismiss")
    }

    // message text
    @Composable
    private fun wrongTimeMessage() {
        // Uses secondary text color and body2 so the message reads as less prominent than the
        // title.
        Text(
            text = stringResource(R.string.wrong_time_error_message),
            modifier = Modifier.padding(8.dp),
            color = ButterflyThemeAccessor.colors.text.secondary,
            style = MaterialTheme.typography.body2,
        )
    }

    // title text
    @Composable
    private fun wrongTimeTitle() {
        Text(
            text = stringResource(R.string.wrong_time_title),
            modifier = Modifier.padding(8.dp),
            color = ButterflyThemeAccessor.colors.text.primary,
            style = MaterialTheme.typography.h6,
        )
    }
}
