package unitselection

/**
 * A legacy use case: [execute] runs it with its parameters; results reach the caller through the
 * callback that the parameters carry, or through [callback] when one was set.
 */
abstract class BaseUseCase {
    /** The parameters that a use case takes. */
    interface ActionParams

    /** Receives a call's text result or its failure. */
    interface Callback2 {
        fun onSuccess(result: String)
        fun onError(error: Throwable)
    }

    /** The callback that a use case's parameters carry. */
    interface Callback : Callback2

    /** Receives the result of a use case that reports through [callback]. */
    interface ResultCallback {
        fun onSuccess(result: Any?)
    }

    var resultCallback: ResultCallback? = null

    fun callback(): ResultCallback? = resultCallback

    /** Stops delivering results through [callback]; a parameters' own callback still fires. */
    fun cancel() {
        resultCallback = null
    }

    abstract fun execute(params: ActionParams)
}
