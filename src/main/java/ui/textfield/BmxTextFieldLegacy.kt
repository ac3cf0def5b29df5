package ui.textfield

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import com.elnorel.elnorel.ui.compose.components.textfield.BmxTextField

/**
 * The account sheets' underlined text field (label above, placeholder while empty, divider
 * below): the design system's BmxTextField under the names that those sheets call.
 */
object BmxTextFieldLegacy {

    /** The name sheet passes text/onTextChanged, the phone sheet value/onValueChange. */
    @Composable
    operator fun invoke(
        modifier: Modifier = Modifier,
        value: String = "",
        onValueChange: (String) -> Unit = {},
        label: String = "",
        placeholder: String = "",
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        keyboardActions: KeyboardActions = KeyboardActions.Default,
        text: String = value,
        onTextChanged: (String) -> Unit = onValueChange,
    ) = BmxTextField(
        modifier = modifier,
        value = text,
        onValueChange = onTextChanged,
        label = label,
        placeholder = placeholder,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
    )

    /**
     * The password sheet's field. isEnabled is the field's error flag: the sheet hands its
     * isError through it (the current password field's), and the field shows the error divider.
     */
    @Composable
    fun LegacyTextField(
        modifier: Modifier = Modifier,
        value: String,
        onValueChange: (String) -> Unit,
        textLabel: String = "",
        textPlaceholderRes: String = "",
        visualTransformation: VisualTransformation = VisualTransformation.None,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        keyboardActions: KeyboardActions = KeyboardActions.Default,
        isEnabled: Boolean = false,
        trailingIcon: @Composable (() -> Unit)? = null,
    ) = BmxTextField(
        modifier = modifier,
        value = value,
        onValueChange = onValueChange,
        label = textLabel,
        placeholder = textPlaceholderRes,
        isError = isEnabled,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        trailingIcon = trailingIcon,
    )
}

/**
 * The PIN fields' underlined field: topContent right under its divider (the status and the
 * description), bottomContent below that; contentDescription names the field for accessibility.
 */
@Composable
fun LegacyTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    contentDescription: String? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    topContent: @Composable (() -> Unit)? = null,
    bottomContent: @Composable (() -> Unit)? = null,
) = Column {
    BmxTextField(
        modifier = if (contentDescription == null) modifier else modifier.semantics { this.contentDescription = contentDescription },
        value = value,
        onValueChange = onValueChange,
        label = label,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        supportingText = topContent,
    )
    bottomContent?.invoke()
}
