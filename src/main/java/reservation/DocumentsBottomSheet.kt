/*
 * Shows a modal sheet listing policy documents by name. DocumentsBottomSheet owns the sheet state
 * and visual frame, with the theme's bottom-sheet shape, surface color and no drag handle. It
 * delegates the body to DocumentsBottomSheetContent, which the preview also renders on its own
 * without a modal. The content draws a top bar whose close button calls onDismiss, then one
 * chevron row per policy. Nothing here hides the sheet on a row tap; that is left to the
 * callbacks.
 */
package reservation

import r8.AmenityChevronItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxPolicyPdf
import theme.AppTheme as ButterflyThemeAccessor
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

/**
 * Bottom sheet listing the given policy documents. Tapping a row hands the
 * document to [onPolicyClick].
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun DocumentsBottomSheet(
    policies: List<BmxPolicyPdf>,
    onPolicyClick: (BmxPolicyPdf) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height, with no half-open
    // resting state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The empty dragHandle lambda replaces the default handle, so the top bar is the first thing
    // drawn; outside taps and back still reach onDismiss through onDismissRequest.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = ButterflyThemeAccessor.getShapes().bottomSheet(),
        containerColor = ButterflyThemeAccessor.getColors().palette().surface(),
        dragHandle = { },
    ) {
        DocumentsBottomSheetContent(policies, onPolicyClick, onDismiss)
    }
}

@Composable
fun DocumentsBottomSheetContent(
    policies: List<BmxPolicyPdf>,
    onPolicyClick: (BmxPolicyPdf) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(bottom = ButterflyThemeAccessor.getDimens().spacing().xl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // No state is given to the top bar; only its close action is wired, to the same onDismiss
        // the modal uses.
        BmxTopBarWithBackAndClose(
            state = null,
            title = stringResource(R.string.documents),
            onCloseClick = onDismiss,
        )
        // Rows follow list order, and an empty list leaves only the title bar. Each click lambda
        // captures its own policy, so a tap reports that row's document.
        policies.forEach { policy ->
            AmenityChevronItem(
                text = policy.name,
                onClick = { onPolicyClick(policy) },
                color = ButterflyThemeAccessor.getColors().primary,
            )
        }
    }
}

/**
 * Renders the content with two sample documents and no-op callbacks under plain MaterialTheme and
 * Surface.
 */
@Preview
@Composable
private fun DocumentsBottomSheetContentPreview() {
    MaterialTheme {
        Surface {
            DocumentsBottomSheetContent(
                policies = listOf(
                    BmxPolicyPdf("House Rules", "https://example.com/rules.pdf"),
                    BmxPolicyPdf("Cancellation Policy", "https://example.com/cancel.pdf"),
                ),
                onPolicyClick = { },
                onDismiss = { },
            )
        }
    }
}
