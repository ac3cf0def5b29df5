package com.elnorel.elnorel.model.dto

/**
 * Dto for parsing response with pagination from backend.
 * @property results is the list of entities on the current page.
 * @property nextPageCursor is the cursor for requesting the next page.
 *
 */
data class PaginationList<T>(
    var results: List<T> = listOf(),
    var nextPageCursor: String? = null
)
