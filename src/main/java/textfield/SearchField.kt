package textfield

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.textfield.BmxSearchField

/**
 * The search field under the name and parameters that the fob screens call:
 * [BmxSearchField] (the query, the hint while it is empty, each edit handed to onValueChange).
 */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
) = BmxSearchField(modifier = modifier, query = value, onQueryChange = onValueChange, placeholder = hint)
