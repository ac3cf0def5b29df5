/*
 * Shows a modal consent prompt whose accept and decline buttons pass each tap straight to the
 * caller's lambdas, and showConsentDialog offers the same prompt with the answers named opt-in and
 * opt-out. The dialog cannot be closed by the back button, by tapping outside, or through its
 * dismiss request, so the only way out is a button. The caller has to stop composing it from
 * inside those callbacks.
 */
package app.consent

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxTextOnlyButton
import com.elnorel.elnorel.R

@Composable
fun ConsentDialog(
    onDecline: () -> Unit,
    onAccept: () -> Unit,
) {
    val colors = ButterflyThemeAccessor.colors
    // Both flags are false so that the user must answer with a button rather than by backing out.
    val properties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false
    )
    // The empty handler means any dismiss request the platform still sends is ignored, and the
    // dialog stays on screen.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            BmxTextOnlyButton(
                text = stringResource(id = R.string.accept),
                onClick = onAccept
            )
        },
        dismissButton = {
            BmxTextOnlyButton(
                text = stringResource(id = R.string.decline),
                onClick = {
                    onDecline()
                }
            )
        },
        title = {
            Text(
                text = stringResource(id = R.string.consent_api_dialog_title),
                style = ButterflyThemeAccessor.typography.titleMedium,
            )
        },
        text = {
            Text(
                text = stringResource(id = R.string.consent_api_dialog_desc),
                style = ButterflyThemeAccessor.typography.bodyMedium,
            )
        },
        containerColor = colors.surface,
        titleContentColor = colors.text.primary,
        textContentColor = colors.text.secondary,
        properties = properties
    )
}

/** The consent prompt, for callers that name its answers opt-out and opt-in. */
@Composable
fun showConsentDialog(onOptOut: () -> Unit, onOptIn: () -> Unit) = ConsentDialog(onDecline = onOptOut, onAccept = onOptIn)
