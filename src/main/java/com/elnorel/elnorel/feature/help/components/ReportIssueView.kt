/*
 * Shows a report-an-issue form in a modal bottom sheet that opens at full height, with a title, a
 * close button, a message field and a send button. ReportIssueView wraps the form in AppTheme, and
 * ReportIssueContent keeps the typed text in local state while passing each edit up through
 * onMessageChange. The send button calls onClick with no arguments, so the caller must keep the
 * latest text it received. onDismiss is reached in two ways: the close button hides the keyboard
 * and then calls it, and a collector calls it whenever the sheet stops being visible. While
 * isLoading is true, a half-transparent layer with a spinner is drawn over the sheet.
 */
package com.elnorel.elnorel.feature.help.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppStyle
import theme.AppTheme
import textfield.reportIssueTextField
import button.IconTextButton

@Composable
fun ReportIssueView(
    isLoading: Boolean,
    onMessageChange: (String) -> Unit,
    onClick: () -> Unit,
    onDismiss: () -> Unit
) {
    AppTheme {
        // The arguments are positional and follow ReportIssueContent's parameter order, which is
        // not this function's order. onDismiss and onClick are both () -> Unit, so swapping them
        // here would still compile.
        ReportIssueContent(onDismiss, isLoading, onMessageChange, onClick)
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ReportIssueContent(
    onDismiss: () -> Unit,
    isLoading: Boolean,
    onMessageChange: (String) -> Unit,
    onClick: () -> Unit
) {
    Box {
        // Starting Expanded with skipHalfExpanded shows the sheet at full height at once. A swipe
        // down then goes straight to hidden, with no half-open stop.
        val modalBottomSheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Expanded,
            skipHalfExpanded = true
        )
        val coroutineScope: CoroutineScope = rememberCoroutineScope()
        val focusRequester = remember { FocusRequester() }
        // The controller can be null, so every use below goes through a safe call.
        val keyboardController: SoftwareKeyboardController? = LocalSoftwareKeyboardController.current

        // Focus the message field, then bring up the keyboard once the sheet has settled
        LaunchedEffect(true) {
            focusRequester.requestFocus()
            delay(300)
            keyboardController?.show()
        }

        // The empty content lambda leaves nothing behind the sheet, so the layout is used only to
        // present the sheet and its scrim.
        ModalBottomSheetLayout(
            sheetBackgroundColor = AppStyle.colors.base.background,
            sheetShape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp),
            sheetContent = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the title all the row width the close button leaves
                            // free. wrapContentWidth then centres the text in that space, so it
                            // sits centred left of the button, not across the full row.
                            Text(
                                stringResource(R.string.support_report_issue),
                                Modifier
                                    .weight(1f)
                                    .wrapContentWidth(Alignment.CenterHorizontally),
                                color = AppStyle.colors.base.textPrimary,
                                style = AppStyle.typography.title
                            )

                            // This calls onDismiss after hiding the keyboard, but it does not
                            // animate the sheet closed. Closing is left to the caller.
                            IconButton(
                                onClick = {
                                    coroutineScope.hideKeyboardAndInvoke(
                                        keyboardController,
                                        onDismiss
                                    )
                                }
                            ) {
                                Icon(Icons.Filled.Close, contentDescription = "Close")
                            }
                        }

                        Divider(
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Color.Gray,
                            thickness = 1.dp
                        )

                        Spacer(modifier = Modifier.height(26.dp))

                        // The text lives only here and starts empty each time this content enters
                        // composition. The parent gets copies through onMessageChange but has no
                        // way to set or clear the field.
                        var messageText by remember { mutableStateOf("") }

                        // This is the field that the startup effect focuses through
                        // focusRequester. Its size is fixed at 342 by 228 dp rather than following
                        // the sheet width.
                        reportIssueTextField(
                            messageText = messageText,
                            onMessageChanged = {
                                messageText = it
                                onMessageChange(it)
                            },
                            modifier = Modifier
                                .focusRequester(focusRequester)
                                .width(342.dp)
                                .height(228.dp)
                        )

                        Spacer(modifier = Modifier.height(33.dp))

                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            Box(
                                contentAlignment = Alignment.Center
                            ) {
                                // onClick is passed through unchanged. The button knows nothing
                                // about messageText.
                                IconTextButton(
                                    text = stringResource(R.string.support_share),
                                    iconRes = R.drawable.ic_send_active,
                                    onClick = onClick
                                )
                            }
                        }
                    }
                }
            },
            sheetState = modalBottomSheetState,
            content = {}
        )

        // The effect is keyed on the remembered sheet state, so the collector starts once.
        // snapshotFlow first emits the current value, true because the sheet starts Expanded, and
        // then emits only changes. When a swipe down or a tap on the scrim hides the sheet,
        // isVisible turns false and onDismiss runs.
        LaunchedEffect(modalBottomSheetState) {
            snapshotFlow { modalBottomSheetState.isVisible }.collect { isVisible ->
                if (!isVisible) {
                    onDismiss()
                }
            }
        }

        // This is declared after the sheet layout in the same Box, so it is drawn on top of the
        // sheet. Its fill is the theme background at half alpha, which dims the form beneath the
        // spinner.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppStyle.colors.base.background.copy(alpha = 0.5f))
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Hides the keyboard, if there is a controller, and then calls onInvoke, both inside one coroutine
 * launched in the given scope. Here that scope comes from rememberCoroutineScope, so the job is
 * tied to this composable and is cancelled if the composable leaves composition before the job
 * runs.
 */
private fun CoroutineScope.hideKeyboardAndInvoke(
    keyboardController: SoftwareKeyboardController?,
    onInvoke: () -> Unit
) {
    launch {
        keyboardController?.hide()
        onInvoke()
    }
}
