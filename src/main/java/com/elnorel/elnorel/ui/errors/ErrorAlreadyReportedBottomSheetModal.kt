/*
 * Shows a modal bottom sheet telling the user that an error they hit has already been reported and
 * is being worked on, and reports dismissal through the single onClick callback. The sheet starts
 * hidden, and a launched effect animates it open when it first enters the composition. That effect
 * and the close icon share one remembered sheet state and coroutine scope, so both drive the same
 * sheet. The content is a vertical stack of a close icon, title, illustration, subtext and an Okay
 * button, inside a box sized to a fraction of the screen height.
 */
package com.elnorel.elnorel.ui.errors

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import app.ui.button.BmxButton
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import kotlinx.coroutines.launch

@Composable
fun ErrorAlreadyReportedBottomSheetModal(
    onClick: () -> Unit
) {
    // Starting hidden lets the effect below animate the sheet up from off screen, rather than
    // having it appear already open.
    val bottomSheetValue = ModalBottomSheetValue.Hidden

    ButterflyTheme {
        // The sheet's animations take 500 ms; show() below goes straight to Expanded.
        val expandAnimation = tween<Float>(500)
        // The state is remembered, so recompositions reuse the same sheet position instead of
        // resetting it to Hidden; skipHalfExpanded = true removes the half-height resting point.
        val sheetState = rememberModalBottomSheetState(bottomSheetValue, expandAnimation, skipHalfExpanded = true)
        val screenHeight = LocalConfiguration.current.screenHeightDp.dp
        // The sheet content is 60% of the screen height; for an 800 dp tall screen that is 480 dp.
        // Because the height is read from LocalConfiguration, it follows configuration changes
        // such as rotation.
        val customizedBottomSheetHeight = screenHeight * 0.6f
        // The opening effect and the close icon both launch into this scope, so both animate the
        // same sheetState.
        val coroutineScope = rememberCoroutineScope()

        // Expand the sheet once when it first enters the composition
        LaunchedEffect(true) {
            coroutineScope.launch {
                // show() suspends until the expand animation finishes.
                sheetState.show()
            }
        }

        val sheetBgColor = AppTheme.colors.base.background
        val sheetShape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp)

        // content is empty, so nothing from this function is drawn behind the sheet's scrim.
        ModalBottomSheetLayout(
            sheetState = sheetState,
            sheetShape = sheetShape,
            sheetBackgroundColor = sheetBgColor,
            content = {},
            sheetContent = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(customizedBottomSheetHeight),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Arrangement.End on the surrounding row places this close icon at the
                            // right end.
                            IconButton(
                                onClick = {
                                    coroutineScope.launch {
                                        // hide() suspends until the sheet has animated out, so
                                        // onClick runs only after the sheet is off screen. The
                                        // caller can then remove this composable without cutting
                                        // the animation short.
                                        sheetState.hide()
                                        onClick()
                                    }
                                },
                                content = {
                                    Icon(
                                        imageVector = Icons.Filled.Close,
                                        contentDescription = null
                                    )
                                }
                            )
                        }

                        // Title text
                        Text(
                            text = stringResource(id = R.string.support_error_occurred_again),
                            modifier = Modifier.padding(12.dp),
                            color = AppTheme.colors.base.text,
                            textAlign = TextAlign.Center,
                            style = AppTheme.typography.title
                        )

                        // The spacers set the vertical rhythm between sections: 16 dp after the
                        // title, 12 dp around the subtext and 24 dp below the button.
                        Spacer(modifier = Modifier.height(16.dp))

                        // Image
                        Image(
                            painter = painterResource(id = R.drawable.error_construction),
                            contentDescription = "We are still working on a fix for this issue.",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(100.dp)
                                .width(100.dp)
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        // Working on it subtext
                        Box(
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(id = R.string.support_error_working_onit),
                                modifier = Modifier.padding(16.dp),
                                color = AppTheme.colors.base.text,
                                textAlign = TextAlign.Center,
                                style = AppTheme.typography.body
                            )
                        }

                        Spacer(modifier = Modifier.height(12.dp))

                        // Okay button
                        Box(
                            contentAlignment = Alignment.Center
                        ) {
                            // Unlike the close icon, this button calls onClick straight away
                            // without hiding the sheet first. Any exit animation on this path
                            // therefore depends on what the caller does.
                            BmxButton(
                                text = stringResource(R.string.support_okay),
                                onClick = { onClick() }
                            )
                        }

                        // This bottom spacing keeps the button clear of the sheet's lower edge.
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
            }
        )
    }
}
