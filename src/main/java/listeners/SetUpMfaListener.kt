package listeners

/** What the user chose in the set-up-MFA dialog: to set it up now, or to skip it. */
interface SetUpMfaListener {
    fun onConfirm()

    fun onSkip()
}
