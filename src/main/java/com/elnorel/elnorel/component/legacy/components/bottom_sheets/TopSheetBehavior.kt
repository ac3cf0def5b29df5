package com.elnorel.elnorel.component.legacy.components.bottom_sheets

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Drives a sheet that drops down from the top of the screen, with BottomSheetBehavior's states:
 * expanded shows it in place; collapsed and hidden slide it up out of sight (it has no peek).
 */
class TopSheetBehavior private constructor(private val sheet: View) {

    interface Callback {
        fun onStateChanged(topSheet: View, newState: Int)

        fun onSlide(topSheet: View, slideOffset: Float, isOpening: Boolean?)
    }

    private var callback: Callback? = null

    var state: Int = BottomSheetBehavior.STATE_EXPANDED
        set(value) {
            if (field == value) return
            field = value
            val opening = value == BottomSheetBehavior.STATE_EXPANDED
            if (opening) sheet.visibility = View.VISIBLE
            sheet.animate().cancel()
            sheet.animate()
                .translationY(if (opening) 0f else -sheet.height.toFloat())
                .setUpdateListener { callback?.onSlide(sheet, if (opening) it.animatedFraction else 1f - it.animatedFraction, opening) }
                .withEndAction {
                    if (!opening) sheet.visibility = View.INVISIBLE
                    callback?.onStateChanged(sheet, value)
                }
                .start()
        }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    companion object {
        fun from(view: View): TopSheetBehavior = TopSheetBehavior(view)
    }
}
