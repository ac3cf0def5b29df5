/*
 * Renders one ReviewApp entry as a clickable card showing its name, id, API and accounts URLs, and
 * timestamps. The caller owns selection. It passes selected, which picks the card background and
 * shows a check icon, and it receives taps through onClick, so the item keeps no state of its own.
 * Each detail line is drawn by the private VariableText helper as a bold label followed by the
 * plain value.
 */
package com.elnorel.elnorel.ui.auth.change_enviroment.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import app.review.ReviewApp
import u7.AppTheme

@Composable
fun ReviewAppItem(
    item: ReviewApp,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit = {},
) {

    // The whole card is the tap target, and its background colour is the only visual change
    // besides the icon when selected flips.
    Card(
        modifier = modifier.clickable { onClick() },
        backgroundColor = if (selected) AppTheme.colors.cardSelected else AppTheme.colors.cardDefault
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Weights split the row's width in a ratio of 1 to 0.1, so this text column gets
                // about 91% and the icon box about 9%.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = item.name,
                        color = AppTheme.colors.textPrimary,
                        style = AppTheme.typography.h6
                    )
                    // The id is interpolated into a string because VariableText accepts only
                    // String values.
                    VariableText("id: ", "${item.id}")
                    VariableText("API url: ", item.apiUrl)
                    VariableText("Accounts url: ", item.accountsUrl)
                    VariableText("Updated at: ", item.updatedAt)
                    VariableText("Last deployed at: ", item.lastDeployedAt)
                    VariableText("Created at: ", item.createdAt)
                }

                // Check mark shown only for the selected entry
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(0.1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The box keeps its weighted share even when empty, so the text column's width
                    // stays the same whether or not the entry is selected.
                    if (selected) {
                        // A null contentDescription marks the icon as decorative for accessibility
                        // services.
                        Image(
                            painterResource(id = R.drawable.ic_check_success),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }


            }
        }
    }
}


@Composable
private fun VariableText(label: String, value: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Putting the bold label and the value into one annotated string makes a long URL wrap as
        // a single paragraph under its label.
        val text = buildAnnotatedString {
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                append(label)
            }
            append(value)
        }
        Text(
            text = text,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.body1
        )
    }
}
