/*
 * Use case whose execute ignores its parameters and calls setDoNotShowAgain on the injected
 * AppSessionPrefs.
 */
package quarovio

import app.prefs.AppSessionPrefs
import unitselection.BaseUseCase

class PreferenceFetchAction(private val preferenceRepository: AppSessionPrefs) : BaseUseCase() {
    abstract class FetchParams : ActionParams

    /**
     * The passed params are dropped and fetch always receives null.
     */
    override fun execute(params: ActionParams) = fetch(null)

    protected fun fetch(params: FetchParams?) {
        preferenceRepository.setDoNotShowAgain()
    }
}
