/*
 * Shows a loading sheet that blocks the screen: a Material 3 modal bottom sheet that opens fully
 * expanded and that the user cannot swipe away or back out of. It holds a wing animation above a
 * centred title and message. BmxLoadingBottomSheet supplies the locked sheet and hands its strings
 * to BmxLoadingBottomSheetContent, which lays them out with theme spacing.
 */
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
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import com.elnorel.elnorel.component.legacy.widget.ButterflyWingAnimation
import app.theme.ButterflyThemeAccessor
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

/**
 * The default state refuses every move to Hidden, so dragging the sheet down is rejected, and
 * skipPartiallyExpanded keeps it from resting half open. A caller that passes its own sheetState
 * loses the swipe guard, but back press and dismiss requests stay ignored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BmxLoadingBottomSheet(
    modifier: Modifier = Modifier,
    title: String = "",
    message: String = "",
    sheetState: SheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = {
            it != SheetValue.Hidden
        },
    ),
) {
    val sheetColor = ButterflyThemeAccessor.colors.surface
    // Back press does not dismiss, and the onDismissRequest below is empty, so the sheet closes
    // when the caller stops composing it or hides a state it supplied.
    val properties = ModalBottomSheetProperties(shouldDismissOnBackPress = false)
    ModalBottomSheet(
        onDismissRequest = { },
        modifier = modifier,
        sheetState = sheetState,
        containerColor = sheetColor,
        dragHandle = null,
        properties = properties
    ) {
        BmxLoadingBottomSheetContent(title, message)
    }
}

/**
 * Draws the sheet body alone, so it can be placed outside a ModalBottomSheet too. Its background
 * and clip use the same bottomSheet shape so the corners match.
 */
@Composable
fun BmxLoadingBottomSheetContent(title: String, message: String) {
    val theme = ButterflyThemeAccessor
    Column(
        modifier = Modifier
            .background(theme.colors.surface, theme.shapes.bottomSheet)
            .clip(theme.shapes.bottomSheet)
            .padding(start = theme.dimens.spacing.regular, end = theme.dimens.spacing.regular),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BmxTopBarWithBackAndClose(null)
        Spacer(Modifier.height(theme.dimens.spacing.regular))
        // The factory runs when the view is created and starts the animation at that point.
        // onRelease clears it when the view leaves composition, so it does not keep running after
        // the sheet is gone.
        AndroidView(
            factory = { context ->
                ButterflyWingAnimation(context, null).apply {
                    startWing1Animation()
                }
            },
            modifier = Modifier,
            onRelease = { wingAnim ->
                wingAnim.clearAnimations()
            }
        )
        Spacer(Modifier.height(theme.dimens.spacing.regular))
        // With the empty defaults the title and message still lay out as text rows, and the
        // spacers around them keep their height.
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth(),
            color = theme.colors.textPrimary,
            textAlign = TextAlign.Center,
            style = theme.typography.title,
        )
        Spacer(Modifier.height(theme.dimens.spacing.extraSmall))
        Text(
            text = message,
            modifier = Modifier
                .fillMaxWidth(),
            color = theme.colors.textPrimary,
            textAlign = TextAlign.Center,
            style = theme.typography.body,
        )
        Spacer(Modifier.height(theme.dimens.spacing.bottomGap))
    }
}
