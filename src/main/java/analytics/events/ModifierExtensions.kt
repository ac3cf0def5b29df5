package analytics.events

import android.content.Context
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

/**
 * Modifier that dismisses the soft keyboard when the user presses down on this element.
 * The touch event is not consumed.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.dismissKeyboardOnTouch(): Modifier = composed {
    val context = LocalContext.current
    val currentView = LocalView.current
    // remember keeps one InputMethodManager for this composition instead of looking it up on every
    // recomposition.
    val imm = remember {
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
    // pointerInteropFilter receives the raw MotionEvent, so only the initial press can hide the
    // keyboard, not moves or releases.
    pointerInteropFilter { event ->
        if (event.action == MotionEvent.ACTION_DOWN && imm.isAcceptingText) {
            // isAcceptingText skips the call when no editor holds input. Flag 0 hides the keyboard
            // however it was shown.
            imm.hideSoftInputFromWindow(currentView.windowToken, 0)
        }
        // Returning false leaves the event unconsumed, so children and other pointer handlers
        // still get the press.
        false
    }
}

/**
 * Draws a horizontal gradient over the composable content, painting only where the content has pixels.
 *
 * @param colors the colors to use in the gradient
 * @return a [Modifier] that tints the content with the given gradient
 */
fun Modifier.applyGradientFade(colors: List<Color>): Modifier {
    return this
        .graphicsLayer(
            // An alpha below 1 forces compositing into an offscreen buffer so BlendMode.SrcAtop
            // draws only over this composable's pixels instead of the background.
            alpha = 0.99f,
        )
        .drawWithCache {
            onDrawWithContent {
                // Content is drawn first so SrcAtop has destination pixels to tint. Areas the
                // content leaves transparent stay transparent.
                drawContent()
                // SrcAtop keeps the content's alpha and takes the colour from the gradient, which
                // spans the full drawn width.
                drawRect(
                    brush = Brush.horizontalGradient(colors),
                    blendMode = BlendMode.SrcAtop
                )
            }
        }
}
