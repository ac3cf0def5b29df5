/*
 * Gives every item offsets converted from dp to pixels. The top always uses defaultSpacing; left,
 * right and bottom fall back to defaultSpacing when null.
 */
package widgets

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val context: Context,
    private val defaultSpacing: Int,
    private val bottom: Int?,
    private val left: Int?,
    private val right: Int?
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.set(
            pixels(left),
            pixels(defaultSpacing),
            pixels(right),
            pixels(bottom)
        )
    }

    /**
     * Unit 1 is dp. toInt truncates, so 5 dp at density 1.5 gives 7.5, which becomes 7 px.
     */
    private fun pixels(value: Int?): Int {
        return TypedValue.applyDimension(1, ((value ?: defaultSpacing).toFloat()).toFloat(), context.resources.displayMetrics).toInt()
    }
}
