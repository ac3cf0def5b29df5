/*
 * Keeps a paged list and its loading, refreshing, has-more and error flags as read-only state
 * flows, and merges each fetched page into the list. Setting refreshing to true before a merge
 * makes that merge replace the list. Reset returns everything to the first-page state.
 */
package app.compose.cameras

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * keySelector gives each item's identity, and merging drops any item whose key repeats.
 */
internal class KeyedItemsState<T>(
    private val keySelector: (T) -> Any
) {
    private val items = MutableStateFlow<List<T>>(emptyList())
    val itemsFlow = items.asStateFlow()

    private val loading = MutableStateFlow(false)
    val loadingFlow = loading.asStateFlow()

    private val refreshing = MutableStateFlow(false)
    val refreshingFlow = refreshing.asStateFlow()

    private val hasMore = MutableStateFlow(true)
    val hasMoreFlow = hasMore.asStateFlow()

    private val error = MutableStateFlow<String?>(null)
    val errorFlow = error.asStateFlow()

    /**
     * page stays 1 after a replacing merge and rises by one for each appended page.
     */
    var page: Int = 1
        private set
    private var initial: Boolean = true

    fun reset() {
        items.value = emptyList()
        loading.value = false
        error.value = null
        hasMore.value = true
        refreshing.value = false
        page = 1
        initial = true
    }

    fun setError(message: String?) {
        error.value = message
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    fun setRefreshing(isRefreshing: Boolean) {
        refreshing.value = isRefreshing
    }

    // First load or refresh replaces the list; later pages append only items with unseen keys.
    fun mergeItems(newItems: List<T>, moreAvailable: Boolean) {
        val merged: List<T> = if (initial || refreshing.value) {
            initial = false
            page = 1
            // The replacing branch clears the refreshing flag itself, so a refresh lasts for only
            // one merge.
            refreshing.value = false
            newItems.distinctBy(keySelector)
        } else {
            val existingKeys = items.value.map(keySelector).toSet()
            // Example: with existing keys {1,2} and new keys [2,3], only item 3 is appended.
            val filtered = newItems.filter { keySelector(it) !in existingKeys }
            page += 1
            items.value + filtered
        }

        items.value = merged
        hasMore.value = moreAvailable
    }
}
