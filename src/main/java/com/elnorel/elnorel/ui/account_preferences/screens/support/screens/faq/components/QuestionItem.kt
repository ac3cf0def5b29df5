/*
 * Draws one FAQ entry: the question title and its answer beside a chevron button, with a divider
 * below. A single local flag decides whether the answer is cut to one line with an ellipsis or
 * shown in full, and the chevron turns with it. The text column and the chevron change that flag
 * the same way. The caller's onClick runs only when the answer goes from one line to full.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.faq.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import com.elnorel.elnorel.R
import model.Question
import theme.AppTheme

/**
 * The flag lives inside this composable, so callers can neither set nor read it; modifier applies
 * to the inner row only.
 */
@Composable
fun QuestionItem(
    question: Question,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // True here means the answer shows on one line; the value lasts only while the item stays in
    // composition.
    var expanded by remember { mutableStateOf(true) }
    // The angle eases to 180 degrees while the flag is true and to 0 once it is false, turning the
    // up-arrow drawable over.
    val animateChevron by animateFloatAsState(targetValue = if (expanded) 180f else 0f)
    val interactionSource = remember { MutableInteractionSource() }

    Column {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(modifier = Modifier
                .fillMaxWidth(fraction = 0.85f)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        if (expanded) onClick()
                        expanded = !expanded
                    }
                )
            ) {
                Text(
                    text = question.title,
                    style = AppTheme.typography.subtitle1,
                    color = AppTheme.colors.content.primaryText
                )
                // Animates the height change when maxLines switches between 1 and Int.MAX_VALUE.
                Text(
                    modifier = Modifier.animateContentSize(),
                    maxLines = if (expanded) 1 else Int.MAX_VALUE,
                    overflow = TextOverflow.Ellipsis,
                    text = question.answer,
                    style = AppTheme.typography.body2,
                    color = AppTheme.colors.content.secondaryText
                )
            }

            // Takes the width left after the 85% column, pushing the chevron to the row's end.
            Spacer(Modifier.weight(1f))

            IconButton(
                modifier = Modifier.size(25.dp),
                onClick = {
                    if (expanded) onClick()
                    expanded = !expanded
                }
            ) {
                Icon(
                    modifier = Modifier.rotate(animateChevron),
                    painter = painterResource(R.drawable.chevron_up),
                    tint = AppTheme.colors.content.icon,
                    contentDescription = null
                )
            }
        }

        // A 1 dp rule separates this entry from the next.
        Divider(
            thickness = 1.dp,
            color = AppTheme.colors.content.divider
        )
    }
}
