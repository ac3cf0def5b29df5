/*
 * Hands the parameters of each execute call to the onCompleted hook, which does nothing by
 * default.
 */
package app.viewmodels

import changephone.ChangePhoneNumberHelper
import unitselection.BaseUseCase

class RepositoryUseCase(
    private val repository: ChangePhoneNumberHelper
) : BaseUseCase() {

    override fun execute(parameters: BaseUseCase.ActionParams) {
        // The as cast throws ClassCastException when the parameters are not a
        // DefaultResultCallback.
        onCompleted(parameters as DefaultResultCallback)
    }

    protected open fun onCompleted(callback: DefaultResultCallback?) {}

    abstract class DefaultResultCallback : BaseUseCase.ActionParams
}
