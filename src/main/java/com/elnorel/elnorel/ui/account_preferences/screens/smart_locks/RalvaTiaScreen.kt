/*
 * Renders a smart-lock list screen from a SmartLocksState: a fixed header with a back action, a
 * scrollable list of locks, and a bottom-sheet container. Tapping a lock turns it into an Enable
 * or Disable RalvaTiaEvent, based on the lock's current isEnabled flag, and passes it to onEvent.
 * The screen keeps no state of its own, so what changes after an event depends on the caller. The
 * bottom-sheet container gets the same state, events flow and callbacks as the list.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.smart_locks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.bottom_sheets.RalvaTiaBottomSheetContainer
import com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.components.SmartLockItem
import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader

import model.SmartLocksState
import theme.AppTheme

/**
 * The events parameter defaults to a flow that emits nothing, so callers that have no one-off
 * events can leave it out.
 */
@Composable
fun RalvaTiaScreen(
    state: SmartLocksState,
    modifier: Modifier = Modifier,
    events: Flow<RalvaTiaEvent> = flow { },
    onEvent: (RalvaTiaEvent) -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        backgroundColor = AppTheme.colors.background.primary,
    ) { paddingValues ->
        Box(
            modifier = Modifier.padding(paddingValues),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                BmxDetailsActionHeader(
                    title = stringResource(id = R.string.account_option_salto_ks_lock),
                    modifier = Modifier.fillMaxWidth(),
                    action = BackAction(onBackClick),
                )
                // Only this inner column scrolls, so the header above it stays in place while a
                // long lock list moves.
                Column(
                    modifier = Modifier.verticalScroll(
                        state = rememberScrollState()
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With an empty lock list, no section and none of its spacers are composed,
                    // and only the header shows.
                    if (state.ralvaTia.isNotEmpty()) {
                        RalvaTiaSection(
                            state = state,
                            modifier = Modifier.padding(horizontal = 24.dp),
                            onEvent = onEvent
                        )
                    }
                }
            }
        }

        // Composed after the Box in the same Scaffold content, so it shares the state and
        // callbacks of the list, including onBackClick.
        RalvaTiaBottomSheetContainer(
            state = state,
            events = events,
            onEvent = onEvent,
            onBackClick = onBackClick,
        )
    }
}

@Composable
private fun RalvaTiaSection(
    state: SmartLocksState,
    modifier: Modifier = Modifier,
    onEvent: (RalvaTiaEvent) -> Unit = {}
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Spacing adds up as 32 dp at the top and 24 dp after each lock, for example 32, lock, 24,
        // lock, 24 for two locks.
        Spacer(modifier = Modifier.height(32.dp))
        state.ralvaTia.forEach { lock ->
            SmartLockItem(
                smartLock = lock,
                onClick = {
                    if (lock.isEnabled) onEvent(RalvaTiaEvent.Disable(lock))
                    else onEvent(RalvaTiaEvent.Enable(lock))
                },
            )
            Spacer(modifier = Modifier.height(24.dp))
        }
        // Adds 8 dp after the last 24 dp gap, so the last lock has 32 dp below it, the same as the
        // top gap.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
