package bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxPrimaryButton
import app.ui.button.SecondaryButton
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

/**
 * A sheet's content: a close button (onDismissAction), an optional title and body, and up to two
 * buttons; a button shows only when both its title and its listener are given.
 */
@Composable
fun BmxConfigurableBottomSheet(
    title: String?,
    body: String?,
    primaryButtonTitle: String?,
    secondaryButtonTitle: String?,
    onPrimaryClickListener: (() -> Unit)?,
    onSecondaryClickListener: (() -> Unit)?,
    onDismissAction: () -> Unit,
) {
    val theme = ButterflyThemeAccessor
    Column(
        modifier = Modifier
            .background(theme.colors.surface, theme.shapes.bottomSheet)
            .clip(theme.shapes.bottomSheet)
            .padding(start = theme.dimens.spacing.regular, end = theme.dimens.spacing.regular),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BmxTopBarWithBackAndClose(null, onCloseClick = onDismissAction)
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = theme.colors.textPrimary,
                textAlign = TextAlign.Center,
                style = theme.typography.title,
            )
            Spacer(Modifier.height(theme.dimens.spacing.extraSmall))
        }
        if (body != null) {
            Text(
                text = body,
                modifier = Modifier.fillMaxWidth(),
                color = theme.colors.textPrimary,
                textAlign = TextAlign.Center,
                style = theme.typography.body,
            )
        }
        Spacer(Modifier.height(theme.dimens.spacing.regular))
        if (primaryButtonTitle != null && onPrimaryClickListener != null) {
            BmxPrimaryButton(
                text = primaryButtonTitle,
                onClick = onPrimaryClickListener,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        if (secondaryButtonTitle != null && onSecondaryClickListener != null) {
            Spacer(Modifier.height(theme.dimens.spacing.extraSmall))
            SecondaryButton(
                text = secondaryButtonTitle,
                onClick = onSecondaryClickListener,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Spacer(Modifier.height(theme.dimens.spacing.bottomGap))
    }
}

/**
 * The same content in a modal sheet with one confirm button: onConfirm for the button, onDismiss
 * for the close button and for a dismissal of the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BmxConfigurableBottomSheet(
    modifier: Modifier,
    sheetState: SheetState,
    title: String?,
    message: String?,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = ButterflyThemeAccessor.colors.surface,
        dragHandle = null,
    ) {
        BmxConfigurableBottomSheet(
            title = title,
            body = message,
            primaryButtonTitle = confirmText,
            secondaryButtonTitle = null,
            onPrimaryClickListener = onConfirm,
            onSecondaryClickListener = null,
            onDismissAction = onDismiss,
        )
    }
}
