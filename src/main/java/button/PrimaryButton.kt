package button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.button.BmxPrimaryButton
import com.elnorel.elnorel.component.button.PrimaryButtonTheme

/**
 * The screens' main action under the names that they call: [BmxPrimaryButton].
 * [label] and [isEnabled] are the names that some screens give the text and the enabled state.
 */
@Composable
fun PrimaryButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isEnabled: Boolean = enabled,
    label: String = text,
    theme: PrimaryButtonTheme = PrimaryButtonTheme.DEFAULT,
) = BmxPrimaryButton(text = label, onClick = onClick, modifier = modifier, enabled = isEnabled, theme = theme)

/** The screens' second action: [app.ui.button.SecondaryButton]. */
@Composable
fun SecondaryButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String = text,
) = app.ui.button.SecondaryButton(text = label, onClick = onClick, modifier = modifier, enabled = enabled)
