/*
 * Wraps the Material (not Material 3) ModalBottomSheetLayout with the app's sheet shape,
 * background colour and a height cap. It accepts several alias names for the same parameters. The
 * top-level function resolves those aliases and picks which content to draw. The object of the
 * same name exposes a ModalBottomSheetLayout function that forwards to it.
 */
package bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.theme.ButterflyThemeAccessor

/**
 * The aliases chain through their defaults: modalBottomSheetState falls back to sheetState, which
 * falls back to state. Only modalBottomSheetState reaches the layout, so the most specific name
 * given wins. Likewise only isEnabled is used, not sheetGesturesEnabled. The default state starts
 * hidden and skips the half-expanded stop.
 */
@Suppress("DEPRECATION")
@Composable
fun BmxReusableModalBottomSheetLayout(
    modifier: Modifier = Modifier,
    state: ModalBottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    ),
    fullHeight: Boolean = false,
    sheetGesturesEnabled: Boolean = true,
    // The names that the account sheets call: sheetState or modalBottomSheetState for state,
    // isEnabled for sheetGesturesEnabled, bottomSheetContent for sheetContent.
    sheetState: ModalBottomSheetState = state,
    modalBottomSheetState: ModalBottomSheetState = sheetState,
    isEnabled: Boolean = sheetGesturesEnabled,
    bottomSheetContent: (@Composable () -> Unit)? = null,
    sheetContent: @Composable () -> Unit = {},
    content: @Composable () -> Unit
) {
    val shapes = ButterflyThemeAccessor.shapes
    ModalBottomSheetLayout(
        sheetContent = {
            BoxWithConstraints {
                // Unless shown at full height, the sheet is capped just below the available height
                val fraction = if (fullHeight) 1f else .97f
                // With 800dp of available height the cap is 800 × 0.97 = 776dp. At full height no
                // modifier is applied here, so the column is neither widened nor capped.
                val modifier = (if (!fullHeight) {
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = maxHeight * fraction)
                } else {
                    Modifier
                })
                // A non-null bottomSheetContent replaces sheetContent, so only one of the two is
                // drawn.
                Column(
                    modifier = modifier.background(ButterflyThemeAccessor.colors.background.bottomSheet),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    (bottomSheetContent ?: sheetContent)()
                }
            }
        },
        modifier = modifier,
        sheetState = modalBottomSheetState,
        sheetShape = shapes.bottomSheet,
        sheetGesturesEnabled = isEnabled,
        content = content
    )
}

/** `BmxReusableModalBottomSheetLayout.ModalBottomSheetLayout(...)`: the same layout. */
object BmxReusableModalBottomSheetLayout {
    /**
     * Passes sheetState as state so the alias chain resolves to it, and leaves fullHeight and
     * gestures at their defaults.
     */
    @Composable
    fun ModalBottomSheetLayout(
        sheetState: ModalBottomSheetState,
        modifier: Modifier = Modifier,
        sheetContent: @Composable () -> Unit,
        content: @Composable () -> Unit,
    ) = BmxReusableModalBottomSheetLayout(modifier = modifier, state = sheetState, sheetContent = sheetContent, content = content)
}
