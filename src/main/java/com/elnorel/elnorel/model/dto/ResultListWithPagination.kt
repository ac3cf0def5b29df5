/*
 * Joins paged results: plus appends a later page's items and adopts that page's pagination.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.Pagination

data class ResultListWithPagination<T>(
    var results: List<T> = listOf(),
    var pagination: Pagination? = null
) {
    /**
     * Changes and returns this object itself, so 2 items plus 3 items leaves 5 here.
     */
    operator fun plus(other: ResultListWithPagination<T>):ResultListWithPagination<T> {
        this.results = results + other.results
        this.pagination = other.pagination
        return this
    }
}
