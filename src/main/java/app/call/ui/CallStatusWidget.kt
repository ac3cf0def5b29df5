/*
 * Renders an incoming-call status block: the visitor type on top, then a row pairing the source
 * text on the left with a right-aligned status text on the right. The status text is either the
 * call duration from the state or a fixed incoming-call label, chosen by showDuration. Colours and
 * styles come from the shared theme, except the source text's fixed swatch.
 */
package app.call.ui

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
import app.theme.ButterflyThemeAccessor
import app.theme.swatch116
import call.IncomingCallState
import com.elnorel.elnorel.R

@Composable
fun CallStatusWidget(
    state: IncomingCallState,
    modifier: Modifier = Modifier,
    showDuration: Boolean = false
) {
    val theme = ButterflyThemeAccessor.instance
    // Re-reads callDurationText only when callSeconds changes, so the shown duration follows the
    // seconds counter, not every recomposition.
    var durationText: String = remember(state.callSeconds) { state.callDurationText }
    // With showDuration false the remembered duration is still computed but replaced by the label.
    if (!showDuration) durationText = stringResource(R.string.incoming_call_incoming_call_text)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = state.visitorType,
            color = theme.colors.incomingCall.text,
            style = theme.typography.bodyLarge
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = state.sourceTypeText,
                modifier = Modifier.weight(1f),
                color = swatch116,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = theme.typography.bodySmall
            )
            // The duration text is measured first at 140dp or wider, and the rest is split 1 :
            // 0.1. For example, 300dp left gives the source text about 273dp and this gap about
            // 27dp.
            Spacer(modifier = Modifier.weight(0.1f))
            Text(
                modifier = Modifier.widthIn(min = 140.dp),
                text = durationText,
                color = theme.colors.incomingCall.text,
                maxLines = 1,
                textAlign = TextAlign.End,
                style = theme.typography.bodySmall
            )
        }
    }
}
