/*
 * Picks one of three configurations of the shared bottomSheet from two flags. isSuccess is checked
 * first, so isReviewRequest only matters once the reservation succeeded. All three branches share
 * one sheet state. Its confirmValueChange is false only for a move to Hidden while isSuccess is
 * true. For example, with isSuccess = true a hide request yields false and is refused; with
 * isSuccess = false every change yields true. The failure branch routes dismissal to onDismiss,
 * and the two success branches route it to onClose.
 */
package reservation

import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import bottomsheet.bottomSheet
import com.elnorel.elnorel.R

/**
 * Result sheet shown after a reservation is placed.
 *
 * - Failure: error title + option to select a different time.
 * - Success (review required): "requested" title, the given or default message, home/details CTAs.
 * - Success (reserved): title with the space name, details/home CTAs.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun ReservationConfirmationBottomSheet(
    isSuccess: Boolean,
    isReviewRequest: Boolean,
    spaceName: String?,
    requestMessage: String?,
    onNavigateToHome: () -> Unit,
    onNavigateToDetails: () -> Unit,
    onSelectDifferentTime: () -> Unit,
    onDismiss: () -> Unit,
    onClose: () -> Unit,
) {
    // A successful result sheet cannot be swiped away.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden || !isSuccess },
    )

    // Failure ignores isReviewRequest, spaceName and requestMessage, and offers a single button
    // leading to choosing another time.
    if (!isSuccess) {
        bottomSheet(
            sheetState = sheetState,
            title = stringResource(R.string.reservation_error_message),
            primaryLabel = stringResource(R.string.reservation_result_select_different_time),
            onPrimaryClick = onSelectDifferentTime,
            onDismissRequest = onDismiss,
        )
    } else if (isReviewRequest) {
        // Null, empty or whitespace-only text such as "  " falls back to the default string; any
        // other caller text is shown unchanged.
        val successMessage = if (requestMessage.isNullOrBlank()) {
            stringResource(R.string.reservation_review_reservation_requested_message)
        } else {
            requestMessage
        }
        bottomSheet(
            sheetState = sheetState,
            title = stringResource(R.string.reservation_review_reservation_requested_title),
            description = successMessage,
            primaryLabel = stringResource(R.string.reservation_result_go_home),
            onPrimaryClick = onNavigateToHome,
            secondaryLabel = stringResource(R.string.reservation_result_go_details),
            onSecondaryClick = onNavigateToDetails,
            onDismissRequest = onClose,
        )
    } else {
        // A null spaceName is formatted as "", so the title still renders. The buttons are swapped
        // relative to the review branch, making details the primary action here.
        bottomSheet(
            sheetState = sheetState,
            title = stringResource(R.string.reservation_reserved_title, spaceName ?: ""),
            description = stringResource(R.string.reservation_reserved_message),
            primaryLabel = stringResource(R.string.reservation_result_go_details),
            onPrimaryClick = onNavigateToDetails,
            secondaryLabel = stringResource(R.string.reservation_result_go_home),
            onSecondaryClick = onNavigateToHome,
            onDismissRequest = onClose,
        )
    }
}
