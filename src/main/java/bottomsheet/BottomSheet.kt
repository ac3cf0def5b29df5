package bottomsheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable

/**
 * A modal sheet with a title, an optional description and up to two actions: the
 * [ConfigurableBottomSheet] under the name and parameter names that the reservation sheets use.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun bottomSheet(
    title: String,
    onDismissRequest: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(),
    description: String? = null,
    primaryLabel: String? = null,
    onPrimaryClick: (() -> Unit)? = null,
    secondaryLabel: String? = null,
    onSecondaryClick: (() -> Unit)? = null,
) = ConfigurableBottomSheet(
    state = sheetState,
    title = title,
    message = description,
    primaryLabel = primaryLabel,
    secondaryLabel = secondaryLabel,
    onPrimary = onPrimaryClick,
    onSecondary = onSecondaryClick,
    onDismiss = onDismissRequest,
)
