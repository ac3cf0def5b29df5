/*
 * Use case whose execute ignores its parameters and calls markReviewCompleted on the injected
 * AppSessionPrefs.
 */
package quarovio

import app.prefs.AppSessionPrefs
import unitselection.BaseUseCase

class PreferenceResetAction(private val preferenceRepository: AppSessionPrefs) : BaseUseCase() {
    abstract class ResetParams : ActionParams

    /**
     * The passed params are dropped and reset always receives null.
     */
    override fun execute(params: ActionParams) = reset(null)

    protected fun reset(params: ResetParams?) {
        preferenceRepository.markReviewCompleted()
    }
}
