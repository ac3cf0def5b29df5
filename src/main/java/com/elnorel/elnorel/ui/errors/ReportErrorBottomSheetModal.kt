/*
 * Shows an error notice in a modal bottom sheet that opens itself when first composed and offers
 * two exits: report the issue through onClick, or dismiss through onDismiss. The sheetOpened flag
 * connects the buttons to the state collector at the end. The collector raises the flag once the
 * sheet leaves Hidden. The buttons clear the flag before awaiting hide(), so the collector ignores
 * the Hidden state they cause. A swipe or scrim tap reaches Hidden with the flag still set, and
 * the collector then calls onDismiss.
 */
package com.elnorel.elnorel.ui.errors

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import app.ui.button.BmxPrimaryButton as PrimaryButton
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.compose.theme.MainTheme
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ReportErrorBottomSheetModal(
    onClick: () -> Unit,
    onDismiss: () -> Unit
) {
    MainTheme() {
        // Stays false until the sheet first settles in a non-hidden value, so the initial Hidden
        // state does not count as a dismissal.
        val sheetOpened = remember { mutableStateOf(false) }
        // Used for both the show and the hide animation, so each button's callback waits about 500
        // ms for hide() to finish.
        val animationSpec: TweenSpec<Float> = tween(durationMillis = 500)
        // With skipHalfExpanded, show() goes straight to Expanded, and the only values the
        // collector sees are Hidden and Expanded.
        val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, animationSpec, skipHalfExpanded = true)
        // The sheet takes 60% of the screen height, so an 800 dp tall screen gives a 480 dp sheet.
        val sheetHeight = LocalConfiguration.current.screenHeightDp.dp * 0.6f
        val coroutineScope = rememberCoroutineScope()
        // The constant key runs this once per entry into composition. show() runs in the
        // remembered scope, so it is not tied to this effect's coroutine.
        LaunchedEffect(true) {
            coroutineScope.launch {
                sheetState.show()
            }
        }
        // Only the top corners are rounded because the sheet rises from the bottom edge.
        val shape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp)
        // content is empty, so the sheet and its scrim sit over whatever the caller composes
        // behind this.
        ModalBottomSheetLayout(
            sheetContent = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(sheetHeight),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Arrangement.End places the close button at the top right of the sheet.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            IconButton(onClick = {
                                coroutineScope.launch {
                                    // hide() suspends until the hide animation finishes, so
                                    // onDismiss runs only after the sheet is gone. Clearing
                                    // sheetOpened first keeps the collector below from calling it too.
                                    sheetOpened.value = false
                                    sheetState.hide()
                                    onDismiss()
                                }
                            }) {
                                ComposableSingletons.closeIconLambda()
                            }
                        }
                        Text(
                            text = stringResource(id = R.string.support_error_occurred),
                            color = AppTheme.colors.palette.onSurface,
                            style = AppTheme.typography.headline
                        )
                        Spacer(Modifier.height(12.dp))
                        Image(
                            painter = painterResource(id = R.drawable.oops_error_face),
                            contentDescription = "Error occurred",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(100.dp)
                                .width(100.dp),
                        )
                        Spacer(Modifier.height(12.dp))
                        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
                            Text(
                                modifier = Modifier
                                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                                text = stringResource(id = R.string.support_error_share_details),
                                color = AppTheme.colors.palette.onSurface,
                                textAlign = TextAlign.Center,
                                style = AppTheme.typography.body
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
                            // Uses the same clear, hide, then call order as the close button, but
                            // ends in onClick, so onDismiss is not called on this path.
                            PrimaryButton(
                                text = stringResource(id = R.string.support_report_issue),
                                onClick = {
                                    coroutineScope.launch {
                                        // The flag is cleared before hide(), so the Hidden value
                                        // that hide() produces does not also trigger onDismiss in
                                        // the collector.
                                        sheetOpened.value = false
                                        sheetState.hide()
                                        onClick()
                                    }
                                }
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
                            // Calls onDismiss directly without hide() and without clearing
                            // sheetOpened, so it leaves the sheet state as it is.
                            TextButton(onClick = onDismiss) {
                                ComposableSingletons.ReportErrorBottomSheetModal.buttonTextLambda(this)
                            }
                        }
                        Spacer(Modifier.height(46.dp))
                    }
                }
            },
            sheetState = sheetState,
            sheetShape = shape,
            sheetBackgroundColor = AppTheme.colors.palette.surface,
            content = {}
        )

        // Dismiss once the sheet is hidden again after it has been shown
        LaunchedEffect(sheetState) {
            // snapshotFlow emits the current value at once and then on each change. currentValue
            // changes only when an animation settles. For example: Hidden with the flag false is
            // ignored, then Expanded raises the flag, then a swipe to Hidden calls onDismiss.
            snapshotFlow { sheetState.currentValue }.collect { destValue ->
                if (destValue == ModalBottomSheetValue.Hidden && sheetOpened.value) {
                    onDismiss()
                } else if (destValue != ModalBottomSheetValue.Hidden) {
                    // Any non-hidden value marks the sheet as shown, so a later return to Hidden
                    // counts as a dismissal.
                    sheetOpened.value = true
                }
            }
        }

    }
}
