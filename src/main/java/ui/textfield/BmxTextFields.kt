/*
 * Builds themed single-line outlined text fields for Compose on top of Material 3's
 * OutlinedTextField. AppTextField and AppTextFieldClearable turn their optional strings and
 * ImageVectors into composable slot lambdas. They then hand everything to customField, which owns
 * the focus-tracking interaction source and applies the typography and colors read from
 * AppThemeAccessor. The field is controlled: it shows the value it is given and reports edits,
 * clearing included, only through onValueChange. The caller must store the new text and pass it
 * back for anything to change.
 */
package ui.textfield

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import app.theme.AppThemeAccessor

@Composable
private fun supportingText(text: String) {
    // Caption style keeps the helper or error text under the field smaller than the input text,
    // which uses body.
    Text(
        text = text,
        style = AppThemeAccessor.instance.typography.caption,
    )
}

@Composable
private fun placeholderText(text: String) {
    Text(
        text = text,
        style = AppThemeAccessor.instance.typography.body,
    )
}

/**
 * Takes its style from the caller so customField can switch between caption and body as focus and
 * content change.
 */
@Composable
private fun labelText(text: String, style: TextStyle) {
    Text(
        text = text,
        style = style,
    )
}

/**
 * Maps theme colors onto each field state: primary for text and borders, secondary for
 * placeholders, supporting text and most icons, and disabled for the disabled state. Error is used
 * for the error border, cursor, label, supporting text and trailing icon. In error state the
 * leading icon stays secondary while the trailing icon turns to the error color.
 */
@Composable
private fun themeColors() =
    OutlinedTextFieldDefaults.colors(
        focusedTextColor = AppThemeAccessor.instance.colors.primary,
        unfocusedTextColor = AppThemeAccessor.instance.colors.primary,
        disabledTextColor = AppThemeAccessor.instance.colors.disabled,
        errorTextColor = AppThemeAccessor.instance.colors.primary,
        errorCursorColor = AppThemeAccessor.instance.colors.error,
        focusedBorderColor = AppThemeAccessor.instance.colors.primary,
        unfocusedBorderColor = AppThemeAccessor.instance.colors.primary,
        disabledBorderColor = AppThemeAccessor.instance.colors.disabled,
        errorBorderColor = AppThemeAccessor.instance.colors.error,
        focusedPlaceholderColor = AppThemeAccessor.instance.colors.secondary,
        unfocusedPlaceholderColor = AppThemeAccessor.instance.colors.secondary,
        disabledPlaceholderColor = AppThemeAccessor.instance.colors.disabled,
        errorPlaceholderColor = AppThemeAccessor.instance.colors.secondary,
        focusedLabelColor = AppThemeAccessor.instance.colors.primary,
        unfocusedLabelColor = AppThemeAccessor.instance.colors.secondary,
        disabledLabelColor = AppThemeAccessor.instance.colors.disabled,
        errorLabelColor = AppThemeAccessor.instance.colors.error,
        focusedSupportingTextColor = AppThemeAccessor.instance.colors.secondary,
        unfocusedSupportingTextColor = AppThemeAccessor.instance.colors.secondary,
        disabledSupportingTextColor = AppThemeAccessor.instance.colors.disabled,
        errorSupportingTextColor = AppThemeAccessor.instance.colors.error,
        focusedLeadingIconColor = AppThemeAccessor.instance.colors.secondary,
        focusedTrailingIconColor = AppThemeAccessor.instance.colors.secondary,
        unfocusedLeadingIconColor = AppThemeAccessor.instance.colors.secondary,
        unfocusedTrailingIconColor = AppThemeAccessor.instance.colors.secondary,
        disabledLeadingIconColor = AppThemeAccessor.instance.colors.disabled,
        disabledTrailingIconColor = AppThemeAccessor.instance.colors.disabled,
        errorLeadingIconColor = AppThemeAccessor.instance.colors.secondary,
        errorTrailingIconColor = AppThemeAccessor.instance.colors.error,
    )

/**
 * Wraps the optional leading and trailing vectors in composable lambdas; a null vector stays null,
 * so the field gets no icon content on that side.
 */
@Composable
fun AppTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    supportingText: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    isError: Boolean = false,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    customField(
        modifier = modifier,
        value = value,
        onValueChange = onValueChange,
        label = label,
        placeholder = placeholder,
        supportingText = supportingText,
        leadingIcon = leadingIcon?.let { { leadingIcon(it) } },
        trailingIcon = trailingIcon?.let { { trailingIcon(it) } },
        isError = isError,
        enabled = enabled,
        keyboardOptions = keyboardOptions,
    )
}

@Composable
private fun leadingIcon(vector: ImageVector) {
    // A null content description marks the icon as decorative for accessibility services.
    Icon(
        imageVector = vector,
        contentDescription = null,
    )
}

@Composable
private fun trailingIcon(vector: ImageVector) {
    Icon(
        imageVector = vector,
        contentDescription = null,
    )
}

/**
 * Works like AppTextField, except the trailing slot is always taken by the clear button, so no
 * trailing icon can be supplied.
 */
@Composable
fun AppTextFieldClearable(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    supportingText: String? = null,
    leadingIcon: ImageVector? = null,
    isError: Boolean = false,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    customField(
        modifier = modifier,
        value = value,
        onValueChange = onValueChange,
        label = label,
        placeholder = placeholder,
        supportingText = supportingText,
        leadingIcon = leadingIcon?.let { { clearIcon(it) } },
        trailingIcon = { clearButton(value, onValueChange) },
        isError = isError,
        enabled = enabled,
        keyboardOptions = keyboardOptions,
    )
}

@Composable
private fun clearIcon(vector: ImageVector) {
    Icon(
        imageVector = vector,
        contentDescription = null,
    )
}

@Composable
private fun clearButton(text: String, onValueChange: (String) -> Unit) {
    // Example: value "abc" shows the button; after a click the caller stores "", and the next
    // recomposition removes it.
    if (text.isNotEmpty()) {
        IconButton(
            onClick = { clearText(onValueChange) },
            content = { Icon(imageVector = Icons.Default.Close, contentDescription = null) },
        )
    }
}

/**
 * Clearing goes through the same callback as typing, so the caller's state remains the only source
 * of the field's text.
 */
private fun clearText(onValueChange: (String) -> Unit) {
    onValueChange("")
}


@Composable
private fun customField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    supportingText: String? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // Remembered so the same source survives recompositions; passing it to OutlinedTextField below
    // is what feeds focus events into isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    // Recomposes this function whenever the field gains or loses focus, which updates labelStyle.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // The label uses the smaller style once the field is focused or filled.
    val labelStyle =
        when {
            // Example: focused and empty gives caption; unfocused with "abc" also gives caption;
            // unfocused and empty falls through to body.
            isFocused -> AppThemeAccessor.instance.typography.caption
            value.isNotEmpty() -> AppThemeAccessor.instance.typography.caption
            else -> AppThemeAccessor.instance.typography.body
        }

    return OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = false,
        textStyle = AppThemeAccessor.instance.typography.body,
        label = label?.let { { labelText(it, labelStyle) } },
        placeholder = placeholder?.let { { placeholderText(it) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        prefix = null,
        suffix = null,
        supportingText = supportingText?.let { { supportingText(it) } },
        isError = isError,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        minLines = 1,
        interactionSource = interactionSource,
        colors = themeColors(),
    )
}
