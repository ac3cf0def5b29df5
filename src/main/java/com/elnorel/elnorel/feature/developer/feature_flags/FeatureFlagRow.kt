package com.elnorel.elnorel.feature.developer.feature_flags

import featureflag2.FeatureFlagKey

/**
 * Representation of one key for the feature flag grid.
 *
 * All rows wrap a [FeatureFlagKey]; the UI dispatches on subclass:
 *  - [BooleanRow] — toggle for Boolean flag keys.
 *  - [MultiValueRow] — selectable options for a flag key.
 *
 * - [BooleanRow.remoteRaw] = the remote value, if any.
 * - [BooleanRow.overrideRaw] = `null` when there is no developer override.
 * - [BooleanRow.effectiveRaw] = the resolved value.
 * - [BooleanRow.isOverridden] = `true` when a developer override is active.
 * - [BooleanRow.isSet] = `true` when a value is present.
 */
sealed interface FeatureFlagRow {
    val key: FeatureFlagKey

    /**
     * effectiveRaw is never null, while remoteRaw and overrideRaw may be. isOverridden and isSet
     * are stored separately rather than worked out from those nullables.
     */
    data class BooleanRow(
        override val key: FeatureFlagKey.BooleanKey,
        val remoteRaw: Int?,
        val overrideRaw: Int?,
        val effectiveRaw: Int,
        val isOverridden: Boolean,
        val isSet: Boolean,
    ) : FeatureFlagRow

    /**
     * Search matches these rows on their option labels as well as on the key.
     */
    sealed class MultiValueRow : FeatureFlagRow {
        /**
         * selectionKey is typed EmptyKey, apart from key.
         */
        abstract val selectionKey: FeatureFlagKey.EmptyKey
        abstract val options: List<String>
        abstract val remoteRaw: Int?
        abstract val overrideRaw: Int?
        abstract val isOverridden: Boolean
        abstract val isSet: Boolean
    }
}
