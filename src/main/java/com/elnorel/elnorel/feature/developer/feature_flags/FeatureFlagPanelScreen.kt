/*
 * Shows a developer panel that lists feature flags, with a search field, a button that clears
 * every override, and per-flag override controls. The view model's state is collected here and
 * passed down through stateless composables. User actions go back up as FeatureFlagPanelUiEvent
 * values to the model's handleUiEvent: SetSearchQuery, ClearAllOverrides, SetOverride and
 * ClearOverride. One LazyListState is shared by the top bar and the list. Boolean rows get a
 * three-segment control, while multi-value rows show only a title and subtitle.
 */
package com.elnorel.elnorel.feature.developer.feature_flags

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ui.button.BmxPrimaryButton
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.top_bar.BmxTopBarSearchAddon as topBarSearchAddon
import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagRow.BooleanRow
import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagRow.MultiValueRow
import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagEvent as FeatureFlagPanelUiEvent
import com.elnorel.elnorel.model.domain.feature_flag.FeatureFlagBooleanValue
import featureflag.FeatureFlagPanelUiState
import featureflag2.FeatureFlagKey
import org.koin.androidx.compose.koinViewModel
import app.component.SegmentedControl
import app.component.SegmentedItem
import app.theme.ButterflyThemeAccessor
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

@Composable
fun FeatureFlagPanelScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: FeatureFlagPanelViewModel = koinViewModel(),
) {
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the STARTED state.
    val uiState by model.state.collectAsStateWithLifecycle()
    FeatureFlagPanelContent(
        uiState = uiState,
        onEvent = model::handleUiEvent,
        onNavigateBack = onNavigateBack,
        modifier = modifier,
    )
}

@Composable
private fun FeatureFlagPanelContent(
    uiState: FeatureFlagPanelUiState,
    onEvent: (FeatureFlagPanelUiEvent) -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same list state goes to the top bar and the LazyColumn, so the top bar sees the list's
    // scroll position.
    val listState = rememberLazyListState()
    // System back is routed to the same callback as the top bar's back button, so both leave the
    // screen the same way.
    BackHandler(onBack = onNavigateBack)
    Scaffold(
        modifier = modifier.windowInsetsPadding(WindowInsets.statusBars),
        containerColor = ButterflyThemeAccessor.colors.background.primary,
        topBar = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The search addon is the top bar's content, and each query change is turned into
                // a SetSearchQuery event.
                BmxTopBarWithBackAndClose(
                    state = listState,
                    onBackClick = onNavigateBack,
                    title = stringResource(R.string.feature_flag_panel_title),
                    content = {
                        SearchAddon(
                            uiState = uiState,
                            onQueryChange = { onEvent(FeatureFlagPanelUiEvent.SetSearchQuery(it)) }
                        )
                    },
                )
                // The clear-all button sits inside the topBar slot, so it stays fixed above the
                // list instead of scrolling with the rows.
                BmxPrimaryButton(
                    text = stringResource(R.string.feature_flag_panel_clear_all),
                    onClick = { onEvent(FeatureFlagPanelUiEvent.ClearAllOverrides) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = ButterflyThemeAccessor.dimens.spacing.medium,
                            vertical = ButterflyThemeAccessor.dimens.spacing.small
                        )
                )
            }

        },
    ) { padding ->
        FeatureFlagListContent(
            state = listState,
            uiState = uiState,
            onTreatmentSelect = { key, value ->
                onEvent(
                    FeatureFlagPanelUiEvent.SetOverride(
                        key,
                        value
                    )
                )
            },
            onFlagClick = { onEvent(FeatureFlagPanelUiEvent.ClearOverride(it)) },
            innerPadding = padding,
        )
    }
}

@Composable
private fun SearchAddon(
    uiState: FeatureFlagPanelUiState,
    onQueryChange: (String) -> Unit,
) {
    // The field shows uiState.searchQuery, so typed text appears only once the model's state
    // carries the new query.
    topBarSearchAddon(
        hint = stringResource(R.string.feature_flag_panel_search_hint),
        query = uiState.searchQuery,
        onQueryChange = onQueryChange,
    )
}

@Composable
private fun FeatureFlagListContent(
    state: LazyListState,
    uiState: FeatureFlagPanelUiState,
    onTreatmentSelect: (FeatureFlagKey, Int) -> Unit,
    onFlagClick: (FeatureFlagKey) -> Unit,
    innerPadding: PaddingValues,
) {
    // The Scaffold's inner padding is applied here so the first rows are not drawn under the top
    // bar and button.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
        state = state,
    ) {
        featureFlagRows(
            uiState = uiState,
            onTreatmentSelect = onTreatmentSelect,
            onFlagClick = onFlagClick,
        )
    }
}

private fun LazyListScope.featureFlagRows(
    uiState: FeatureFlagPanelUiState,
    onTreatmentSelect: (FeatureFlagKey, Int) -> Unit,
    onFlagClick: (FeatureFlagKey) -> Unit,
) {
    // Compose requires lazy-list keys to be unique. Every row's key string must therefore differ,
    // and a null key maps to the empty string, so at most one row may lack a key.
    items(
        items = uiState.rows,
        key = { it.key.key.orEmpty() },
    ) { row ->
        when (row) {
            is BooleanRow -> BooleanFlagRow(
                row = row,
                onSelect = { onTreatmentSelect(row.key, it) },
                onClear = { onFlagClick(row.key) },
            )

            is MultiValueRow -> TreatmentFlagRow(
                row = row,
                onSelect = { onTreatmentSelect(row.selectionKey, it) },
                onClear = { onFlagClick(row.selectionKey) },
            )
        }
        // Each row, of either type, is followed by its own divider.
        HorizontalDivider()
    }

    // The message is added as a separate item only when there are zero rows, so it never appears
    // alongside real flags.
    if (uiState.rows.isEmpty()) {
        item {
            EmptyRowsMessage(searchQuery = uiState.searchQuery)
        }
    }
}

@Composable
private fun EmptyRowsMessage(searchQuery: String) {
    Text(
        text = if (searchQuery.isNotBlank()) {
            stringResource(R.string.feature_flag_panel_no_match, searchQuery)
        } else {
            stringResource(R.string.feature_flag_panel_no_flags)
        },
        modifier = Modifier.padding(ButterflyThemeAccessor.dimens.spacing.large),
        color = ButterflyThemeAccessor.colors.textSecondary,
        style = ButterflyThemeAccessor.typography.bodyLarge,
    )
}

@Composable
private fun BooleanFlagRow(
    row: BooleanRow,
    onSelect: (Int) -> Unit,
    onClear: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = ButterflyThemeAccessor.dimens.spacing.medium,
                vertical = ButterflyThemeAccessor.dimens.spacing.small
            ),
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.extraSmall),
        horizontalAlignment = Alignment.Start
    ) {
        // The flag's key string is the title; a null key shows as empty text.
        FlagTitle(row.key.key.orEmpty())
        // Override, remote and key values all go through booleanLabel, so 0 and 1 show as labelled
        // off/on values and any other number shows as plain digits.
        FlagSubtitle(
            overridden = row.isOverridden,
            set = row.isSet,
            overrideText = row.overrideRaw?.booleanLabel(),
            remoteText = row.remoteRaw?.booleanLabel(),
            keyText = row.key.rawValue.booleanLabel()
        )

        val offLabel = stringResource(R.string.off)
        val onLabel = stringResource(R.string.on)
        val noneLabel = stringResource(R.string.default_)

        // The order Off, On, Default matters because onSelect below matches a segment's position
        // in this list. Off or On is highlighted only when the override equals that value, and
        // Default is highlighted whenever there is no override.
        val items = listOf(
            SegmentedItem(offLabel, row.overrideRaw == FeatureFlagBooleanValue.Off.value),
            SegmentedItem(onLabel, row.overrideRaw == FeatureFlagBooleanValue.On.value),
            SegmentedItem(noneLabel, !row.isOverridden)
        )

        SegmentedControl(
            items = items,
            modifier =  Modifier.fillMaxWidth(),
            onSelect = {
                // The segment index is matched against the flag's stored values
                when (items.indexOf(it)) {
                    // The segment's index is compared with Off.value and On.value, so Off and On
                    // map correctly only while those values equal their positions in items.
                    FeatureFlagBooleanValue.Off.value -> {
                        onSelect(FeatureFlagBooleanValue.Off.value)
                    }
                    FeatureFlagBooleanValue.On.value -> {
                        onSelect(FeatureFlagBooleanValue.On.value)
                    }
                    else -> {
                        // The Default segment, and any index that matches neither value (including
                        // -1 when indexOf finds nothing), removes the override instead of setting
                        // one.
                        onClear()
                    }
                }
           }
        )
    }
}

@Composable
private fun TreatmentFlagRow(
    row: MultiValueRow,
    onSelect: (Int) -> Unit,
    onClear: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = ButterflyThemeAccessor.dimens.spacing.medium,
                vertical = ButterflyThemeAccessor.dimens.spacing.small
            ),
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.extraSmall),
        horizontalAlignment = Alignment.Start
    ) {
        // The title comes from selectionKey, while the subtitle's key text comes from
        // row.key.rawValue.
        FlagTitle(row.selectionKey.key.orEmpty())
        FlagSubtitle(
            overridden = row.isOverridden,
            set = row.isSet,
            overrideText = row.overrideRaw?.booleanLabel(),
            remoteText = row.remoteRaw?.booleanLabel(),
            keyText = row.key.rawValue.booleanLabel()
        )
    }
}

@Composable
private fun FlagSubtitle(
    overridden: Boolean,
    set: Boolean,
    overrideText: String?,
    remoteText: String?,
    keyText: String,
) {
    // Branches are checked in order, and an override always wins. With an override and a remote
    // value, both are shown. With an override alone, the key's value is shown next to it. Without
    // an override, a remote value is shown if present. Only after that does set choose between the
    // not-set and default texts. For example, overridden=true with remoteText=null shows the
    // override and the key text.
    val text = when {
        overridden && remoteText != null -> {
            stringResource(
                R.string.feature_flag_subtitle_override_with_remote,
                overrideText.orEmpty(),
                remoteText
            )
        }

        overridden -> {
            stringResource(
                R.string.feature_flag_subtitle_override_no_remote,
                overrideText.orEmpty(),
                keyText,
            )
        }

        remoteText != null -> {
            stringResource(R.string.feature_flag_subtitle_remote, remoteText)
        }

        !set -> {
            stringResource(
                R.string.feature_flag_subtitle_not_set,
                keyText,
            )
        }

        else -> {
            stringResource(
                R.string.feature_flag_subtitle_default,
                keyText,
            )
        }
    }
    Text(
        text = text,
        color = ButterflyThemeAccessor.colors.textSecondary,
        style = ButterflyThemeAccessor.typography.bodySmall,
    )
}

@Composable
private fun FlagTitle(title: String) {
    Text(
        text = title,
        color = ButterflyThemeAccessor.colors.textPrimary,
        style = ButterflyThemeAccessor.typography.titleMedium,
    )
}

@Composable
private fun Int.booleanLabel(): String = when (this) {
    0 -> stringResource(R.string.feature_flag_treatment_value,stringResource(R.string.off),  0)
    1 -> stringResource(R.string.feature_flag_treatment_value,stringResource(R.string.on),1)
    else -> toString()
}
