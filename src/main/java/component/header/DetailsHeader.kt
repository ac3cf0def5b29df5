/*
 * Draws a full-width, 70dp-tall header with a title, optional start and end slot content in a row,
 * and an optional bottom divider. All of these are stacked in one Box, so the title is placed on
 * its own and can overlap the slots.
 */
package component.header

import analytics.events.StringUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.ThemeAccessor

@Composable
public fun DetailsHeader(
    modifier: Modifier = Modifier,
    title: String,
    showDivider : Boolean = true,
    alignment : Alignment = Alignment.Center,
    color : Color = ThemeAccessor.instance.colors.divider,
    startContent: (@Composable RowScope.() -> Unit)? = null,
    endContent: (@Composable RowScope.() -> Unit)? = null
) {
    Box(modifier = modifier
        .fillMaxWidth()
        .height(70.dp)){
         // The title goes through StringUtils.ellipsizeMiddle before display. It is aligned within
         // the Box, not the Row, so slot content never shifts it.
         Text(
             text = StringUtils.ellipsizeMiddle(title, 10, 11),
             modifier = Modifier.align(alignment),
             color = ThemeAccessor.instance.colors.text.primary,
             style =  ThemeAccessor.instance.typography.titleLarge,
         )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                startContent?.invoke(this)
                // With endContent, the weighted Spacer takes the leftover width and pushes
                // endContent to the row's end, even when startContent is null.
                if (endContent != null) {
                    // Add space between start and end content
                    Spacer(modifier = Modifier.weight(1f))
                    endContent.invoke(this)
                }
            }
        }

        // The divider sits at the Box's bottom. Its color defaults to the theme's divider color.
        if(showDivider) {
            Divider(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                color = color
            )
        }
    }
}
