/*
 * Failure result carrying its cause. The id stays null because its setter is private and unused.
 */
package app.request

class ErrorResult(val cause: Throwable): RequestResult {
    override var id: String? = null
        private set
}
