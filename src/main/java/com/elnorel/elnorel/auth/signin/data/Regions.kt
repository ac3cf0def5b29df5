/*
 * Response shape of the regions endpoint, plus the fallback region code.
 */
package com.elnorel.elnorel.auth.signin.data

data class Regions(val regions: List<String>? = null) {
    companion object {
        /**
         * Stored as the region when the server returns none.
         */
        const val UNKNOWN = "na"
    }
}
