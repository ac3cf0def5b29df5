/*
 * Holds two injected task dependencies, an analytics repository and two private LiveData holders
 * of Result<Any>, one for a resend outcome and one for a phone change outcome.
 */
package changephone3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import app.repository.task.RepositoryTask
import app.repository.task.RepositoryJob

class ChangePhoneViewModel(
    private val changePhoneOtpUseCase: RepositoryTask,
    private val resendOtpUseCase: RepositoryJob,
    private val analyticsRepository: AnalyticsRepository
) : ViewModel() {
    private var resendResult = MutableLiveData<Result<Any>>()
    private var changePhoneResult = MutableLiveData<Result<Any>>()
}
