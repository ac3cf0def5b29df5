/*
 * Renders a Material 3 text button with no filled container. Its label uses the theme's button1
 * typography and is tinted by TextOnlyButtonTheme, with primary for DEFAULT and error for DANGER.
 * Disabled text uses onDisabled whatever the theme.
 */
package app.ui.button

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elnorel.elnorel.component.button.TextOnlyButtonTheme
import app.theme.ButterflyThemeAccessor as AppTheme

@Composable
fun BmxTextOnlyButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    theme: TextOnlyButtonTheme = TextOnlyButtonTheme.DEFAULT,
) {
    // Unlike BmxPrimaryButton, no height or shape is applied here, so sizing comes from TextButton
    // defaults and the caller's modifier.
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = textOnlyButtonColors(theme),
    ) {
        Text(
            text = text,
            style = AppTheme.typography.button1,
        )
    }
}

@Composable
private fun textOnlyButtonColors(theme: TextOnlyButtonTheme): ButtonColors {
    val mainColor = when (theme) {
        TextOnlyButtonTheme.DEFAULT -> AppTheme.colors.primary
        TextOnlyButtonTheme.DANGER -> AppTheme.colors.error
    }
    // textButtonColors keeps TextButton's transparent container, and only the text colours are
    // replaced.
    return ButtonDefaults.textButtonColors(
        contentColor = mainColor,
        disabledContentColor = AppTheme.colors.onDisabled,
    )
}
