/*
 * Mutable holder of five nullable strings named for page positions, plus a fixed SIZE of 20.
 */
package com.elnorel.elnorel.network.rest

data class Pagination(
    var self: String? = null,
    var first: String? = null,
    var prev: String? = null,
    var next: String? = null,
    var last: String? = null
) {
    companion object {
        const val SIZE = 20
    }
}
