/*
 * Gives a button in the error palette by passing BmxButton Material 2 button colors: error with
 * onError when enabled, and the shared disabled pair otherwise.
 */
package app.ui.button

import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.ButterflyThemeAccessor

@Composable
fun BmxRedButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    iconRes: Int? = null,
    onClick: () -> Unit
) {
    BmxButton(
        text = text,
        modifier = modifier,
        onClick = onClick,
        enabled = enabled,
        iconRes = iconRes,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = ButterflyThemeAccessor.colors.error,
            contentColor = ButterflyThemeAccessor.colors.onError,
            disabledBackgroundColor = ButterflyThemeAccessor.colors.disabled,
            disabledContentColor = ButterflyThemeAccessor.colors.onDisabled
        )
    )
}
