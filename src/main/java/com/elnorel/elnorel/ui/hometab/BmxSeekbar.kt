/*
 * Renders an inflated layout into a bitmap and uses that bitmap as the seek bar's thumb drawable.
 * setInit tints the view's background and then rebuilds the bitmap, so the custom thumb appears
 * only after setInit has been called, and each later call replaces it.
 */
package com.elnorel.elnorel.ui.hometab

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
    attributeSet: AttributeSet
) : AppCompatSeekBar(
    context,
    attributeSet
) {
    private val thumbView: View =
        LayoutInflater.from(context).inflate(R.layout.view_seekbar_thumb, null)

    private fun getCustomThumb(): Drawable {
        // Measuring with UNSPECIFIED gives the layout its natural size; Bitmap.createBitmap throws
        // if that width or height is zero.
        thumbView.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        val bitmap = Bitmap.createBitmap(
            thumbView.measuredWidth,
            thumbView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        thumbView.layout(
            0, 0, thumbView.measuredWidth,
            thumbView.measuredHeight
        )
        thumbView.draw(canvas)
        return BitmapDrawable(resources, bitmap)
    }

    fun setInit(@ColorRes colorId: Int) {
        thumbView.backgroundTintList =
            resources.getColorStateList(
                colorId,
                context.theme
            )
        thumb = getCustomThumb()
    }
}
