/*
 * Builds a placeholder row from a 40 dp circle and two rounded bars, all filled with one colour
 * whose alpha an infinite transition drives, so the three blocks fade together and no other state
 * is kept.
 */
package peltalin

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A visitor log row while its page loads: grey blocks where PeltaLinItem shows the image, the
 * station and the time, pulsing between two greys.
 */
@Composable
fun PeltaLinItemShimmer(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Runs from 0.3 to 0.8 in 800 ms at constant speed, then back again, so one full pulse takes
    // 1600 ms; reading alpha through the delegate makes each new value recompose this function.
    val alpha by transition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(tween(800, easing = LinearEasing), RepeatMode.Reverse),
        label = "shimmer alpha",
    )
    // copy keeps the grey's colour channels and replaces only the alpha, and sharing this one
    // value keeps the blocks in step.
    val block = Color.LightGray.copy(alpha = alpha)
    Row(modifier = modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
        Box(modifier = Modifier.size(40.dp).background(block, CircleShape))
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.fillMaxWidth()) {
            // The fraction applies to the column's width: on a 360 dp row, 360 - 32 padding - 40
            // circle - 12 spacer = 276 dp, so this bar is 165.6 dp and the one below is 110.4 dp.
            Box(modifier = Modifier.fillMaxWidth(0.6f).height(14.dp).background(block, RoundedCornerShape(4.dp)))
            Spacer(modifier = Modifier.height(8.dp))
            Box(modifier = Modifier.fillMaxWidth(0.4f).height(12.dp).background(block, RoundedCornerShape(4.dp)))
        }
    }
}
