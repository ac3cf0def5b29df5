/*
 * Reads from the intro repository whether the intro should show, wraps that flag in a StatusResult
 * and hands it to the callback; params must be a Request or null, or the cast in execute throws.
 */
package app.rating

import intro.IntroRepository
import unitselection.BaseUseCase

class ConsentUseCase(
    private val repository: IntroRepository
) : BaseUseCase() {

    override fun execute(params: ActionParams) {
        deliverResult(params as Request?)
    }

    abstract class Request : ActionParams

    class StatusResult(
        private val value: Boolean
    )

    protected fun deliverResult(request: Request?) {
        val value = repository.shouldShowIntro()
        /**
         * With no callback set, the result is dropped.
         */
        callback()?.onSuccess(
            StatusResult(
                value = value
            )
        )
    }

}
