/*
 * Immutable state for a feature flag panel: the full row list, a second row list and the search
 * query, all empty by default.
 */
package featureflag

import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagRow as FeatureFlagRowUiState

data class FeatureFlagPanelUiState(
    val allRows: List<FeatureFlagRowUiState> = emptyList(),
    val rows: List<FeatureFlagRowUiState> = emptyList(),
    val searchQuery: String = "",
)
