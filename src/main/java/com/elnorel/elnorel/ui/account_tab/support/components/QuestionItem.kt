/*
 * Draws one support question as a title line and an answer that toggles between one truncated line
 * and its full length, followed by a divider. The text column and the chevron button share one
 * toggle lambda. That lambda flips a locally remembered flag, which drives the answer's maxLines
 * and the chevron's animated rotation. The flag lives only while this item stays in composition.
 */
package com.elnorel.elnorel.ui.account_tab.support.components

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
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import model.Question

@Composable
fun QuestionItem(
    question: Question,
    modifier: Modifier = Modifier,
    onExpand: () -> Unit = {}
) {
    // Starts true, and true means the answer is clamped to one line.
    var isExpanded by remember { mutableStateOf(true) }
    // 180 degrees while clamped, 0 while full; the value animates between them whenever the flag
    // changes.
    val arrowRotation by animateFloatAsState(if (isExpanded) 180f else 0f)

    // Paired with indication = null below, so tapping the text shows no ripple.
    val source = remember { MutableInteractionSource() }
    // onExpand runs before the flip and only when the flag is true. On the first tap the flag is
    // true, so onExpand fires, the flag becomes false, and the answer grows to Int.MAX_VALUE
    // lines.
    val toggleDropdown = {
        if (isExpanded) onExpand()
        isExpanded = !isExpanded
    }

    Column(
        verticalArrangement = Arrangement.Top
    ) {
        // The caller's modifier goes on this row, not the outer column, so the divider sits
        // outside its padding.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The tappable text takes 85% of the width, leaving the rest for the spacer and the
            // button.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.85f)
                    .clickable(
                        indication = null,
                        interactionSource = source,
                        onClick = toggleDropdown
                    ),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = question.title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.subtitle1,
                    color = AppTheme.colors.content.textPrimary
                )
                // animateContentSize smooths the height change when maxLines switches.
                Text(
                    modifier = Modifier.animateContentSize(),
                    text = question.answer,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (isExpanded) 1 else Int.MAX_VALUE,
                    style = AppTheme.typography.body1,
                    color = AppTheme.colors.content.textSecondary
                )
            }
            // Takes the leftover width, pushing the button to the end edge.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(
                modifier = Modifier
                    .size(25.dp),
                onClick = toggleDropdown
            ) {
                Icon(
                    modifier = Modifier.rotate(arrowRotation),
                    painter = painterResource(R.drawable.chevron_up),
                    contentDescription = null,
                    tint = AppTheme.colors.content.iconTint
                )
            }
        }
        Divider(
            color = AppTheme.colors.content.divider,
            thickness = 1.dp
        )
    }
}
