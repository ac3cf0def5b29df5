/*
 * Builds a details header whose left and right slots each hold a row of action widgets, passing
 * title, background and title alignment on to BmxDetailsHeader. The single-action variant turns
 * each nullable action into a list of zero or one items and hands everything to the list variant,
 * so both use the same layout.
 */
package com.elnorel.elnorel.ui.compose.components.header

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import s7.Channel
import u7.AppTheme

@Composable
internal fun BmxDetailsActionHeaderList(
    title: String,
    modifier: Modifier = Modifier,
    titleArrangement: Alignment = Alignment.Center,
    backgroundColor: Color = AppTheme.colors.background.primary,
    leftActions: List<Channel> = emptyList(),
    rightActions: List<Channel> = emptyList(),
) {
    BmxDetailsHeader(
        modifier = modifier,
        text = title,
        backgroundColor = backgroundColor,
        leftContent = {
            Row(
                modifier = Modifier.padding(start = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Actions are drawn in list order from start to end; an empty list leaves a row
                // with only its 24 dp start padding.
                leftActions.forEach { action ->
                    action.Widget(Modifier)
                    // A 6 dp spacer follows every action, including the last, so two actions add
                    // 12 dp of gaps to the row.
                    Spacer(Modifier.width(6.dp))
                }
            }
        },
        rightContent = {
            Row(
                modifier = Modifier.padding(end = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                rightActions.forEach { action ->
                    action.Widget(Modifier)
                    // Here the trailing spacer sits between the last action and the 24 dp end
                    // padding, so that action ends 30 dp from the row's edge.
                    Spacer(Modifier.width(6.dp))
                }
            }
        },
        titleArrangement = titleArrangement
    )
}

@Composable
internal fun BmxDetailsActionHeader(
    title: String,
    modifier: Modifier = Modifier,
    titleArrangement: Alignment = Alignment.Center,
    backgroundColor: Color = AppTheme.colors.background.primary,
    leftAction: Channel? = null,
    rightAction: Channel? = null
) {
    // A null action becomes an empty list, so its side still renders an empty padded row.
    BmxDetailsActionHeaderList(
        title = title,
        modifier = modifier,
        titleArrangement = titleArrangement,
        backgroundColor = backgroundColor,
        leftActions = leftAction?.let { listOf(leftAction) } ?: emptyList(),
        rightActions = rightAction?.let { listOf(rightAction) } ?: emptyList()
    )
}
