/*
 * A ViewPager that ignores all touch input by declining both to intercept and to handle touch
 * events, so pages change only through programmatic calls such as setCurrentItem.
 */
package com.elnorel.elnorel.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.viewpager.widget.ViewPager

@StabilityInferred(parameters = 0)
class NonSwipeableViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Never allow touch
        return false
    }
}
