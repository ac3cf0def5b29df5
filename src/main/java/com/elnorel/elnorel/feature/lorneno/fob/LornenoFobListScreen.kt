/*
 * Draws a tenant's fob list and links it to LornenoFobListViewModel in both directions. Taps on
 * the new-fob button and on a row's block action go to the view model as FobListEvent values. The
 * view model answers over two flows, and the screen turns their events into the caller's callbacks
 * or into a confirmation dialog. Blocking takes two steps: when the view model emits
 * ShowBlockFobConfirmationDialog, the screen stores the fob in local state and shows a dialog, and
 * confirming sends BlockConfirmed. Reprogramming skips the view model entirely, because a row tap
 * calls onEditFobSelected directly.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.lorneno.LornenoFobListComposables
import app.lorneno.TenantFobListViewState
import app.ui.compose.BlockingLoadingOverlay
import button.PrimaryButton
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxFob
import component.divider
import theme.AppTheme
import topbar.TopBarWithBackAndClose

/**
 * The tenant's fobs (the step after the tenant list): a new fob, reprogramming a fob or blocking
 * one each move on to the program step through the given callbacks.
 */
@Composable
fun LornenoFobListScreen(
    onNewFobSelected: (BmxFob) -> Unit,
    onEditFobSelected: (BmxFob) -> Unit,
    onBlockFobSelected: (BmxFob) -> Unit,
    onDismiss: () -> Unit,
    viewModel: LornenoFobListViewModel,
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, so state
    // updates pause while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The fob whose block dialog is open, where null hides the dialog; it is held with remember
    // rather than in the view model, so it is lost on a configuration change.
    var fobToBlock by remember { mutableStateOf<BmxFob?>(null) }

    // Keyed on the view model, so collection restarts only when a different view model is passed;
    // every event other than ConnectFob (SelectTenant, SyncFobs, ShowError) is dropped here.
    LaunchedEffect(viewModel) {
        viewModel.uiEventFlow.collect { event ->
            when (event) {
                is DeviceFragment.ConnectFob -> onNewFobSelected(event.fob)
                else -> Unit
            }
        }
    }
    // Effects come over their own flow, so they need a second collector running beside the first;
    // ShowBlockSuccessInfoSheet passes the blocked fob on to onBlockFobSelected.
    LaunchedEffect(viewModel) {
        viewModel.effectFlow.collect { effect ->
            when (effect) {
                is FobEffect2.ShowBlockFobConfirmationDialog -> fobToBlock = effect.fob
                is FobEffect2.ShowBlockSuccessInfoSheet -> onBlockFobSelected(effect.fob)
            }
        }
    }

    // Row taps go straight to onEditFobSelected, while the new-fob and block taps become
    // FobListEvent values for the view model.
    LornenoFobListScreenContent(
        onFobItemTapped = onEditFobSelected,
        viewState = state,
        onNewFobClick = { viewModel.handleUiEvent(FobListEvent.ConnectRequested) },
        onBlockFobClick = { viewModel.handleUiEvent(FobListEvent.BlockRequested(it)) },
        onClose = onDismiss,
    )

    // Shown while fobToBlock is set; both dismiss paths clear it, and confirm clears it before
    // sending BlockConfirmed with the captured fob, so the dialog closes at once whatever the view
    // model does next.
    fobToBlock?.let { fob ->
        AlertDialog(
            onDismissRequest = { fobToBlock = null },
            title = LornenoFobListComposables.blockFobTitleLambda,
            text = LornenoFobListComposables.blockDialogMessageLambda,
            icon = LornenoFobListComposables.blockInitiatedIconLambda,
            dismissButton = {
                TextButton(onClick = { fobToBlock = null }, content = LornenoFobListComposables.cancelButtonLambda)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        fobToBlock = null
                        viewModel.handleUiEvent(FobListEvent.BlockConfirmed(fob))
                    },
                    content = LornenoFobListComposables.continueToBlockButtonLambda,
                )
            },
        )
    }
}

/**
 * Stateless, drawing only from viewState and reporting taps through callbacks whose defaults do
 * nothing, so a caller can pass just onFobItemTapped and a state.
 */
@Composable
fun LornenoFobListScreenContent(
    onFobItemTapped: (BmxFob) -> Unit,
    viewState: TenantFobListViewState,
    onNewFobClick: () -> Unit = {},
    onBlockFobClick: (BmxFob) -> Unit = {},
    onClose: () -> Unit = {},
) {
    // Passed to both the top bar and the LazyColumn, so the top bar reads the same scroll state
    // the list drives.
    val listState = rememberLazyListState()
    // The status bar inset is applied to the Scaffold itself, and the new-fob button sits in the
    // bottom bar so it stays in place while the list scrolls.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        topBar = {
            TopBarWithBackAndClose(
                state = listState,
                title = viewState.tenant?.name,
                subtitle = viewState.tenant?.unit?.label,
                onCloseClick = onClose,
            )
        },
        bottomBar = {
            PrimaryButton(
                text = stringResource(R.string.lorneno_fob_new_fob),
                onClick = onNewFobClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(AppTheme.dimens.spacing.medium),
            )
        },
        containerColor = AppTheme.colors.background.primary,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Adds a medium gap below the last row, on top of the Scaffold's inner padding.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(bottom = AppTheme.dimens.spacing.medium),
            ) {
                // Keyed by fob id so each row's remembered menu state follows its fob when the
                // list changes, and LazyColumn throws if two fobs share an id. A fob counts as
                // paired while blockedAt is null, and its brand line is empty when brand is null.
                // The row tap and the reprogram button both call onFobItemTapped, while the
                // more-options callback does nothing here.
                items(viewState.fobs, key = { fob -> fob.id }) { fob ->
                    FobRow(
                        name = fob.identifier,
                        nameSubtitle = fob.brand?.name.orEmpty(),
                        isPaired = fob.blockedAt == null,
                        onItemClick = { onFobItemTapped(fob) },
                        onActionClick = { onFobItemTapped(fob) },
                        onMoreOptionsClick = {},
                        blockFobClick = { onBlockFobClick(fob) },
                    )
                    // Drawn after every row, the last one included.
                    divider()
                }
            }
            // Composed after the LazyColumn in the same Box, so it is drawn on top of the list
            // while isLoading is true.
            if (viewState.isLoading) {
                BlockingLoadingOverlay()
            }
        }
    }
}

/**
 * A fob of the list: its number and brand. A fob that is not blocked can be reprogrammed, and its
 * options menu holds the block action.
 */
@Composable
fun FobRow(
    name: String,
    nameSubtitle: String,
    isPaired: Boolean,
    onItemClick: () -> Unit,
    onActionClick: () -> Unit,
    onMoreOptionsClick: () -> Unit,
    blockFobClick: () -> Unit,
) {
    // A blocked row (isPaired false) is still shown but ignores taps; clickable comes before
    // padding, so the padded area is part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = isPaired, onClick = onItemClick)
            .padding(AppTheme.dimens.spacing.medium),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column the width left over after the buttons, which pushes the
        // buttons to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = name, color = AppTheme.colors.textPrimary, style = AppTheme.typography.titleMedium)
            Text(text = nameSubtitle, color = AppTheme.colors.textSecondary, style = AppTheme.typography.bodySmall)
        }
        // Blocked fobs get neither the reprogram button nor the options menu.
        if (isPaired) {
            // Remembered inside the if, so the menu state is dropped when the fob becomes blocked
            // and starts closed if the row shows again.
            var menuOpen by remember { mutableStateOf(false) }
            TextButton(onClick = onActionClick) {
                LornenoFobListComposables.reprogramTextLambda()
            }
            // The Box gives the DropdownMenu the options icon as its anchor.
            Box {
                IconButton(
                    onClick = {
                        menuOpen = true
                        onMoreOptionsClick()
                    },
                    content = LornenoFobListComposables.moreOptionsIconLambda,
                )
                // The menu is composed only while open, which is why ShowFobOptionsMenu can fix
                // expanded to true; closing it removes it from composition.
                if (menuOpen) {
                    ShowFobOptionsMenu(
                        onDismiss = { menuOpen = false },
                        onCancelClick = { menuOpen = false },
                        onBlockFobClick = {
                            menuOpen = false
                            blockFobClick()
                        },
                    )
                }
            }
        }
    }
}

/**
 * The options of a fob: block it, or cancel.
 */
@Composable
fun ShowFobOptionsMenu(
    onDismiss: () -> Unit,
    onCancelClick: () -> Unit,
    onBlockFobClick: () -> Unit,
) {
    // expanded is always true because the caller shows or hides this menu by composing it or not;
    // a tap outside calls onDismiss.
    DropdownMenu(expanded = true, onDismissRequest = onDismiss) {
        DropdownMenuItem(text = LornenoFobListComposables.blockFobTextLambda, onClick = onBlockFobClick)
        DropdownMenuItem(text = { Text(stringResource(R.string.cancel)) }, onClick = onCancelClick)
    }
}
