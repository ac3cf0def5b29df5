/*
 * Holds the schedule screen's fixed pieces of UI as lambda values on an object. Each private
 * composable draws one themed element, and the public val next to it wraps that composable in a
 * lambda. Because the lambdas live in object fields, callers get the same instance every time they
 * read them. Two of the lambdas take a RowScope receiver so they fit slots that expect row
 * content. Colors, typography and spacing are read from ButterflyThemeAccessor when each lambda is
 * composed, not when it is created.
 */
package app.thermostat.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

/**
 * Singleton composable lambdas used by ThermostatScheduleScreen.
 */
object ThermostatScheduleScreenSingletons {

    /**
     * Remove text lambda for swipe-to-delete.
     */
    @Suppress("FunctionName")
    @Composable
    private fun removeTextContent() {
        // Uses the error color, the same color as the swipe background, so the label and the swipe
        // area look linked.
        Text(
            text = stringResource(id = R.string.remove),
            color = ButterflyThemeAccessor.colors.error,
            style = ButterflyThemeAccessor.typography.label
        )
    }
    val removeTextLambda: @Composable () -> Unit = @Composable { removeTextContent() }

    /**
     * Confirmation message lambda for the schedule confirmation dialog.
     */
    @Suppress("FunctionName")
    @Composable
    private fun confirmationMessageContent() {
        // Uses textSecondary and body style, while the title below uses textPrimary and title
        // style.
        Text(
            text = stringResource(id = R.string.thermostat_schedule_confirmation_message),
            color = ButterflyThemeAccessor.colors.textSecondary,
            style = ButterflyThemeAccessor.typography.body
        )
    }
    val confirmationMessageLambda: @Composable () -> Unit = @Composable { confirmationMessageContent() }

    /**
     * Cancel button lambda for the schedule confirmation dialog.
     */
    @Suppress("FunctionName")
    @Composable
    private fun RowScope.cancelButtonContent() {
        // Uses the same color and textButton style as the update button, so both dialog buttons
        // look alike.
        Text(
            text = stringResource(id = R.string.cancel),
            color = ButterflyThemeAccessor.colors.primary,
            style = ButterflyThemeAccessor.typography.textButton
        )
    }
    /**
     * The RowScope receiver is not used inside the lambda, but it gives the lambda the type that
     * row content slots require.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = @Composable { cancelButtonContent() }

    /**
     * Confirmation title lambda for the schedule confirmation dialog.
     */
    @Suppress("FunctionName")
    @Composable
    private fun confirmationTitleContent() {
        Text(
            text = stringResource(id = R.string.thermostat_schedule_confirmation_title),
            color = ButterflyThemeAccessor.colors.textPrimary,
            style = ButterflyThemeAccessor.typography.title
        )
    }
    val confirmationTitleLambda: @Composable () -> Unit = @Composable { confirmationTitleContent() }

    /**
     * Background content for SwipeToDismiss: a delete icon at the end.
     */
    @Suppress("FunctionName")
    @Composable
    private fun RowScope.swipeToDismissContent() {
        // Reads the theme once into locals for use in the modifier chain.
        val colors = ButterflyThemeAccessor.colors
        val dimens = ButterflyThemeAccessor.dimens
        // Background is applied before padding, so the error color fills the whole box, padding
        // included. fillMaxSize with CenterEnd places the icon at the end edge, inset by medium
        // spacing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.error)
                .padding(
                    horizontal = dimens.spacing.medium
                ),
            contentAlignment = Alignment.CenterEnd
        ) {
            // onError tint keeps the icon readable on the error background. The description reuses
            // the remove string.
            Icon(
                imageVector = Icons.Rounded.Delete,
                contentDescription = stringResource(id = R.string.remove),
                tint = ButterflyThemeAccessor.colors.onError
            )
        }
    }
    val swipeToDismissLambda: @Composable RowScope.() -> Unit = @Composable { swipeToDismissContent() }

    /**
     * Update button lambda for the schedule confirmation dialog.
     */
    @Suppress("FunctionName")
    @Composable
    private fun RowScope.updateButtonContent() {
        Text(
            text = stringResource(id = R.string.update),
            color = ButterflyThemeAccessor.colors.primary,
            style = ButterflyThemeAccessor.typography.textButton
        )
    }
    val updateButtonLambda: @Composable RowScope.() -> Unit = @Composable { updateButtonContent() }

}
