package textfield

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

/**
 * A one-line form field: its text, a placeholder while empty, and each edit handed to
 * onTextChanged; a disabled field shows its text without taking edits.
 */
@Composable
fun FormTextField(
    text: String,
    onTextChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isEnabled: Boolean = true,
) {
    OutlinedTextField(
        value = text,
        onValueChange = onTextChanged,
        modifier = modifier,
        enabled = isEnabled,
        singleLine = true,
        textStyle = AppTheme.typography.bodyLarge,
        placeholder = { Text(text = placeholder) },
        keyboardOptions = keyboardOptions,
    )
}
