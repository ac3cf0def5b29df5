/*
 * Draws a rounded, bordered row of equal-width segments, one per Channel, and highlights each
 * segment whose channel has isSelected set. SegmentedControl picks each segment's corner shape
 * from its position and puts 1dp dividers between segments. SegmentedButton paints the background
 * and handles the click. The control keeps no selection state of its own: a click only passes the
 * channel to onItemClick, so the caller must update isSelected for the highlight to move.
 */
package com.elnorel.elnorel.ui.compose.components.segmented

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
import t7.Channel
import u7.AppTheme

@Composable
fun SegmentedControl(
    items: List<Channel>,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 36.dp,
    textColor: Color = AppTheme.colors.palette.segmentText,
    unselectedColor: Color = AppTheme.colors.palette.segmentBackground,
    selectedColor: Color = AppTheme.colors.palette.segmentSelectedBackground,
    borderColor: Color = AppTheme.colors.palette.outline,
    onItemClick: (Channel) -> Unit = {}
) {
    Row(
        modifier = modifier
            .height(40.dp)
            .border(width = 1.dp, color = borderColor, shape = RoundedCornerShape(cornerRadius)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        items.forEachIndexed { index, channel ->
            // Only the outer corners of the first and last segments are rounded
            val shape = when {
                // A lone item is both first and last, so it gets all four corners rounded; the
                // index checks below would round only its start side. With three items, index 0
                // rounds its start, index 2 rounds its end, and index 1 stays rectangular.
                items.size == 1 -> RoundedCornerShape(cornerRadius)
                index == 0 -> RoundedCornerShape(topStart = cornerRadius, bottomStart = cornerRadius)
                index == items.lastIndex -> RoundedCornerShape(topEnd = cornerRadius, bottomEnd = cornerRadius)
                else -> RectangleShape
            }

            // weight(1f) splits the width left after the dividers equally, so every segment gets
            // the same width whatever its title length.
            SegmentedButton(
                channel = channel,
                shape = shape,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                textColor = textColor,
                unselectedColor = unselectedColor,
                selectedColor = selectedColor,
                onClick = { onItemClick(channel) }
            )

            // A list of n items gets n-1 dividers. An empty list draws only the outlined border.
            if (index != items.lastIndex) {
                Divider(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight(),
                    color = borderColor,
                    thickness = 1.dp
                )
            }
        }
    }
}

@Composable
private fun SegmentedButton(
    channel: Channel,
    shape: Shape,
    modifier: Modifier = Modifier,
    textColor: Color,
    unselectedColor: Color,
    selectedColor: Color,
    onClick: () -> Unit
) {
    // Clipping to the segment's shape before clickable keeps the press ripple inside the rounded
    // outer corners.
    Row(
        modifier = modifier
            .background(
                color = if (channel.isSelected) selectedColor else unselectedColor,
                shape = shape
            )
            .clip(shape)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text colour is the same for selected and unselected segments; only the background
        // shows the selection.
        Text(
            text = channel.title,
            color = textColor,
            style = AppTheme.typography.label
        )
    }
}
