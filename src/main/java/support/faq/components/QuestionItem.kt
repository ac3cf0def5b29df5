/*
 * Renders one FAQ entry as a title over its answer, with a chevron button and a divider below, and
 * lets the user switch the answer between a one-line preview and its full text. A single
 * remembered flag drives three things together: how many answer lines are shown, the chevron's
 * rotation and whether the caller's onClick runs. Tapping the text column or the icon button flips
 * that flag.
 */
package support.faq.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import theme.ThemeAccessor
import com.elnorel.elnorel.R
import support.SupportQuestion

@Composable
fun QuestionItem(
    question: SupportQuestion,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // When true only the first line of the answer is shown
    var expanded by remember { mutableStateOf(true) }
    // Animates the chevron between 180 degrees while the one-line preview shows and 0 degrees once
    // the full answer shows, so it turns smoothly on each toggle.
    val rotationState by animateFloatAsState(targetValue = if (expanded) 180f else 0f)

    // Remembered so the clickable column keeps the same source across recompositions; passing it
    // with a null indication makes the text respond to taps without a ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Column {
        // The caller's modifier applies to this row only, so the divider below stays outside it.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 24.dp,
                    vertical = 12.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Takes 85% of the row width, which leaves the rest for the spacer and the 25dp icon
            // button.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.85f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        // onClick fires only while the preview is showing, that is, when the tap
                        // is about to reveal the full answer; collapsing again does not call it.
                        if (expanded) onClick()
                        expanded = !expanded
                    }
            ) {
                Text(
                    text = question.title,
                    color = ThemeAccessor.colors.content().primaryText(),
                    style = ThemeAccessor.typography.title()
                )
                // animateContentSize animates the height change when maxLines switches between 1
                // and Int.MAX_VALUE, and the ellipsis only appears in the one-line case.
                Text(
                    text = question.body,
                    modifier = Modifier.animateContentSize(),
                    color = ThemeAccessor.colors.content().secondaryText(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (expanded) 1 else Int.MAX_VALUE,
                    style = ThemeAccessor.typography.body()
                )
            }

            // Pushes the icon button to the row's end edge.
            Spacer(modifier = Modifier.weight(1f))

            // Repeats the text column's toggle logic, so both tap targets behave the same and must
            // be changed together.
            IconButton(
                onClick = {
                    if (expanded) onClick()
                    expanded = !expanded
                },
                modifier = Modifier.size(25.dp)
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.chevron_up),
                    contentDescription = null,
                    modifier = Modifier.rotate(rotationState),
                    tint = ThemeAccessor.colors.content().icon()
                )
            }
        }

        // Sits outside the padded row, so it spans the full width with no horizontal inset.
        Divider(
            color = ThemeAccessor.colors.content().divider(),
            thickness = 1.dp
        )
    }
}
