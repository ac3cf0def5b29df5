package password

/**
 * The change-password form's rules as last checked: the new password has at least
 * [PasswordViewModel.MIN_LENGTH] characters, both an upper- and a lower-case letter, and a digit,
 * and the confirmation repeats it. The current password is checked by the server when the change
 * is sent, so the form counts it as valid.
 */
data class PasswordValidationState(
    val isLengthValid: Boolean = false,
    val isCasingValid: Boolean = false,
    val isDigitValid: Boolean = false,
    val isConfirmPasswordValid: Boolean = false,
) {
    val isOldPasswordValid: Boolean get() = true

    val isNewPasswordValid: Boolean get() = isLengthValid && isCasingValid && isDigitValid

    // The names under which the account screen's checklist reads the same rules.
    fun hasValidLength(): Boolean = isLengthValid

    fun hasRequiredCharacters(): Boolean = isCasingValid && isDigitValid

    fun passwordsMatch(): Boolean = isConfirmPasswordValid
}
