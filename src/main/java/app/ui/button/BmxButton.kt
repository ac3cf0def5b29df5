package app.ui.button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.theme.ButterflyThemeAccessor

/**
 * The app's filled button: the theme's primary colours unless the caller passes its own, with an
 * optional drawable before the text. A disabled button takes the disabled pair and ignores taps.
 */
@Composable
fun BmxButton(
    text: String,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconRes: Int? = null,
    colors: ButtonColors = primaryColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    // The names that the account sheets call: isEnabled, and onButtonClicked (or a trailing
    // lambda) for the click.
    isEnabled: Boolean = enabled,
    onButtonClicked: (() -> Unit)? = null,
) {
    Button(
        onClick = onButtonClicked ?: onClick,
        modifier = modifier.height(ButterflyThemeAccessor.dimens.button.minHeight),
        enabled = isEnabled,
        shape = ButterflyThemeAccessor.shapes.button,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        if (iconRes != null) {
            Icon(painter = painterResource(id = iconRes), contentDescription = null, modifier = Modifier.size(ButtonDefaults.IconSize))
            Spacer(modifier = Modifier.width(ButtonDefaults.IconSpacing))
        }
        Text(text = text, style = ButterflyThemeAccessor.typography.button1)
    }
}

@Composable
private fun primaryColors(): ButtonColors = ButtonDefaults.buttonColors(
    backgroundColor = ButterflyThemeAccessor.colors.primary,
    contentColor = ButterflyThemeAccessor.colors.onPrimary,
    disabledBackgroundColor = ButterflyThemeAccessor.colors.disabled,
    disabledContentColor = ButterflyThemeAccessor.colors.onDisabled,
)

/**
 * `BmxButton.Button(...)`, as the sheets and settings screens call the same button: the label
 * comes as text, label or title, enabled as enabled or isEnabled, the padding as contentPadding
 * or padding.
 */
object BmxButton {
    @Composable
    fun Button(
        modifier: Modifier = Modifier,
        text: String = "",
        label: String = text,
        title: String = label,
        enabled: Boolean = true,
        isEnabled: Boolean = enabled,
        colors: ButtonColors = primaryColors(),
        contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
        padding: PaddingValues = contentPadding,
        onClick: () -> Unit,
    ) = BmxButton(text = title, onClick = onClick, modifier = modifier, enabled = isEnabled, colors = colors, contentPadding = padding)
}
