/*
 * Shows a searchable list of tenants from a Koin-provided view model and routes the user's choices
 * back to it. LornenoFobTenantListScreen reads the view model's state with lifecycle awareness and
 * passes it to the stateless LornenoFobTenantListScreenContent, which sends every search change,
 * tenant tap and back press back as a TenantUiEvent. Navigation and load errors arrive on two
 * separate flows, each collected in its own effect. Errors are shown as a fragment bottom sheet
 * whose button result is read through a FragmentManager result listener.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.ConfigurableBottomSheet
import com.elnorel.elnorel.model.domain.BmxTenant
import component.divider as HorizontalDivider
import app.lorneno.TenantListViewState
import app.ui.compose.BlockingLoadingOverlay
import org.koin.androidx.compose.koinViewModel
import textfield.SearchField
import theme.AppTheme
import topbar.TopBarWithBackAndClose

/**
 * The bottom sheet's requestKey and the listener registration both use this key, and a result only
 * reaches the listener when the two match.
 */
private const val ERROR_REQUEST_KEY = "TenantListError"

@Composable
fun LornenoFobTenantListScreen(
    onTenantNavigate: (BmxTenant) -> Unit = { _ -> },
    onBack: () -> Unit = {},
    model: LornenoFobTenantListViewModel = koinViewModel()
) {
    val state by model.state.collectAsStateWithLifecycle()
    // A safe cast, so this is null when the composition's context is not a FragmentActivity, and
    // error sheets are then skipped.
    val activity = LocalContext.current as? FragmentActivity
    val owner = LocalLifecycleOwner.current

    // Keyed on the model, so collection starts once and restarts only when a different view model
    // instance is supplied.
    LaunchedEffect(model) {
        model.effectsFlow.collect { navigation ->
            when (navigation) {
                is FobNavigation2.NavigateToTenantFobList -> onTenantNavigate(navigation.tenant)
                is FobNavigation2.Back -> onBack()
            }
        }
    }

    // Navigation and errors are collected in separate effects so that a long-running collector on
    // one flow cannot hold up the other.
    LaunchedEffect(model) {
        model.errorsFlow.collect { command ->
            when (command) {
                is FobCommand.FobCommandNoop -> {
                    // Returning from the collect lambda drops only this command, and later errors
                    // are still collected.
                    val fm = activity?.supportFragmentManager ?: return@collect
                    // Primary button leaves the screen, secondary button retries loading
                    fm.setFragmentResultListener(ERROR_REQUEST_KEY, owner) { _, result ->
                        when (result.getString("action")) {
                            "primary_button" -> onBack()
                            "secondary_button" -> model.handleUiEvent(TenantUiEvent.Retry)
                        }
                    }
                    // The listener is registered before the sheet is shown so that its result has
                    // a receiver. Registering again under the same key replaces the earlier
                    // listener, so repeated errors do not stack handlers.
                    ConfigurableBottomSheet.createWithResources(
                        titleRes = R.string.lorneno_tenant_list_error_title,
                        bodyRes = R.string.lorneno_tenant_list_error_body,
                        primaryButtonTitleRes = R.string.ok,
                        secondaryButtonTitleRes = R.string.retry,
                        requestKey = ERROR_REQUEST_KEY
                    ).show(fm, "ConfigurableBottomSheet")
                }
            }
        }
    }

    // Passing handleUiEvent as a method reference keeps the content composable free of any view
    // model dependency.
    LornenoFobTenantListScreenContent(
        onUiEvent = model::handleUiEvent,
        viewState = state
    )
}

@Composable
fun LornenoFobTenantListScreenContent(
    onUiEvent: (TenantUiEvent) -> Unit,
    viewState: TenantListViewState
) {
    // The same list state goes to both the top bar and the LazyColumn, so the top bar can follow
    // the list's scroll position.
    val lazyListState = rememberLazyListState()

    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        topBar = {
            TopBarWithBackAndClose(
                state = lazyListState,
                title = stringResource(R.string.lorneno_tenant_list_title),
                onBackClick = { onUiEvent(TenantUiEvent.Back) }
            )
        },
        containerColor = AppTheme.colors.background.primary
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Typing is dropped while isLoading is true, so the field keeps showing the
                // current searchQuery until loading ends.
                SearchField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(AppTheme.dimens.spacing.small),
                    value = viewState.searchQuery,
                    onValueChange = { if (!viewState.isLoading) onUiEvent(TenantUiEvent.OnSearchQueryChanged(it)) },
                    hint = stringResource(R.string.lorneno_tenant_list_search_hint)
                )

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = lazyListState,
                    contentPadding = PaddingValues(
                        bottom = AppTheme.dimens.spacing.medium
                    )
                ) {
                    // Keys come from tenant.id, so each id must be unique within filteredTenants,
                    // because LazyColumn rejects duplicate keys.
                    items(
                        viewState.filteredTenants,
                        key = { tenant -> tenant.id }
                    ) { tenant ->
                        TenantRow(tenant = tenant, onClick = {
                            if (!viewState.isLoading) {
                                // As with search, taps made while loading are ignored and never
                                // reach the view model.
                                onUiEvent(TenantUiEvent.OnTenantSelected(tenant))
                            }
                        })
                        HorizontalDivider()
                    }
                }
            }

            // The overlay is declared after the Column inside the Box, so it draws on top of the
            // list.
            if (viewState.isLoading) {
                BlockingLoadingOverlay()
            }
        }
    }
}

@Composable
private fun TenantRow(
    tenant: BmxTenant,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(AppTheme.dimens.spacing.medium),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the chevron does not use, which keeps the
        // icon pinned to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = tenant.name,
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.titleMedium
            )
            // A tenant without a unit still gets an empty second line, so rows keep the same
            // height.
            Text(
                modifier = Modifier.padding(
                    top = AppTheme.dimens.spacing.xxsmall
                ),
                text = tenant.unit?.label ?: "",
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.bodySmall
            )
        }
        // With a null contentDescription, accessibility services skip the chevron, and the
        // clickable row carries the action.
        Icon(
            modifier = Modifier.padding(
                start = AppTheme.dimens.spacing.medium
            ),
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null,
            tint = AppTheme.colors.textPrimary
        )
    }
}
