/*
 * Draws a delete cue behind rows swiped to the left, for use with ItemTouchHelper.
 * getMovementFlags allows only a left swipe and no drag, and onMove refuses every move. While a
 * swipe is in progress, onChildDraw fills the revealed strip with the swipe colour and draws the
 * label and icon against the right edge. Otherwise it clears that strip with a CLEAR-mode paint.
 * Subclasses must supply onSwiped, which ItemTouchHelper.Callback declares and this class leaves
 * abstract; it runs once the 70% threshold is passed.
 */
package app.messages.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.support.DensityUtils
import com.elnorel.elnorel.R

/**
 * Swipe-left-to-delete callback that draws a colored background with a delete
 * label and icon behind the swiped item.
 */
abstract class SwipeDeleteCallback(
    private var context: Context
) : ItemTouchHelper.Callback() {

    /**
     * Once init sets CLEAR mode, any rect drawn with it becomes transparent.
     */
    private val paint = Paint()
    private val background = ColorDrawable()
    private val backgroundColor = ContextCompat.getColor(
        context,
        R.color.messages_delete_swipe_background
    )
    /**
     * The !! throws during construction if the drawable cannot be loaded.
     */
    private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_message)!!
    private val iconWidth = deleteIcon.intrinsicWidth
    private val iconHeight = deleteIcon.intrinsicHeight

    init {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Zero drag flags means rows can only be swiped, never dragged.
        return makeMovementFlags(
            0,
            ItemTouchHelper.LEFT
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // The base call draws the item translated by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val itemView = viewHolder.itemView

        // if swipe has started, show canvas
        if (dX != 0f || isCurrentlyActive) {
            background.color = backgroundColor
            // dX is negative on a left swipe, so the strip runs from right + dX to right. For
            // example, right 1080 with dX -300 gives 780..1080.
            background.setBounds(
                itemView.right + dX.toInt(),
                itemView.top,
                itemView.right,
                itemView.bottom
            )

            // draw background, then the delete label and icon
            background.draw(c)
            drawDeleteLabel(c, itemView)

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        } else {
            // otherwise clear the swipe area
            drawBackground(
                c,
                itemView.right + dX,
                itemView.top.toFloat(),
                itemView.right.toFloat(),
                itemView.bottom.toFloat()
            )
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    private fun drawBackground(
        canvas: Canvas,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
        // Drawn with the CLEAR paint, this wipes the rectangle.
        canvas.drawRect(
            left,
            top,
            right,
            bottom,
            paint
        )
    }

    private fun drawDeleteLabel(canvas: Canvas, itemView: View) {
        // draw text
        canvas.save()

        // A new TextPaint and layout are built on every frame the label is drawn.
        val textPaint = TextPaint()
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.inter_600_semibold)
        textPaint.isAntiAlias = true
        // With density 2.0 this gives 28 px.
        textPaint.textSize = 14 * context.resources.displayMetrics.density // Convert DP to PX
        textPaint.color = Color.WHITE
        val labelText = context.getString(R.string.message_delete)
        val textWidth = textPaint.measureText(labelText)
        // The width is rounded up from the measured text, e.g. 87.3 becomes 88, so the label fits
        // on its single line.
        val layout = StaticLayout.Builder.obtain(
            labelText,
            0,
            labelText.length,
            textPaint,
            kotlin.math.ceil(textWidth).toInt()
        ).setMaxLines(1)
            .setLineSpacing(0f, 1f)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .build()

        val intrinsicWidth = DensityUtils.dpToPx(context, 16f)
        // Centres vertically: an item height of 200 with a layout height of 40 gives top + 80.
        val yPosition = itemView.top + (itemView.height.toFloat() - layout.height) / 2

        // Calculate the position to start drawing the text from the end of the view
        val xPosition = itemView.right - layout.width.toFloat() - intrinsicWidth
        canvas.translate(xPosition, yPosition)
        layout.draw(canvas)
        // Restoring undoes the translate, so the icon bounds below use item coordinates.
        canvas.restore()

        // draw delete icon
        val iconMargin = DensityUtils.dpToPx(context, 12f)
        // The distance from the item's right edge to the icon's right side: the right margin, the
        // label width and the gap.
        val translatedWidth = intrinsicWidth + layout.width + iconMargin
        // Integer division, so an odd leftover rounds the icon up by half a pixel.
        val deleteIconTop = itemView.top + (itemView.height - iconHeight) / 2
        // For example, right 1080, translatedWidth 200 and iconWidth 60 give an icon spanning
        // 820..880.
        val deleteIconLeft = itemView.right - translatedWidth - iconWidth
        val deleteIconRight = itemView.right - translatedWidth
        val deleteIconBottom = deleteIconTop + iconHeight
        deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
        deleteIcon.draw(canvas)
    }

    /**
     * The percentage of the view a user must swipe before the delete action is fired
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // A 1000 px wide row must travel 700 px before the swipe counts.
        return 0.7f
    }
}
