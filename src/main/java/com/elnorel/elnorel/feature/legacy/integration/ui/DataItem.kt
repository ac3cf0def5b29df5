/*
 * Models each row of the integrations list as either an integration entry or a section header,
 * each with a stable id.
 */
package com.elnorel.elnorel.feature.legacy.integration.ui

import androidx.annotation.StringRes

/**
 * The class that the [IntegrationAdapter] uses
 */
sealed class DataItem {

    data class IntegrationItem(val integration: Integration) : DataItem() {

        override val stableId = integration.ordinal
    }

    class Header(@StringRes val titleRes: Int) : DataItem() {

        /**
         * All headers share this id; it never equals an integration's stable id, because enum
         * ordinals start at zero.
         */
        override val stableId = Integer.MIN_VALUE
    }

    abstract val stableId: Int
}
