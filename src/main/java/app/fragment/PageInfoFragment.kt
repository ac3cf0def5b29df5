/*
 * Paging state from a cursor-based connection: two required flags that say whether more pages
 * exist, and nullable cursors for the start and end of the current page.
 */
package app.fragment

import com.apollographql.apollo3.api.Executable

data class PageInfoFragment(
    val hasNextPage: Boolean,
    val endCursor: String?,
    val hasPreviousPage: Boolean,
    val startCursor: String?
) : Executable.Data {
    override fun toString(): String =
        "PageInfoFragment(hasNextPage=$hasNextPage, endCursor=$endCursor, hasPreviousPage=$hasPreviousPage, startCursor=$startCursor)"
}
