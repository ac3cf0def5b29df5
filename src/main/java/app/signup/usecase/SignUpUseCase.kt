/*
 * Runs sign-up by unpacking SignUpParams and passing its email or phone, account type and callback
 * to SignUpRepository.signUp.
 */
package app.signup.usecase

import com.elnorel.elnorel.feature.legacy.auth.signup.data.SignUpRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import unitselection.BaseUseCase

class SignUpUseCase(private val repository: SignUpRepository) : BaseUseCase() {
    override fun execute(params: ActionParams) {
        // The cast lets null through but throws ClassCastException for any other ActionParams
        // type.
        signUp(params as SignUpParams?)
    }

    /**
     * Null params make this a no-op: the repository is never called and the callback never fires.
     */
    protected open fun signUp(params: SignUpParams?) {
        params?.let { BookParams ->
            repository.signUp(
                BookParams.emailOrPhone,
                BookParams.accountType,
                BookParams.callBack
            )
        }
    }

    class SignUpParams(
        val emailOrPhone: String,
        val accountType: AccountType,
        val callBack: Callback,
    ) : ActionParams
}
