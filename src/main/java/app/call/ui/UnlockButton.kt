/*
 * Draws a themed button whose label defaults to a tap-to-unlock string and whose click does
 * nothing unless the caller passes onClick. UnlockButton sets the button's shape, height and
 * enabled/disabled colours from the theme, and ButtonLabel draws the text inside it.
 */
package app.call.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor
import app.theme.swatch75
import com.elnorel.elnorel.R

@Composable
fun UnlockButton(
    modifier: Modifier = Modifier,
    text: String = stringResource(R.string.incoming_call_tap_to_unlock),
    enabled: Boolean = true,
    onClick: () -> Unit = { onUnlock() }
) {
    val theme = ButterflyThemeAccessor.instance

    Button(
        onClick = onClick,
        modifier = modifier.height(theme.dimens.incomingCall.unlockButtonHeight),
        enabled = enabled,
        shape = theme.shapes.button,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = theme.colors.incomingCall.buttonBackground,
            contentColor = theme.colors.incomingCall.buttonText,
            disabledBackgroundColor = theme.colors.incomingCall.buttonBackgroundDisabled,
            disabledContentColor = theme.colors.incomingCall.buttonText
        ),
        content = { ButtonLabel(enabled, text, this) }
    )
}

// Default click action: does nothing.
private fun onUnlock() {
}

@Composable
private fun ButtonLabel(
    enabled: Boolean,
    text: String,
    rowScope: RowScope
) {
    val theme = ButterflyThemeAccessor.instance
    val typography = theme.typography.labelLarge
    // The label sets its own colour, so when disabled it shows swatch75 instead of the
    // disabledContentColor given to the button.
    val textColor = if (enabled) theme.colors.incomingCall.buttonText else swatch75

    Text(
        text = text,
        color = textColor,
        style = typography
    )
}
