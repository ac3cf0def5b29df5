package com.elnorel.elnorel.feature.legacy.auth.signin.data

/**
 * A null or empty list makes the caller fall back to NORTH_AMERICA.
 */
data class Regions(val regions: List<String>? = null) {
    companion object {
        /**
         * Indicates that the region of the user wasn't determined yet
         */
        const val UNKNOWN = "na"
    }
}
