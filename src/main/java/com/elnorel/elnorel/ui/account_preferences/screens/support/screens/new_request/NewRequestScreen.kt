/*
 * Compose UI for writing a support request: a multi-line field and a send button turn edits and
 * taps into NewRequestAction calls, while a modal bottom sheet drawn over the screen shows sending
 * progress, confirmation or failure. State only flows down through NewRequestState, so the text
 * shown is whatever the caller hands back after each TextChanged. After a Sent state the sheet
 * reports SupportAction.Idle once 1200 ms have passed. On Error the user can cancel, or open an
 * email app prefilled with the typed description.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.new_request

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.support.SupportAction
import com.elnorel.elnorel.ui.account_preferences.screens.support.components.supportScreenHeader
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.BaseModalBottomSheetContainer
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ErrorBottomSheet
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.StatusBottomSheet
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.button.TextButton
import com.elnorel.elnorel.ui.compose.components.textfield.BmxMultiLineTextField

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import newrequest.NewRequestState
import theme.AppTheme
import logging.Logger

@Composable
internal fun NewRequestDialogContainer(
    modifier: Modifier = Modifier,
    state: NewRequestState,
    onAction: (NewRequestAction) -> Unit = {},
    onScreenState: (SupportAction) -> Unit = {},
) {
    // Click lambdas are not coroutines, so this composition-bound scope is what lets them run the
    // suspending hide().
    val coroutineScope = rememberCoroutineScope()
    // With skipHalfExpanded set, the sheet moves straight between hidden and fully expanded.
    val modalSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    // Read during composition because the onClick lambdas below cannot read LocalContext.current;
    // the email intent needs it.
    val localContext = LocalContext.current

    val dismissDialog = {
        coroutineScope.launch {
            modalSheetState.hide()
        }
    }

    // The content branches on the type of the value the container passes in; any value other than
    // Loading, Sent or Error renders nothing.
    BaseModalBottomSheetContainer(
        modifier = modifier,
        state = state.screenState,
        modalSheetState = modalSheetState,
        onDismiss = { onAction(NewRequestAction.Dismiss) },
    ) { action ->
        when (action) {
            is NewRequestDialogState.Loading -> {
                // This sheet has no buttons, so it stays until the state changes.
                StatusBottomSheet(
                    title = stringResource(id = R.string.new_request_sending),
                    icon = R.drawable.ic_bottom_saving,
                )
            }

            is NewRequestDialogState.Sent -> {
                // Return to the idle state once the confirmation has been shown for a while
                LaunchedEffect(Unit) {
                    // LaunchedEffect(Unit) starts once each time this branch enters composition;
                    // if the Sent state leaves before 1200 ms, the coroutine is cancelled and Idle
                    // is never reported.
                    delay(1200L)
                    onScreenState(SupportAction.Idle)
                }

                StatusBottomSheet(
                    title = stringResource(id = R.string.new_request_sent),
                    description = stringResource(id = R.string.new_request_sent_description),
                    icon = R.drawable.ic_bottom_saved,
                )
            }

            is NewRequestDialogState.Error -> {
                // Both footer buttons hide the sheet; the email button also hands the current
                // description to an email app, so the typed text can still be sent.
                ErrorBottomSheet(
                    title = stringResource(id = R.string.new_request_sending_failed),
                    footer = {
                        Spacer(modifier = Modifier.height(52.dp))

                        BmxButton(
                            text = stringResource(id = R.string.new_request_send_email),
                            onClick = {
                                dismissDialog()

                                sendRequestEmail(localContext, state.description)
                            },
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        TextButton(
                            text = stringResource(id = R.string.new_request_cancel),
                            onClick = { dismissDialog() },
                        )
                    },
                )
            }

            else -> {
                // Empty UI
            }
        }
    }
}

/**
 * Full-screen request form with a header, the description field and a bottom send bar, and the
 * status sheet layered over it.
 */
@Composable
fun NewRequestScreen(
    state: NewRequestState,
    modifier: Modifier = Modifier,
    onScreenState: (SupportAction?) -> Unit = {},
    onAction: (NewRequestAction) -> Unit = {},
) {
    // remember keeps one FocusRequester across recompositions, so the modifier and the effect
    // below refer to the same object.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Runs once on first composition and focuses the field, so typing can start right away.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Column(
        modifier = modifier.background(color = AppTheme.colors.bg.primary),
    ) {
        // Back passes null, not SupportAction.Idle as the sheet does after success; the caller
        // decides what null means.
        supportScreenHeader(
            title = stringResource(id = R.string.new_request_title),
            onBackClick = { onScreenState(null) },
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 16.dp),
        ) {
            // A cap of 254 characters is passed to the field along with the text.
            BmxMultiLineTextField(
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .fillMaxWidth()
                    .height(247.dp),
                text = state.description,
                onValueChange = { onAction(NewRequestAction.TextChanged(it)) },
                valuePlaceholder = stringResource(id = R.string.new_request_describe_issue_label),
                maxTextLength = 254,
            )
        }

        // weight(1f) takes the leftover height and pushes the send row to the bottom of the
        // Column.
        Spacer(
            modifier = Modifier.weight(1f),
        )

        // background comes before padding and imePadding, so the colour also fills the padding and
        // the keyboard inset that lifts the row.
        Row(
            modifier = Modifier
                .background(color = AppTheme.colors.bg.quaternary)
                .padding(vertical = 12.dp, horizontal = 24.dp)
                .imePadding(),
            verticalAlignment = Alignment.Top,
        ) {
            // Fills the row's free width so the button sits at the end.
            Spacer(
                modifier = Modifier.weight(1f)
            )

            // Enabled for any non-empty text, including whitespace only; clearing focus before
            // sending drops the cursor from the field.
            BmxButton(
                text = stringResource(id = R.string.new_request_send),
                icon = R.drawable.ic_send_vk,
                modifier = Modifier.height(34.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                enabled = state.description.isNotEmpty(),
                onClick = {
                    focusManager.clearFocus()

                    onAction(NewRequestAction.Send(state.description))
                },
            )
        }
    }

    // Placed after the Column so the sheet draws on top of the form.
    NewRequestDialogContainer(
        state = state,
        onAction = onAction,
        onScreenState = onScreenState,
    )
}


/**
 * Entry point used by the error sheet; it only forwards to the private builder.
 */
internal fun sendRequestEmail(context: Context, body: String) {
    launchEmailIntent(context, body)
}

private fun launchEmailIntent(context: Context, body: String) {
    // Subject and body are URI-encoded into the mailto query so spaces, newlines and '&' survive;
    // for example "a&b" becomes "a%26b" and so does not start a new parameter.
    val subject = "Android Doorview support request"
    val bodyText = body

    val uriText = "mailto:support@helpdesk.example?subject=" + Uri.encode(subject) +
            "&body=" + Uri.encode(bodyText)

    val uri = Uri.parse(uriText)

    // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto.
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = uri

    // With no such app, the exception is caught and only logged; the sheet is already hidden by
    // then, so the user gets no further message.
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Logger.instance().log("NewRequestScreen", "Email app not found!")
    }
}
