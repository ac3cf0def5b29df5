package app.component

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

/**
 * BmxSwitcher
 *
 * This function makes BmxSwitcher
 *
 * @param checked true when switched on
 * @param enabled false makes the switcher translucent and not clickable
 * @param width Width of switcher
 * @param height Padding around the thumb
 * @param trackShape Shape of switcher's track
 * @param thumbShape Shape of switcher thumb
 * @param animationSpec Animation of thumb
 * @param onClick Called when the switcher is clicked
 */
@Composable
fun BmxSwitcher(
    checked: Boolean = false,
    enabled: Boolean = true,
    width: Dp = 150.dp,
    height: Dp = 10.dp,
    trackShape: Shape = CircleShape,
    thumbShape: Shape = CircleShape,
    animationSpec: AnimationSpec<Dp> = tween(150),
    onClick: () -> Unit
) {
    // The thumb moves exactly one thumb-width, from the left edge to flush with the right edge.
    // With the default 150.dp it goes from 0 to 150.dp inside a 300.dp track.
    val offset = animateDpAsState(
        targetValue = if (checked) width else 0.dp,
        animationSpec = animationSpec
    )

    // The track is two thumbs wide and one thumb tall, so width alone sets the whole size. Alpha
    // here also fades the thumb and icon. Clipping comes before background and clickable so both
    // the colour and the click ripple stay inside trackShape.
    Box(
        modifier =
        Modifier
            .alpha(if (enabled) 1f else 0.5f)
            .width(width * 2)
            .height(width)
            .clip(trackShape)
            .background(
                if (checked) {
                    ButterflyThemeAccessor.instance.colors.primary
                } else {
                    ButterflyThemeAccessor.instance.colors.disabled
                }
            )
            .then(
                if (enabled) {
                    Modifier.clickable(
                        onClick = onClick
                    )
                } else {
                    // When disabled, no click handler is attached, so onClick is never called.
                    Modifier
                }
            )
    ) {
        // Padding is applied before clip, so the white circle is inset by height on every side.
        // The defaults give 150.dp minus 2 × 10.dp, a 130.dp thumb.
        Box(
            modifier = Modifier
                .offset(x = offset.value)
                .size(width)
                .padding(height)
                .clip(thumbShape)
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // The icon fills the inset thumb. An unspecified tint keeps the drawable's own
            // colours.
            Icon(
                painter = painterResource(
                    if (checked) {
                        R.drawable.ic_switch_checkmark_enabled
                    } else {
                        R.drawable.ic_switch_checkmark_disabled
                    },
                ),
                contentDescription = "Theme Icon",
                modifier = Modifier.fillMaxSize(),
                tint = Color.Unspecified
            )
        }
    }
}

/**
 * The switcher as the account screens call it: trackHeight is the track's height (the width
 * above), iconPadding the inset of the thumb (the height above); onCheckedChange gets the value
 * that a tap asks for.
 */
@Composable
fun BmxSwitcher(
    checked: Boolean,
    enabled: Boolean = true,
    trackHeight: Dp,
    iconPadding: Dp,
    onCheckedChange: (Boolean) -> Unit,
) = BmxSwitcher(checked = checked, enabled = enabled, width = trackHeight, height = iconPadding, onClick = { onCheckedChange(!checked) })

/**
 * BmxSwitcherWithLabel
 *
 * This function makes a Row, there are switcher and label
 *
 * @param label Label of switcher
 * @param checked Value of switcher
 * @param enabled false makes the switcher translucent and not clickable
 * @param width Width of switcher
 * @param height Padding around the thumb
 * @param trackShape Shape of switcher's track
 * @param thumbShape Shape of switcher thumb
 * @param animationSpec Animation of thumb
 * @param onClick Called when the switcher is clicked
 */
@Composable
fun BmxSwitcherWithLabel(
    label: String,
    checked: Boolean = false,
    enabled: Boolean = true,
    width: Dp = 150.dp,
    height: Dp = 10.dp,
    trackShape: Shape = CircleShape,
    thumbShape: Shape = CircleShape,
    animationSpec: AnimationSpec<Dp> = tween(150),
    onClick: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One accessor instance supplies both the label colour and the text style.
            val theme = ButterflyThemeAccessor.instance
            // weight(1f) gives the label only the space left after the switcher. Long labels wrap
            // instead of shrinking the switcher.
            Text(
                modifier = Modifier
                    .weight(1f),
                text = label,
                color = theme.colors.textPrimary,
                style = theme.typography.label
            )
            BmxSwitcher(
                checked = checked,
                enabled = enabled,
                width = width,
                height = height,
                trackShape = trackShape,
                thumbShape = thumbShape,
                animationSpec = animationSpec,
                onClick = onClick
            )
        }
    }
}
