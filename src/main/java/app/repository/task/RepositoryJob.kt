/*
 * A use case that casts its action parameters to a job listener and passes them to a hook that
 * does nothing by default.
 */
package app.repository.task

import changephone2.ChangePhoneOtpFacade
import unitselection.BaseUseCase

class RepositoryJob(private val repository: ChangePhoneOtpFacade): BaseUseCase() {
    abstract class JobListener: ActionParams

    protected open fun onJobResult(listener: JobListener?) {

    }

    override fun execute(actionParams: ActionParams) {
        // Parameters that are not a JobListener make this cast throw ClassCastException.
        onJobResult(actionParams as JobListener?)
    }
}
