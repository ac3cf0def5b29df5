package keypad

/** The onboarding activity that hosts the step fragments: they enable its Next button. */
interface OnboardingProgressHost {
    fun setNextEnabled(isEnabled: Boolean)

    /** A finished step is one that lets the user go on. */
    fun setStepComplete(isComplete: Boolean) = setNextEnabled(isComplete)
}
