/*
 * Renders a seek bar whose thumb is an inflated layout drawn into a bitmap. setInit tints that
 * layout's background and then rebuilds the thumb drawable from it.
 */
package com.elnorel.elnorel.feature.hometab

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatSeekBar

import com.elnorel.elnorel.R

class BmxSeekbar(
    context: Context,
    attributeSet: AttributeSet,
) : AppCompatSeekBar(context, attributeSet) {

    private val thumbView: View =
        LayoutInflater.from(context).inflate(R.layout.view_seekbar_thumb, null)

    /**
     * Each read measures the view unconstrained, lays it out at its measured size and draws it
     * into a fresh ARGB_8888 bitmap. Tints applied before the read therefore appear in the result,
     * and createBitmap throws if the layout measures to zero width or height.
     */
    private val customThumb: Drawable
        get() {
            thumbView.measure(
                MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED
            )
            val thumbBitmap = Bitmap.createBitmap(
                thumbView.measuredWidth,
                thumbView.measuredHeight, Bitmap.Config.ARGB_8888
            )
            val thumbCanvas = Canvas(thumbBitmap)
            thumbView.layout(0, 0, thumbView.measuredWidth, thumbView.measuredHeight)
            thumbView.draw(thumbCanvas)

            return BitmapDrawable(resources, thumbBitmap)
        }

    fun setInit(@ColorRes color: Int) {
        thumbView.backgroundTintList = resources.getColorStateList(color, context.theme)
        // The thumb is a snapshot, so it must be reassigned after retinting; later changes to
        // thumbView do not show until the thumb is rebuilt.
        thumb = customThumb
    }
}
