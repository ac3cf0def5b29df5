/*
 * Shows a report-an-issue form in a modal bottom sheet that opens already expanded, focuses its
 * text field and raises the keyboard. Each edit to the text is kept in local state and also passed
 * to the caller through onMessageChange. The send button only calls onClick, so the caller must
 * rely on the text it has collected from those changes. The caller hears about dismissal in two
 * ways: the header button hides the keyboard and then calls onDismiss, and a collector calls
 * onDismiss once the sheet is no longer visible. While isLoading is true, a half-transparent layer
 * with a spinner is drawn over the sheet.
 */
package com.elnorel.elnorel.ui.help.components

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
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.text.ReportIssueTextField
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The opt-ins cover the experimental bottom sheet state API and LocalSoftwareKeyboardController
 * used below.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun ReportIssueView(
    isLoading: Boolean,
    onMessageChange: (String) -> Unit,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    ButterflyTheme {
        Box {
            // Remembered so the same requester survives recomposition. It is attached to the text
            // field's modifier, which lets the first LaunchedEffect move focus into it.
            val focusRequester = remember { FocusRequester() }
            val keyboardController = LocalSoftwareKeyboardController.current
            // Starting Expanded matters for the visibility collector further down. snapshotFlow
            // emits the current value first, so a sheet that started Hidden would emit false at
            // once and dismiss immediately.
            val sheetState = rememberModalBottomSheetState(
                initialValue = ModalBottomSheetValue.Expanded,
            )
            // Scope is tied to this composition and is used by the close button's click handler.
            val scope = rememberCoroutineScope()

            // The constant key makes this run once each time the view enters composition. Effects
            // run after the composition is applied, so the focusRequester modifier is already
            // attached when requestFocus is called. The keyboard is shown 300 ms later. The
            // controller is nullable, so show is skipped when none is provided.
            LaunchedEffect(true) {
                focusRequester.requestFocus()
                delay(300)
                keyboardController?.show()
            }

            ModalBottomSheetLayout(
                sheetContent = {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(12.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                // weight(1f) gives the title all the row width not taken by the
                                // icon button. wrapContentWidth then centres the text inside that
                                // remaining space rather than across the full row.
                                Text(
                                    stringResource(id = R.string.support_report_issue),
                                    modifier = Modifier
                                        .weight(1f)
                                        .wrapContentWidth(Alignment.CenterHorizontally),
                                    color = AppTheme.colors.surface.text,
                                    style = AppTheme.typography.body1,
                                )

                                // The keyboard is hidden before dismissal is handed to the caller.
                                // The sheet state itself is not changed here.
                                IconButton(
                                    onClick = {
                                        scope.launch {
                                            keyboardController?.hide()
                                            onDismiss()
                                        }
                                    },
                                ) {}
                            }
                            Divider(
                                color = Color.Gray,
                                thickness = 1.dp,
                                modifier = Modifier
                                    .fillMaxWidth()
                            )

                            Spacer(modifier = Modifier.height(26.dp))

                            // Declared inside the sheet content, starting empty. It keeps the
                            // typed text across recompositions while this content stays composed.
                            // The field shows this local value, not one supplied by the caller.
                            var message by remember { mutableStateOf("") }

                            // Every change updates the local message first and then forwards the
                            // same string to onMessageChange. For example, typing "ab" yields two
                            // calls, "a" then "ab".
                            ReportIssueTextField(
                                value = message,
                                onValueChange = {
                                    message = it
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
                                verticalAlignment = Alignment.Top,
                            ) {
                                Box(
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // onClick is passed through unchanged and receives no text.
                                    // The caller sends whatever it last got from onMessageChange.
                                    BmxButton(
                                        text = stringResource(id = R.string.support_share),
                                        icon = R.drawable.ic_send_active,
                                        onClick = onClick
                                    )
                                }
                            }

                        }
                    }

                },
                sheetState = sheetState,
                sheetShape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp),
                sheetBackgroundColor = AppTheme.colors.surface.background,
            ) { }

            // Keyed on sheetState, so collection restarts only if that state object changes.
            // Because the sheet starts Expanded, the first emission is true and does nothing. Any
            // later change to not visible, such as a swipe down, calls onDismiss.
            LaunchedEffect(sheetState) {
                snapshotFlow { sheetState.isVisible }
                    .collect {
                        if (!it) {
                            onDismiss()
                        }
                    }

            }


            // Drawn after the sheet inside the same Box, so it is stacked above it. The layer uses
            // the surface background colour at half alpha, with the spinner centred on top.
            if (isLoading)
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.surface.background.copy(alpha = 0.5f))
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
        }
    }
}
