/*
 * Wraps the shared bottomSheet helper with the discard strings: the single "exit" button calls
 * onDiscard, while dismissing the sheet in any other way calls onCancel, so leaving the flow is
 * always an explicit choice.
 */
package reservation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import bottomsheet.bottomSheet
import com.elnorel.elnorel.R

/**
 * Sheet asking whether to discard the amenity reservation in progress.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun DiscardReservationSheet(
    onDiscard: () -> Unit,
    onCancel: () -> Unit,
) {
    bottomSheet(
        title = stringResource(R.string.discard_reserve_amenity_dialog_title),
        description = stringResource(R.string.discard_reserve_amenity_dialog_description),
        primaryLabel = stringResource(R.string.exit),
        onPrimaryClick = onDiscard,
        onDismissRequest = onCancel,
    )
}
