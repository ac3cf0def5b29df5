package textfield

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.textfield.AppTextField

/**
 * The form field under the name and parameters that the fob screens call:
 * [AppTextField] (its text, a placeholder while empty, each edit handed to onTextChanged; a
 * disabled field shows its text without taking edits).
 */
@Composable
fun FormTextField(
    text: String,
    onTextChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isEnabled: Boolean = true,
) = AppTextField(
    modifier = modifier,
    value = text,
    onValueChange = onTextChanged,
    placeholder = placeholder,
    enabled = isEnabled,
    keyboardOptions = keyboardOptions,
)
