package keypad

/** The onboarding activity that shows, or hides, its cancel step when a fragment asks. */
interface OnboardingCancelHost {
    fun showCancelFragment(needToShowCancelFragment: Boolean)
}
