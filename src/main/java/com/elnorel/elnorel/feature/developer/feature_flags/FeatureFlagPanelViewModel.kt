/*
 * Turns the repository's flag map into panel rows and keeps a search-filtered view of them. Flag
 * emissions collected in init become RowsLoaded actions, and search input becomes SearchChanged
 * actions. Both go through the reducer, which stores the full list in allRows and the filtered
 * list in rows. Override events go straight to the repository and leave the UI state alone.
 */
package com.elnorel.elnorel.feature.developer.feature_flags

import androidx.lifecycle.viewModelScope
import account.terms.FeatureFlagRepository
import com.elnorel.elnorel.core.BaseViewModel
import featureflag.FeatureFlagPanelUiState
import featureflag2.FeatureFlagKey
import featureflag2.FeatureFlagState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Collects [FeatureFlagRepository.flags] and converts each [FeatureFlagState] into a
 * [FeatureFlagRow] for the feature flag panel.
 */
class FeatureFlagPanelViewModel(
    private val repository: FeatureFlagRepository,
) : BaseViewModel<FeatureFlagPanelUiState, FeatureFlagPanelAction>(
    FeatureFlagPanelUiState()
) {

    init {
        // Collection runs in viewModelScope, so it stops when the ViewModel is cleared; each
        // emission replaces the whole row list.
        repository.flags
            .onEach { flags ->
                val rows = flags.values.map { it.toRow() }
                stateReducer.onEvent(FeatureFlagPanelAction.RowsLoaded(rows))
            }
            .launchIn(viewModelScope)
    }

    /**
     * RowsLoaded reapplies the stored searchQuery so an active filter survives new flag data;
     * SearchChanged filters allRows rather than the filtered rows, so widening a query brings
     * hidden rows back.
     */
    override fun reducer(
        state: FeatureFlagPanelUiState,
        action: FeatureFlagPanelAction,
    ): FeatureFlagPanelUiState = when (action) {
        is FeatureFlagPanelAction.RowsLoaded -> state.copy(
            allRows = action.rows,
            rows = action.rows.filterRows(state.searchQuery)
        )

        is FeatureFlagPanelAction.SearchChanged -> state.copy(
            searchQuery = action.query,
            rows = state.allRows.filterRows(action.query),
        )
    }

    /**
     * Override events only reach the repository, so rows here change only when the flags flow
     * emits again.
     */
    fun handleUiEvent(event: FeatureFlagEvent) = when (event) {
        is FeatureFlagEvent.SetSearchQuery ->
            stateReducer.onEvent(FeatureFlagPanelAction.SearchChanged(event.query))

        is FeatureFlagEvent.SetOverride ->
            repository.setOverride(event.key, event.rawValue)

        is FeatureFlagEvent.ClearOverride ->
            repository.removeOverride(event.key)

        FeatureFlagEvent.ClearAllOverrides ->
            repository.clearOverrides()
    }

    /**
     * A blank or whitespace-only query returns the list unchanged. Otherwise a row matches when
     * its key name, with null read as empty, contains the trimmed query ignoring case, or, for a
     * MultiValueRow, any option label does; for example, "  dark " becomes "dark" and matches a
     * key named "DarkMode".
     */
    private fun List<FeatureFlagRow>.filterRows(query: String): List<FeatureFlagRow> {
        val q = query.trim()
        if (q.isEmpty()) return this
        return filter { row ->
            row.key.key.orEmpty().contains(q, ignoreCase = true) ||
                    (row is FeatureFlagRow.MultiValueRow &&
                            row.options.any { label -> label.contains(q, ignoreCase = true) })
        }
    }

    /**
     * Copies the state's remote, override and resolved raw values and its override and presence
     * flags into the row unchanged.
     */
    private fun FeatureFlagState.toRow(): FeatureFlagRow = when (key) {
        is FeatureFlagKey.BooleanKey -> FeatureFlagRow.BooleanRow(
            key = key,
            remoteRaw = remoteRaw,
            overrideRaw = overrideRaw,
            effectiveRaw = resolvedRaw,
            isOverridden = hasOverride,
            isSet = hasAnyValue,
        )
        // EmptyKey is abstract and has no subclass, so no flag state carries one.
        is FeatureFlagKey.EmptyKey -> throw IllegalStateException("No row for an empty key")
    }
}
