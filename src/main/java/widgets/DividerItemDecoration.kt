/*
 * Adds 24 px above and below every item and draws a divider drawable after each visible child
 * except the last. onDraw chooses the direction from orientation. A value of 1 lays horizontal
 * dividers along each child's bottom edge; any other value draws vertical dividers at each child's
 * right edge. Both draw paths clip to the padded area when the list clips to padding. They wrap
 * their drawing in save and restore so that clip does not affect later drawing.
 */
package widgets

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class DividerItemDecoration(
    private val divider: Drawable,
    private val orientation: Int,
) : RecyclerView.ItemDecoration() {

    private val bounds = Rect()

    /**
     * Only top and bottom are set, whatever the orientation, so left and right keep the values set
     * by super.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = 24
        outRect.bottom = 24
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        // Without a layout manager no children are laid out, so nothing is drawn.
        if (parent.layoutManager == null) {
            return
        }

        if (orientation == 1) {
            drawVertical(canvas, parent)
        } else {
            drawHorizontal(canvas, parent)
        }
    }

    /**
     * The loop stops before the last child, so with zero or one child nothing is drawn. The
     * divider ends at the decorated bottom, including translation: with bounds.bottom 300 and
     * intrinsicHeight 2 it covers rows 298 to 300, inside the item's 24 px bottom offset.
     */
    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        var left = 0
        var right = parent.width
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        }
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val bottom = bounds.bottom + child.translationY.roundToInt()
            val top = bottom - divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Mirrors drawVertical along x: the divider's right edge sits on the decorated right plus
     * translationX, and its width is intrinsicWidth.
     */
    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        var top = 0
        var bottom = parent.height
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
        }
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val right = bounds.right + child.translationX.roundToInt()
            val left = right - divider.intrinsicWidth
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
        canvas.restore()
    }
}
