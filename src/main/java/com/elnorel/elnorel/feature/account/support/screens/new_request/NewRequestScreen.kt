/*
 * Compose UI for writing a support request and showing what happened to it. NewRequestScreen draws
 * a header, a multi-line description field and a send button, and reports edits and submission
 * upward as NewRequestEvent values. The text shown always comes back from NewRequestState, which
 * the caller owns. NewRequestDialogContainer runs alongside the screen and shows a modal bottom
 * sheet for the value in state.dialogState: a sending status, a sent status that navigates to the
 * support root after a pause, or a failure sheet. From the failure sheet,
 * sendEmailWithNewRequestDescription can open a mail app with the message prefilled.
 */
package com.elnorel.elnorel.feature.account.support.screens.new_request

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import newrequest.NewRequestState
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BmxBaseModalBottomSheetContainer
import com.elnorel.elnorel.feature.account.support.SupportDestination
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxButton
import app.ui.button.BmxTextButton as TextButton
import bottomsheet.BmxErrorBottomSheet
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.StatusBottomSheet
import account.support.components.SupportScreenHeader
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging3.AppLogger
import ui.textfield.BmxMultiLineTextField

/**
 * Bottom sheet showing the sending, sent and failed states of a new support request.
 */
@Composable
fun NewRequestDialogContainer(
    modifier: Modifier = Modifier,
    state: NewRequestState,
    onEvent: (NewRequestEvent) -> Unit = {},
    onAction: (SupportDestination?) -> Unit = {},
) {
    // The sheet starts hidden, and skipHalfExpanded makes it move only between hidden and fully
    // expanded. The state is remembered, so it survives recomposition.
    val bottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    val coroutineScope = rememberCoroutineScope()
    // hide is a suspend function, so it is launched on the composition's scope. This lambda only
    // animates the sheet away and sends no event, unlike the container's onDismiss, which reports
    // NewRequestEvent.Dismiss.
    val dismissDialog = { coroutineScope.launch { bottomSheetState.hide() } }

    // The sheet content is chosen by matching the value the container passes to the lambda, which
    // is fed from state.dialogState.
    BmxBaseModalBottomSheetContainer(
        modifier = modifier,
        sheetItem = state.dialogState,
        sheetState = bottomSheetState,
        onDismiss = { onEvent(NewRequestEvent.Dismiss) },
    ) { dialogViewState ->
        when (dialogViewState) {
            is NewRequestAction.CancelNewRequest -> {
                // For CancelNewRequest the sheet shows the sending status with no buttons, so the
                // user cannot act on it.
                StatusBottomSheet(
                    text = stringResource(R.string.new_request_sending),
                    imageRes = R.drawable.ic_bottom_saving,
                )
            }
            is NewRequestAction.ShowNewRequestError -> {
                // Keyed on Unit, the effect starts when this branch enters composition. The
                // navigation runs once each time the branch appears, and it is cancelled if the
                // branch leaves composition within 1200 ms.
                LaunchedEffect(Unit) {
                    delay(1200) // show the confirmation briefly, then return to the support root
                    onAction(SupportDestination.RootDestination)
                }

                StatusBottomSheet(
                    text = stringResource(R.string.new_request_sent),
                    subtitle = stringResource(R.string.new_request_sent_description),
                    imageRes = R.drawable.ic_bottom_saved,
                )
            }
            is NewRequestAction.SubmitNewRequest -> {
                // Launch an email with new request's description attached
                val context = LocalContext.current

                // For SubmitNewRequest the failure sheet appears. Both buttons hide the sheet, and
                // only the primary button also opens email with the current state.message as the
                // body.
                BmxErrorBottomSheet(
                    title = stringResource(R.string.new_request_sending_failed),
                ) {
                    Spacer(modifier = Modifier.height(52.dp))
                    BmxButton(
                        text = stringResource(R.string.new_request_send_email),
                        onClick = {
                            dismissDialog()
                            sendEmailWithNewRequestDescription(context, state.message)
                        },
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    TextButton(
                        text = stringResource(R.string.new_request_cancel),
                        onClick = {
                            dismissDialog()
                        },
                    )
                }
            }
        }
    }
}

@Composable
fun NewRequestScreen(
    state: NewRequestState,
    modifier: Modifier = Modifier,
    onNavigate: (SupportDestination?) -> Unit = {},
    onEvent: (NewRequestEvent) -> Unit = {},
) {
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Focus is requested once, after the first composition, so the FocusRequester is already
    // attached to the text field below and the field is focused on entry.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Column(
        modifier = modifier.background(color = ButterflyThemeAccessor.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Closing passes null to onNavigate, and the caller decides what a null destination does.
        SupportScreenHeader(
            title = stringResource(R.string.new_request_title),
            onClose = { onNavigate(null) },
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each edit is sent as DescriptionChanged, and the field shows state.message, so it
            // displays only what the state holder stores. Input is capped at 254 characters.
            BmxMultiLineTextField(
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .fillMaxWidth()
                    .height(247.dp),
                value = state.message,
                placeholder = stringResource(R.string.new_request_describe_issue_label),
                onValueChange = { onEvent(NewRequestEvent.DescriptionChanged(it)) },
                maxLength = 254,

                )
        }

        // The weighted spacer takes all the leftover height, which pins the send row to the bottom
        // of the outer Column.
        Spacer(modifier = Modifier.weight(1f))

        // imePadding lifts the send row above the soft keyboard while it is open.
        Row(
            modifier = Modifier
                .background(color = ButterflyThemeAccessor.colors.background.secondary)
                .padding(horizontal = 24.dp, vertical = 12.dp)
                .imePadding(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Spacer(modifier = Modifier.weight(1f))
            // The button is enabled for any non-empty message, including whitespace only such as "
            // ". Focus is cleared first so the keyboard closes before Submit carries the current
            // message.
            BmxButton(
                modifier = Modifier.height(34.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                enabled = state.message.isNotEmpty(),
                text = stringResource(R.string.new_request_send),
                iconRes = R.drawable.ic_send_vk,
                onClick = {
                    focusManager.clearFocus()
                    onEvent(NewRequestEvent.Submit(state.message))
                },
            )
        }
    }

    // The container is emitted after the Column and shares the screen's state. onNavigate is
    // reused as its onAction, so the sent status's delayed navigation goes to the same handler.
    NewRequestDialogContainer(
        state = state,
        onEvent = onEvent,
        onAction = onNavigate,
    )
}

/**
 * Opens a mail composer with a fixed subject and the description as body. If no app handles the
 * intent, the failure is only logged.
 */
private fun sendEmailWithNewRequestDescription(context: Context, description: String) {
    val subject = "Android Acme support request"
    // Uri.encode percent-encodes both parts so characters in the description cannot break the
    // query string. For example, "a & b" becomes a%20%26%20b.
    val emailUriString = "mailto:support@acme.example?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(
        description,
    )
    // ACTION_SENDTO with a mailto URI targets apps that handle mailto links, rather than any app
    // that accepts shared text.
    val openSendEmailIntent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse(emailUriString)
    }
    // startActivity throws ActivityNotFoundException when nothing can handle the intent. That
    // exception is caught here so the click does not crash the app.
    try {
        context.startActivity(openSendEmailIntent)
    } catch (e: ActivityNotFoundException) {
        AppLogger.instance().error("NewRequestScreen", "Email app not found!")
    }
}
