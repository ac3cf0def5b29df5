/*
 * Wraps AppTextFieldClearable as a search input with a rounded search icon in front, passing the
 * modifier, query, change callback, placeholder and enabled flag through unchanged.
 */
package ui.textfield

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BmxSearchField(
    modifier: Modifier = Modifier,
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String? = null,
    enabled: Boolean = true,
) {
    AppTextFieldClearable(
        modifier = modifier,
        value = query,
        onValueChange = onQueryChange,
        placeholder = placeholder,
        leadingIcon = Icons.Rounded.Search,
        enabled = enabled,
    )
}
