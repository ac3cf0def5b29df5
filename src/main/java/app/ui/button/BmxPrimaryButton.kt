/*
 * Renders a filled Material 3 button with a centred text label, using the app theme's button shape
 * and fixed to the theme's minimum button height. The PrimaryButtonTheme value selects one of two
 * private colour builders. Those builders differ only in their enabled container and content
 * colours and share the same disabled pair.
 */
package app.ui.button

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.elnorel.elnorel.component.button.PrimaryButtonTheme
import app.theme.ButterflyThemeAccessor as AppTheme

@Composable
fun BmxPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    uppercase: Boolean = false,
    theme: PrimaryButtonTheme = PrimaryButtonTheme.DEFAULT,
) {
    val shape = AppTheme.shapes.button
    val themedColors = when (theme) {
        PrimaryButtonTheme.DEFAULT -> primaryButtonColors()
        PrimaryButtonTheme.DANGER -> dangerButtonColors()
    }

    Button(
        onClick = onClick,
        modifier = modifier.height(AppTheme.dimens.button.minHeight),
        enabled = enabled,
        shape = shape,
        colors = themedColors,
    ) {
        // Kotlin's uppercase() is locale-invariant, so "Save" becomes "SAVE" on any device locale.
        val labelText = if (uppercase) text.uppercase() else text
        Text(text = labelText, textAlign = TextAlign.Center)
    }
}

/**
 * Error container with onError text, for destructive actions.
 */
@Composable
private fun dangerButtonColors(): ButtonColors {
    return ButtonDefaults.buttonColors(
        containerColor = AppTheme.colors.error,
        contentColor = AppTheme.colors.onError,
        disabledContainerColor = AppTheme.colors.disabled,
        disabledContentColor = AppTheme.colors.onDisabled,
    )
}

@Composable
private fun primaryButtonColors(): ButtonColors {
    return ButtonDefaults.buttonColors(
        containerColor = AppTheme.colors.primary,
        contentColor = AppTheme.colors.onPrimary,
        disabledContainerColor = AppTheme.colors.disabled,
        disabledContentColor = AppTheme.colors.onDisabled,
    )
}
