/*
 * Wraps the region list from the regions endpoint; UNKNOWN is stored when the lookup fails.
 */
package com.elnorel.elnorel.legacy.auth.signin.data

data class Regions(val regions: List<String>? = null) {
    companion object {
        const val UNKNOWN = "na"
    }
}
