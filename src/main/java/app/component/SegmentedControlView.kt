/*
 * Draws a horizontal row of equal-width, tappable text segments inside one rounded border,
 * coloring each segment by its own selected flag. SegmentedControl picks a corner shape for each
 * position, puts 1dp dividers between segments, and passes each item to the private
 * SegmentedButton, which draws the background, clip and click area in that shape. No selection is
 * stored here: taps go out through onSelect, and the caller must pass new items with updated
 * isSelected to change the highlight.
 */
package app.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppThemeAccessor

@Composable
fun SegmentedControl(
    items: List<SegmentedItem>,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 36.dp,
    textColor: Color = AppThemeAccessor.instance.colors.onSurface,
    unselectedBackground: Color = AppThemeAccessor.instance.colors.surface,
    selectedBackground: Color = AppThemeAccessor.instance.colors.primary,
    borderColor: Color = AppThemeAccessor.instance.colors.outline,
    onSelect: (SegmentedItem) -> Unit = {}
) {
    // The height is fixed at 40dp, and the border uses the same cornerRadius as the outer segment
    // shapes, so the segment fills line up with the outline.
    Row(
        modifier = modifier
            .height(40.dp)
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(cornerRadius)
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        items.forEachIndexed { index, item ->
            // Outer segments round only their outside corners
            val shape = when {
                // A single item is both first and last, so it gets all four corners; without this
                // case only its start side would be rounded.
                items.size == 1 -> RoundedCornerShape(cornerRadius)
                index == 0 -> RoundedCornerShape(
                    topStart = cornerRadius,
                    bottomStart = cornerRadius
                )
                // With two items, index 0 takes the start branch and index 1 takes this one, so no
                // segment is rectangular.
                index == items.lastIndex -> RoundedCornerShape(
                    topEnd = cornerRadius,
                    bottomEnd = cornerRadius
                )
                else -> RectangleShape
            }
            // weight(1f) splits the width left after the 1dp dividers evenly: for example, 3 items
            // in 302dp leave 300dp, so each segment gets 100dp.
            SegmentedButton(
                item = item,
                shape = shape,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                textColor = textColor,
                unselectedBackground = unselectedBackground,
                selectedBackground = selectedBackground,
                onClick = { onSelect(item) }
            )
            // Dividers go only between segments, so n items produce n - 1 dividers.
            if (index != items.lastIndex) {
                Divider(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight(),
                    color = borderColor,
                    thickness = 1.dp,
                    startIndent = 0.dp
                )
            }
        }
    }
}

@Composable
private fun SegmentedButton(
    item: SegmentedItem,
    shape: Shape,
    modifier: Modifier = Modifier,
    textColor: Color,
    unselectedBackground: Color,
    selectedBackground: Color,
    onClick: () -> Unit
) {
    val background = if (item.isSelected){
        selectedBackground
    } else{
        unselectedBackground
    }
    // The background is drawn in the shape first, and clip comes before clickable so the press
    // ripple stays inside the rounded corners.
    Row(
        modifier = modifier
            .background(background, shape)
            .clip(shape)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.text,
            color = textColor,
            style = AppThemeAccessor.instance.typography.button1
        )
    }
}
