/*
 * A use case that casts its action parameters to a task listener and passes them to a hook that
 * does nothing by default.
 */
package app.repository.task

import changephone2.ChangePhoneOtpFacade
import unitselection.BaseUseCase

class RepositoryTask(private val repository: ChangePhoneOtpFacade): BaseUseCase() {
    abstract class TaskListener: ActionParams

    protected open fun onTaskResult(listener: TaskListener?) {

    }

    override fun execute(actionParams: ActionParams) {
        // Parameters that are not a TaskListener make this cast throw ClassCastException.
        onTaskResult(actionParams as TaskListener?)
    }
}
