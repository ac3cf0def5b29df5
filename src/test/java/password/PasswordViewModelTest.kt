/*
 * Runs PasswordViewModel.validate on a password and its confirmation and inspects the
 * PasswordValidationState it publishes. The check helper validates and reads the state straight
 * back, so each call sees only its own inputs, and whole states are compared positionally.
 */
package password

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordViewModelTest {

    private val viewModel = PasswordViewModel()

    /**
     * validationState.value is read right after validate, so the update is expected synchronously;
     * the !! fails the test if no state was published.
     */
    private fun check(password: String, confirmation: String): PasswordValidationState {
        viewModel.validate(password, confirmation)
        return viewModel.validationState.value!!
    }

    @Test
    fun aStrongMatchingPasswordPassesEveryRule() {
        val state = check("Secret123", "Secret123")
        assertTrue(state.isNewPasswordValid && state.isConfirmPasswordValid && state.isOldPasswordValid)
        assertTrue(state.hasValidLength() && state.hasRequiredCharacters() && state.passwordsMatch())
    }

    @Test
    fun eachRuleFailsOnItsOwn() {
        // Each password misses one trait of Secret123: Sec1et has six characters, secret123 has no
        // capital and SecretWord has no digit, and each expects exactly one of the first three
        // flags false and the fourth true.
        assertEquals(PasswordValidationState(false, true, true, true), check("Sec1et", "Sec1et"))
        assertEquals(PasswordValidationState(true, false, true, true), check("secret123", "secret123"))
        assertEquals(PasswordValidationState(true, true, false, true), check("SecretWord", "SecretWord"))
        // A one-character difference must fail confirmation, and so must two empty strings even
        // though they are equal.
        assertFalse(check("Secret123", "Secret124").isConfirmPasswordValid)
        assertFalse(check("", "").isConfirmPasswordValid)
    }
}
