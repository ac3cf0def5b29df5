/*
 * Base activity that records its most recently created instance in a static weak reference, so
 * that isActive can report whether such an activity is alive and not finishing. The weak reference
 * lets a destroyed instance be collected even if the reference is never cleared.
 */
package com.elnorel.elnorel.feature.onboarding

import android.os.Bundle
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import java.lang.ref.WeakReference

abstract class ChainActivity
constructor(screenId: ScreenId? = null): BaseActivity(screenId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A newer instance created before an older one is destroyed stays recorded, because only
        // the matching instance clears it.
        if (current?.get() == this) {
            current = null
        }
    }

    companion object {
        // Most recently created chain activity; cleared when that activity is destroyed
        private var current: WeakReference<ChainActivity>? = null

        fun isActive(): Boolean {
            val activity = current
            // Returns false when nothing is recorded, when the reference has been collected, or
            // when the activity is finishing.
            return activity != null && activity.get()?.isFinishing == false
        }

    }

}
