/*
 * Shows a modal bottom sheet with a close button, a title, an icon, a centred message and optional
 * caller content, all styled by the app theme. BaseInfoBottomSheetModal works out a height cap
 * from the screen height and a scale, then stacks BottomSheetHeader, BottomSheetContent and the
 * caller's content in one scrolling column. Only the passed ModalBottomSheetState shows or hides
 * the sheet. The close button only calls onClose, so hiding the sheet is left to the caller.
 */
package bottomsheet2

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R

import app.theme.AppTheme
import app.theme.ButterflyThemeAccessor

import compose.screenScale

/**
 * Title and message default to empty and the icon defaults to ic_offline; content goes below the
 * message, above a 46dp bottom gap.
 */
@Composable
fun BaseInfoBottomSheetModal(
    state: ModalBottomSheetState,
    title: String = "",
    message: String = "",
    @DrawableRes iconRes: Int = R.drawable.ic_offline,
    onClose: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit = {}
) {
    val context = LocalConfiguration.current
    val density = LocalDensity.current.density
    // Keyed on configuration and density, so the scale and height cap are recomputed only when one
    // of them changes. For example, a screenHeightDp of 800 with a scale of 0.9 gives a 720dp cap.
    val widthScale = remember(context, density) { context.screenScale(density) }
    // Maximum sheet height, scaled from the screen height
    val sheetHeight = remember(context, widthScale) { (context.screenHeightDp * widthScale).dp }

    AppTheme {
        // The column is capped at sheetHeight and scrolls vertically, so a long message or tall
        // content scrolls instead of overflowing. The layout's main content slot below is empty.
        ModalBottomSheetLayout(
            sheetContent = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = sheetHeight)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BottomSheetHeader(
                        title = title,
                        onClose = onClose
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    BottomSheetContent(
                        iconRes = iconRes,
                        message = message
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // Runs in the column's scope, so caller content is centred horizontally and
                    // scrolls with the header and message.
                    content()
                    Spacer(modifier = Modifier.height(46.dp))
                }
            },
            sheetState = state,
            sheetShape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp),
            sheetBackgroundColor = ButterflyThemeAccessor.colors.background.primary,
        ) {

        }
    }
}

/**
 * Emits the icon and message straight into the caller's column, with no layout of its own; the
 * icon spans the full width at a fixed 100dp height.
 */
@Composable
private fun BottomSheetContent(
    @DrawableRes iconRes: Int,
    message: String
) {
    val icon = painterResource(iconRes)
    Image(
        painter = icon,
        contentDescription = "Contextual Image",
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
    )
    Spacer(modifier = Modifier.height(12.dp))
    Text(
        text = message,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = ButterflyThemeAccessor.typography.body,
        color = ButterflyThemeAccessor.colors.text.primary,
        textAlign = TextAlign.Center,
    )
}

/**
 * Emits two siblings into the caller's column: a full-width row that pushes the close button to
 * the end, then the title below it.
 */
@Composable
private fun BottomSheetHeader(
    title: String,
    onClose: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        // The close glyph is drawn in a 32dp circle with 8dp inner padding, which leaves 32 - 2×8
        // = 16dp for the glyph itself.
        IconButton(onClose) {
            Icon(
                painter = painterResource(R.drawable.ic_close_x_bmx),
                contentDescription = "Close",
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(color = ButterflyThemeAccessor.colors.background.secondary)
                    .padding(8.dp),
                tint = ButterflyThemeAccessor.colors.icon.primary
            )
        }
    }

    // Not full-width, so the parent column centres it, and TextAlign.Center only affects wrapped
    // lines. An empty default title still takes up its 16dp padding on every side.
    Text(
        text = title,
        modifier = Modifier
            .padding(16.dp),
        style = ButterflyThemeAccessor.typography.title,
        color = ButterflyThemeAccessor.colors.text.primary,
        textAlign = TextAlign.Center,
        fontWeight = FontWeight.Medium
    )
}
