package com.elnorel.elnorel.feature.developer.feature_flags

import app.callback.Action

/**
 * What [FeatureFlagPanelViewModel]'s reducer takes: the rows of a flags emission, or a new search
 * query.
 */
sealed interface FeatureFlagPanelAction : Action {
    data class RowsLoaded(val rows: List<FeatureFlagRow>) : FeatureFlagPanelAction
    data class SearchChanged(val query: String) : FeatureFlagPanelAction
}
