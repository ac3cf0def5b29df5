package com.elnorel.elnorel.feature.onboarding

import android.app.Activity

internal class OnboardingStep(private val process: (Activity) -> Boolean) {
    private var next: OnboardingStep? = null
    fun launch(context: Activity) {
        // process returns true when it handled this launch. The remaining steps are then skipped.
        if (process(context)) {
            // This step handled the launch, so the count of starts without extra screens is reset
            StartCounter().resetStartCount(context)
        } else if (next != null) {
            next?.launch(context)
        } else {
            // Reached only when no step in the chain returned true.
            StartCounter().incrementStartCount(context)
        }
    }

    /**
     * Returns the appended step, so chained setNext calls extend the list instead of replacing
     * start's successor.
     */
    fun setNext(screen: OnboardingStep): OnboardingStep {
        next = screen
        return this.next!!
    }
}
