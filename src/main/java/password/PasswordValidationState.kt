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
    /** The account screen's rule (three of upper, lower, digit, symbol), once [withValidation] set it. */
    val hasMixedChars: Boolean? = null,
) {
    val isOldPasswordValid: Boolean get() = true

    val isNewPasswordValid: Boolean get() = isLengthValid && hasRequiredCharacters()

    // The names under which the account screen's checklist reads the rules.
    fun hasValidLength(): Boolean = isLengthValid

    fun hasRequiredCharacters(): Boolean = hasMixedChars ?: (isCasingValid && isDigitValid)

    fun passwordsMatch(): Boolean = isConfirmPasswordValid

    /** The account screen's form (AccountPreferencesViewModel.validatePasswords) under its own rules. */
    fun withValidation(hasMinLength: Boolean, hasMixedChars: Boolean, passwordsMatches: Boolean) =
        copy(isLengthValid = hasMinLength, hasMixedChars = hasMixedChars, isConfirmPasswordValid = passwordsMatches)
}
