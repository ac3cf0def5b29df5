package app.component

import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.ButterflyThemeAccessor
import androidx.compose.material3.Checkbox as MaterialCheckbox

/**
 * A checkbox in the theme's colours: the default style or the error style.
 * (Checkbox.java and CheckboxStyle.java are this file compiled to Java; javac cannot build them.)
 */
@Composable
fun Checkbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: CheckboxStyle = CheckboxStyle.DefaultCheckboxStyle,
) {
    MaterialCheckbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = colors.colors,
    )
}

/**
 * A style resolves its checkbox colours from the theme during composition.
 */
sealed interface CheckboxStyle {
    val colors: CheckboxColors @Composable get

    // The checked box takes the primary colour and the checkmark onPrimary; both disabled states
    // share the disabled colour.
    data object DefaultCheckboxStyle : CheckboxStyle {
        override val colors: CheckboxColors
            @Composable get() = ButterflyThemeAccessor.colors.let {
                CheckboxDefaults.colors(it.primary, it.outline, it.onPrimary, it.disabled, it.disabled)
            }
    }

    // Same as the default style, with error and onError in place of primary and onPrimary.
    data object ErrorCheckboxStyle : CheckboxStyle {
        override val colors: CheckboxColors
            @Composable get() = ButterflyThemeAccessor.colors.let {
                CheckboxDefaults.colors(it.error, it.outline, it.onError, it.disabled, it.disabled)
            }
    }
}
