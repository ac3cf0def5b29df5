package com.elnorel.elnorel.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class BlockableAppBarLayoutBehavior : AppBarLayout.Behavior {

    private var blocked = false

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) constructor to create the behavior from
     * a layout attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout,
                                     directTargetChild: View, target: View,
                                     nestedScrollAxes: Int, type: Int): Boolean {
        // Nested scrolling of the app bar starts only while blocked is false.
        return !blocked && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        // Touches go unhandled while blocked is true; otherwise the default drag handling runs.
        return if (blocked) {
            false
        } else {
            super.onTouchEvent(parent, child, ev)
        }
    }
}
