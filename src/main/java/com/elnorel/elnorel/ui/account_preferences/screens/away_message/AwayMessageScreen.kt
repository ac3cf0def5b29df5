/*
 * Renders the away-message editing screen from an AwayMessageState and sends each user action up
 * as an AwayMessageEvent through onEvent, while onBack handles the header's back action. The
 * screen keeps no state of its own. The text field shows state.text and sends every edit as
 * TextChanged, so typed text appears only after the caller passes back a state holding it. Save
 * and retry both send SaveMessage with the current state.text. The popup shown for state.popup
 * reports cancel as DismissPopup.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.away_message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ActivityIndicatorPopup
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.ui.compose.components.textfield.BmxMultiLineTextField
import awaymessage.AwayMessageState
import theme.AppTheme

@Composable
fun AwayMessageScreen(
    state: AwayMessageState,
    modifier: Modifier = Modifier,
    onEvent: (AwayMessageEvent) -> Unit = {},
    onBack: () -> Unit = {}
) {
    // The focus manager is read here during composition because clearFocus is called later from
    // the button's click lambda, which runs outside composition.
    val focusManager = LocalFocusManager.current
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colors.palette.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BmxDetailsActionHeader(
            title = stringResource(R.string.away_message_title),
            backgroundColor = AppTheme.colors.palette.header,
            leftAction = BackAction(onBack)
        )
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.away_message_description),
                color = AppTheme.colors.palette.text,
                style = AppTheme.typography.body
            )
            Spacer(Modifier.height(32.dp))
            // Typing alone does not change the displayed value: each change is only forwarded as
            // TextChanged, and the field shows the new text once a state containing it comes back
            // as state.text.
            BmxMultiLineTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(228.dp),
                value = state.text,
                onValueChanged = { onEvent(AwayMessageEvent.TextChanged(it)) },
                hint = stringResource(R.string.away_message_hint),
                maxCharLength = 100,
                backgroundColor = AppTheme.colors.palette.input
            )
            Spacer(Modifier.height(40.dp))
            // The enabled flag comes straight from state.isSaveEnabled. On click, focus is cleared
            // from the text field before SaveMessage is sent with the text from the latest state.
            BmxButton(
                text = stringResource(R.string.away_message_save),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                isEnabled = state.isSaveEnabled,
                onClick = {
                    focusManager.clearFocus()
                    onEvent(AwayMessageEvent.SaveMessage(state.text))
                },
                contentPadding = PaddingValues(horizontal = 32.dp, vertical = 11.dp)
            )
        }
    }

    // The popup is emitted after the Column, not inside it. Retry sends the same SaveMessage as
    // the button, using the state.text of the latest composition. Cancel only asks for the popup
    // to be dismissed.
    ActivityIndicatorPopup(
        state = state.popup,
        onCancel = {
            onEvent(AwayMessageEvent.DismissPopup)
        },
        onRetry = {
            onEvent(AwayMessageEvent.SaveMessage(state.text))
        }
    )
}
