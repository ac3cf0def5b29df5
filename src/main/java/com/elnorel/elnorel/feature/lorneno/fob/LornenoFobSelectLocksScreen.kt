/*
 * Shows a searchable list of locks for choosing which ones a fob covers, driven by state from
 * LornenoFobSelectLocksViewModel. Back, save, search edits and row taps are wrapped as
 * LornenoFobSelectLocksEvent values and passed to handleUiEvent. Leaving the screen happens only
 * when the view model emits FobNavigation.NavigateBack on navigationEventsFlow, which is forwarded
 * to onNavigateBack. The private content composable takes only state and a callback, so it renders
 * without a view model.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.ui.button.BmxPrimaryIconButton as PrimaryIconButton

import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.top_bar.BmxTopBarSearchAddon as topBarSearchAddon

import component.divider

import app.lorneno.SelectLocksViewState
import app.lorneno.SelectableLockRow

import org.koin.androidx.compose.koinViewModel

import theme.AppTheme

import topbar.TopBarWithActionIcon

/**
 * Entry composable for the Fob Select Locks destination.
 */
@Composable
fun LornenoFobSelectLocksScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: LornenoFobSelectLocksViewModel = koinViewModel(),
) {
    // Collection runs only while the lifecycle is at least STARTED, and each new state recomposes
    // the content below.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on the view model, so the collector starts once per instance, restarts if another
    // instance is passed, and is cancelled when this composable leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.navigationEventsFlow.collect { event ->
            when (event) {
                // BackClicked is never handled here directly; the caller's onNavigateBack runs
                // only when this event arrives from the view model.
                FobNavigation.NavigateBack.INSTANCE -> onNavigateBack()
            }
        }
    }

    // The method reference makes handleUiEvent the single sink for every user action on the
    // screen.
    LornenoFobSelectLocksScreenContent(
        onEvent = viewModel::handleUiEvent,
        state = state,
    )
}

/**
 * Stateless content of the Fob Select Locks screen, driven by the given state and event callback.
 */
@Composable
private fun LornenoFobSelectLocksScreenContent(
    onEvent: (LornenoFobSelectLocksEvent) -> Unit,
    state: SelectLocksViewState,
) {
    // The same list state goes to both the top bar and the LazyColumn, so the top bar gets the
    // list's scroll position.
    val listState = rememberLazyListState()

    // The subtitle's first format argument is the count of selected device ids, so with three
    // selected the string receives 3.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        topBar = {
            TopBarWithActionIcon(
                title = stringResource(R.string.lorneno_fob_select_locks_screen_title),
                subtitle = stringResource(
                    R.string.lorneno_fob_select_locks_screen_subtitle,
                    state.selectedDeviceIds.size,
                    22,
                ),
                onBackClick = { onEvent(LornenoFobSelectLocksEvent.BackClicked) },
                state = listState,
                actionIcon = {
                    PrimaryIconButton(
                        onClick = { onEvent(LornenoFobSelectLocksEvent.SaveClicked) },
                        icon = Icons.Rounded.Check,
                        contentDescription = stringResource(R.string.save),
                    )
                },
            ) {
                // The field shows state.searchQuery, so each keystroke makes a round trip through
                // the view model and the text changes only when new state carries it.
                topBarSearchAddon(
                    hint = stringResource(R.string.lorneno_choose_lock_search_hint),
                    query = state.searchQuery,
                    onQueryChange = {
                        onEvent(LornenoFobSelectLocksEvent.SearchQueryChanged(it))
                    },
                )
            }
        },
        containerColor = AppTheme.colors.background.primary,
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the list all height left in the column.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = AppTheme.dimens.spacing().medium()),
                ) {
                    // Keying by deviceId keeps row identity when the list is filtered or
                    // reordered; a repeated deviceId makes LazyColumn throw.
                    items(
                        count = state.locks.size,
                        key = { index -> state.locks[index].deviceId },
                    ) { index ->
                        val lock = state.locks[index]
                        // The click sends the lock's deviceId rather than its index, so it still
                        // names the right lock after the list changes.
                        SelectLocksListRow(
                            row = lock,
                            onClick = {
                                onEvent(LornenoFobSelectLocksEvent.LockSelected(lock.deviceId))
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * One list row: the lock name, a check icon only when selected, and a divider underneath.
 */
@Composable
private fun SelectLocksListRow(row: SelectableLockRow, onClick: () -> Unit) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(AppTheme.dimens.spacing().medium()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the name fill the remaining width and pushes the check icon to the
            // row's end.
            Text(
                text = row.name,
                modifier = Modifier.weight(1f),
                color = AppTheme.colors.primaryText(),
                style = AppTheme.typography.body(),
            )
            // The end padding gives the spacer a small width, keeping a gap before the icon.
            Spacer(modifier = Modifier.padding(end = AppTheme.dimens.spacing().small()))
            if (row.isSelected) {
                Icon(
                    painter = painterResource(R.drawable.ic_check),
                    contentDescription = stringResource(R.string.selected),
                    tint = AppTheme.colors.primaryText(),
                )
            }
        }
        // Drawn after every row, including the last one.
        divider()
    }
}
