/*
 * Scroll listener that asks for the next page when the last visible item comes within two
 * positions of the list's end. It remembers the last item count and a loading flag. After each
 * onLoadMore call, it waits until the item count grows before it can fire again.
 */
package app.ui.widgets

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(
    private val layoutManager: RecyclerView.LayoutManager
) : RecyclerView.OnScrollListener() {
    companion object {
        const val VISIBLE_THRESHOLD = 2
    }

    private var previousTotal = 0
    /**
     * Starts true, so nothing is requested until the first items arrive and raise the count above
     * zero.
     */
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        var lastVisibleItemPosition = 0

        // GridLayoutManager extends LinearLayoutManager, so the first branch already covers grids;
        // any other layout manager leaves the position at 0.
        when (layoutManager) {
            is LinearLayoutManager -> lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            is GridLayoutManager -> lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        }

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }
        // For example, with 20 items, a last visible position of 18 gives 18 + 2 >= 20 and
        // triggers a load, while position 17 does not.
        if (!loading && (lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount)) {
            onLoadMore(recyclerView)
            loading = true
        }
    }

    /**
     * Callback method about to be invoked when loading next page a list.
     */
    abstract fun onLoadMore(recyclerView: RecyclerView)

    /**
     * Needed when the list shrinks or is replaced, since loading only clears once the count
     * exceeds the remembered total.
     */
    fun reset() {
        previousTotal = 0
        loading = true
    }
}
