/*
 * Shows the call status as a column: a title line from the state, then a row with a subtitle of up
 * to two lines beside an end-aligned text. That text is either the state's label or the fixed
 * incoming-call string. The label is computed from the state and cached until the state's label
 * key changes.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppColors
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.incoming_call.IncomingCallState

/**
 * Call status widget for an incoming call.
 *
 * @param state The current call state, [IncomingCallState].
 */
@Composable
fun CallStatusWidget(
    state: IncomingCallState,
    modifier: Modifier = Modifier,
    showLabel: Boolean = false,
) {
    // Keyed by labelKey, so label() reruns only when that key changes and other state changes
    // reuse the cached text; it is computed even when showLabel is false.
    val label = remember(state.labelKey()) { state.label() }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = state.title(),
            color = AppTheme.colors.header.text,
            style = AppTheme.typography.titleSmall,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // With the 0.1f spacer, weight 1f gives the subtitle 1/1.1, about 91%, of the width
            // left after the end text is measured.
            Text(
                modifier = Modifier.weight(1f),
                text = state.subtitle(),
                color = AppColors.secondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.typography.bodyMedium,
            )
            Spacer(Modifier.weight(0.1f))
            // widthIn reserves at least 140dp for this single-line text, so the subtitle wraps or
            // is ellipsized first when space is short.
            Text(
                modifier = Modifier.widthIn(min = 140.dp),
                text = if (showLabel) label else stringResource(R.string.incoming_call_incoming_call_text),
                color = AppTheme.colors.header.text,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = AppTheme.typography.bodyMedium,
            )
        }
    }
}
