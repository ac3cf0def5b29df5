package textfield

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.ButterflyThemeAccessor

/**
 * The forms' single-line outlined field (the older look, before the kit's AppTextField): a label
 * above, a placeholder while empty, and the error colour while [isError].
 */
@Composable
fun TextFieldLegacy(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        isError = isError,
        singleLine = true,
        textStyle = ButterflyThemeAccessor.typography.body,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
    )
}
