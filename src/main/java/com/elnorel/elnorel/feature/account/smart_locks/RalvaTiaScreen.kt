/*
 * Draws a full-screen smart-lock list: a fixed header with a back action, a scrollable column of
 * lock items built from RalvaTiaState, and a bottom-sheet container in the same Scaffold. Clicking
 * an item sends a connect or disconnect RalvaTiaEvent through onEvent, depending on whether that
 * item is connected. The bottom-sheet container gets the same state, eventFlow, onEvent and
 * onBack, so its events and back navigation also reach the caller's callbacks.
 */
package com.elnorel.elnorel.feature.account.smart_locks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.smart_locks.bottom_sheets.RalvaTiaBottomSheetContainer
import component.header.BackAction
import component.header.BmxDetailsActionHeader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import smartlock3.SmartLockItem
import ralvatia.RalvaTiaState
import app.theme.ButterflyThemeAccessor

/**
 * With the defaults, the eventFlow emits nothing and every callback does nothing, so a state alone
 * is enough to render.
 */
@Composable
internal fun RalvaTiaScreen(
    state: RalvaTiaState,
    modifier: Modifier = Modifier,
    eventFlow: Flow<Any> = flow {},
    onEvent: (RalvaTiaEvent) -> Unit = {},
    onBack: () -> Unit = {}
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        backgroundColor = ButterflyThemeAccessor.colors.background.primary,
    ) { paddingValues ->
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(paddingValues),
        ) {
            Column {
                BmxDetailsActionHeader(
                    title = stringResource(R.string.account_option_salto_ks_lock),
                    modifier = Modifier.fillMaxWidth(),
                    leadingAction = BackAction(onBack),
                )

                // Only this inner column scrolls, so the header stays in place above the list.
                Column(
                    modifier = Modifier.verticalScroll(
                        rememberScrollState()
                    )
                ) {
                    // An empty list renders no section at all, spacers included, leaving only the
                    // header and the bottom-sheet container.
                    if (state.ralvaTia.isNotEmpty()) {
                        RalvaTiaSection(
                            state = state,
                            modifier = Modifier.padding(
                                horizontal = 24.dp,
                            ),
                            onEvent = onEvent
                        )
                    }
                }
            }
        }
        // Emitted after the Box, so it is drawn above the list, and unlike the Box it is not given
        // paddingValues.
        RalvaTiaBottomSheetContainer(
            state = state,
            eventFlow = eventFlow,
            onEvent = onEvent,
            onBack = onBack
        )
    }
}

@Composable
private fun RalvaTiaSection(
    state: RalvaTiaState,
    modifier: Modifier = Modifier,
    onEvent: (RalvaTiaEvent) -> Unit = {}
) {
    Column(modifier = modifier) {
        Spacer(modifier = Modifier.height(32.dp))

        state.ralvaTia.forEach { item ->
            SmartLockItem(
                state = item,
                onClick = {
                    if (item.isConnected) {
                        onEvent(RalvaTiaEvent.DisconnectSmartLockEvent(item))
                    } else {
                        onEvent(RalvaTiaEvent.ConnectSmartLockEvent(item))
                    }
                },
            )
            Spacer(modifier = Modifier.height(24.dp))
        }
        // Each item is followed by 24dp, so this adds 8dp after the last one, giving 32dp at the
        // bottom to match the top gap.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
