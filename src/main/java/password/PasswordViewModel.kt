/*
 * Each validate call rebuilds the whole validation state from the two field values and publishes
 * it through LiveData for the form to observe.
 */
package password

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Checks the change-password form as the user types; the form observes [validationState]. */
class PasswordViewModel : ViewModel() {
    private val state = MutableLiveData(PasswordValidationState())
    val validationState: LiveData<PasswordValidationState> = state

    fun validate(newPassword: CharSequence?, confirmation: CharSequence?) {
        // A null field counts as empty, so every rule starts false.
        val password = newPassword?.toString().orEmpty()
        // Example: "Abcdefg1" passes length (8), casing and digit; confirming it with "abcdefg1"
        // fails, and two empty fields never match.
        state.value = PasswordValidationState(
            isLengthValid = password.length >= MIN_LENGTH,
            isCasingValid = password.any { it.isUpperCase() } && password.any { it.isLowerCase() },
            isDigitValid = password.any { it.isDigit() },
            isConfirmPasswordValid = password.isNotEmpty() && password == confirmation?.toString(),
        )
    }

    companion object {
        const val MIN_LENGTH = 8
    }
}
