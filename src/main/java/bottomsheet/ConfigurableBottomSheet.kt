/*
 * Shows a modal bottom sheet whose title, message and up to two action buttons appear only when
 * their arguments are supplied. ConfigurableBottomSheet wraps ModalBottomSheet and hands its
 * arguments to ConfigurableBottomSheetContent, which can also be placed on its own. The same
 * onDismiss serves as the sheet's dismiss request and as the top bar's close action, so both ways
 * of closing reach one callback. All colors, shapes, spacing and text styles come from AppTheme.
 */
package bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import button.PrimaryButton
import button.SecondaryButton
import app.theme.ButterflyThemeAccessor as AppTheme
import topbar.TopBarWithBackAndClose

/**
 * The Material3 sheet API is experimental, hence the opt-in; callers that need to show or hide the
 * sheet from code pass their own state instead of the remembered default.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun ConfigurableBottomSheet(
    modifier: Modifier = Modifier,
    state: SheetState = rememberModalBottomSheetState(),
    title: String? = null,
    message: String? = null,
    primaryLabel: String? = null,
    secondaryLabel: String? = null,
    onPrimary: (() -> Unit)? = null,
    onSecondary: (() -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // The default drag handle is removed, and the container uses the same surface color as the
    // content's background.
    ModalBottomSheet(onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = state,
        containerColor = AppTheme.colors.surface,
        dragHandle = null,
        content = {
            ConfigurableBottomSheetContent(
                title = title,
                message = message,
                primaryLabel = primaryLabel,
                secondaryLabel = secondaryLabel,
                onPrimary = onPrimary,
                onSecondary = onSecondary,
                onDismiss = onDismiss
            )
        })
}

@Composable
fun ConfigurableBottomSheetContent(
    title: String? = null,
    message: String? = null,
    primaryLabel: String? = null,
    secondaryLabel: String? = null,
    onPrimary: (() -> Unit)? = null,
    onSecondary: (() -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // The background is drawn in the bottomSheet shape and then clipped to it, so children cannot
    // paint outside its outline; the bottom padding comes after the clip and lies inside the
    // clipped area.
    Column(
        modifier = Modifier
            .background(
                AppTheme.colors.surface,
                AppTheme.shapes.bottomSheet
            )
            .clip(AppTheme.shapes.bottomSheet)
            .padding(bottom = AppTheme.dimens.spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top bar
        TopBarWithBackAndClose(null,
            modifier = Modifier.padding(vertical= (AppTheme.dimens.spacing.small)),
            onCloseClick = onDismiss)
        // A null title adds nothing, so the message moves up under the top bar.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppTheme.dimens.spacing.medium,
                        end = AppTheme.dimens.spacing.medium,
                        bottom = AppTheme.dimens.spacing.small,
                    ),
                color = AppTheme.colors.onSurface,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.title
            )
        }
        // The message uses the same centered layout and padding as the title, differing only in
        // typography.
        if (message != null) {
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppTheme.dimens.spacing.medium,
                        end = AppTheme.dimens.spacing.medium,
                        bottom = AppTheme.dimens.spacing.small,
                    ),
                color = AppTheme.colors.onSurface,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body
            )
        }
        // spacedBy with CenterHorizontally centers the buttons as a group with a small gap between
        // them; a single button is simply centered.
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dimens.spacing.small, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top) {
            // Whether the button appears depends only on its callback: a label without a callback
            // shows nothing, and a null label with a callback shows an empty one.
            if (onPrimary != null) {
                PrimaryButton(label = primaryLabel ?: "",
                    onClick = onPrimary,
                    modifier = Modifier.padding(top = AppTheme.dimens.spacing.medium)
                )
            }
            // With neither callback set, the row is empty and only its width remains.
            if (onSecondary != null) {
                SecondaryButton(label = secondaryLabel ?: "",
                    onClick = onSecondary,
                    modifier = Modifier.padding(top = AppTheme.dimens.spacing.medium)
                )
            }
        }
    }
}
