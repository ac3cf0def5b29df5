/*
 * Shows the locks found by a view model as a searchable list, and reports the user's pick or exit
 * through two callbacks. The entry composable collects the model's state in a lifecycle-aware way
 * and starts two effects keyed on the model. One effect turns navigation events into
 * onLockSelected or onComplete. The other shows an error bottom sheet when the scan stream emits
 * FobStep.FobStepStart.INSTANCE, and sends that sheet's button results back as leave or retry.
 * Everything below the entry point only reads state and calls the onUiEvent event sink.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel

import app.lorneno.ChooseLockViewState
import theme.AppTheme
import button.PrimaryButton
import app.ui.compose.BlockingLoadingOverlay
import component.divider as ListDivider
import topbar.TopBarWithBackAndClose

import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.ConfigurableBottomSheet
import com.elnorel.elnorel.component.top_bar.BmxTopBarSearchAddon as topBarSearchAddon
import com.elnorel.elnorel.model.domain.LornenoLock

@Composable
public fun LornenoFobChooseLockScreen(
    onComplete: () -> Unit = {},
    onLockSelected: (LornenoLock) -> Unit = { _ -> },
    model: LornenoFobChooseLockViewModel = koinViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // A safe cast: if the context is not a FragmentActivity, activity is null and the error sheet
    // is skipped without any signal.
    val activity = context as? FragmentActivity
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on model, so collection restarts only when a different model instance is passed in,
    // and stops when this composable leaves composition.
    LaunchedEffect(model) {
        model.navigationEvents.collect { selection ->
            when (selection) {
                is LockSelection.LockSelected -> onLockSelected(selection.lock)
                // Clear ends the whole flow, the same way the sheet's primary button does.
                LockSelection.Clear -> onComplete()
            }
        }
    }
    LaunchedEffect(model) {
        model.scanEvents.collect { step ->
            when (step) {
                FobStep.FobStepStart.INSTANCE -> {
                    val fragmentManager = activity?.supportFragmentManager
                    // With no fragment manager, neither the listener nor the sheet is set up, so a
                    // scan start step shows nothing.
                    if (fragmentManager != null) {
                        // Primary button leaves the flow, secondary one retries
                        fragmentManager.setFragmentResultListener(
                            "ChooseLockError",
                            lifecycleOwner,
                        ) { _, bundle ->
                            when (bundle.getString("action")) {
                                "primary_button" -> onComplete()
                                "secondary_button" -> model.handleUiEvent(LockListEvent.Confirm)
                            }
                        }
                        // The listener is registered before show so the sheet's result has a
                        // receiver. The listener is bound to lifecycleOwner, and a later
                        // registration under the same request key replaces the earlier one instead
                        // of adding a second. The requestKey here must equal the listener's key.
                        ConfigurableBottomSheet
                            .createWithResources(
                                titleRes = R.string.lorneno_choose_lock_error_title,
                                bodyRes = R.string.lorneno_choose_lock_error_body,
                                primaryButtonTitleRes = R.string.ok,
                                secondaryButtonTitleRes = R.string.retry,
                                requestKey = "ChooseLockError",
                            ).show(fragmentManager, "ConfigurableBottomSheet")
                    }
                }
            }
        }
    }

     // Passing the model's handler as a plain function lets the content render from state alone,
     // for example in previews.
     LornenoFobChooseLockScreenContent(
         onUiEvent = model::handleUiEvent,
         viewState = state,
     )
}

@Composable
internal fun LornenoFobChooseLockScreenContent(
    onUiEvent: (LockListEvent) -> Unit,
    viewState: ChooseLockViewState,
) {
    // The same scroll state goes to both the top bar and the list, so the top bar sees the list's
    // scroll position.
    val listState = rememberLazyListState()

    // Status bar insets are applied once, around the whole Scaffold. The body then adds
    // innerPadding for the top bar.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        topBar = { screenTopBar(listState, onUiEvent, viewState) },
        containerColor = AppTheme.colors.background.primary
    ) { innerPadding ->
        ChooseLockBody(viewState, onUiEvent, listState, innerPadding)
    }
}

@Composable
private fun ChooseLockBody(
    viewState: ChooseLockViewState,
    onUiEvent: (LockListEvent) -> Unit,
    state: LazyListState,
    innerPadding: PaddingValues,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
    ) {
        // The branch order matters. Loading wins over everything. The empty state needs both
        // scanComplete and an empty filtered list. For example, isLoading false, scanComplete
        // false and no locks falls through to an empty LazyColumn, not the retry prompt.
        when {
            viewState.isLoading -> BlockingLoadingOverlay()
            // Retry here sends Confirm, the same event as the error sheet's secondary button.
            viewState.scanComplete && viewState.filteredLocks.isEmpty() -> EmptyLockState { onUiEvent(LockListEvent.Confirm) }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = state,
                contentPadding = PaddingValues(bottom = AppTheme.dimens.spacing.medium),
            ) {
                items(
                    items = viewState.filteredLocks,
                    key = { lock -> lock.deviceId },
                ) { lock ->
                    LockRow(lock = lock, onClick = { onUiEvent(LockListEvent.OnLockSelected(lock)) })
                    // A divider follows every row, including the last one.
                    ListDivider()
                }
            }
        }
    }
}

@Composable
private fun LockRow(
    lock: LornenoLock,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(AppTheme.dimens.spacing.medium),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = lock.name,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.bodyLarge,
        )
        // The paired label is added only for paired locks. Unpaired rows show just the name across
        // the full width.
        if (lock.isPaired) {
            Text(
                text = stringResource(R.string.lorneno_choose_lock_paired),
                color = AppTheme.colors.textSecondary,
                modifier = Modifier.padding(start = AppTheme.dimens.spacing.medium),
                style = AppTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun EmptyLockState(onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = AppTheme.dimens.spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.lorneno_choose_lock_no_locks_title),
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(AppTheme.dimens.spacing.small))
        Text(
            text = stringResource(R.string.lorneno_choose_lock_no_locks_message),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(AppTheme.dimens.spacing.large))
        PrimaryButton(
            text = stringResource(R.string.retry),
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun screenTopBar(
    state: LazyListState,
    onUiEvent: (LockListEvent) -> Unit,
    viewState: ChooseLockViewState
) {
    TopBarWithBackAndClose(
        state = state,
        title = stringResource(R.string.lorneno_choose_lock_title),
        onCloseClick = { onUiEvent(LockListEvent.Cancel) }
    ) {
        // The addon shows viewState.searchQuery and reports each edit as OnSearchQueryChanged. The
        // list below renders filteredLocks from state, not this query directly.
        topBarSearchAddon(
            stringResource(R.string.lorneno_choose_lock_search_hint),
            viewState.searchQuery,
            onQueryChange = { onUiEvent(LockListEvent.OnSearchQueryChanged(it)) }
        )
    }
}
