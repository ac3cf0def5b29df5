package service

import dispatch.ServiceDispatcher
import kotlin.Result

/**
 * Observes the connection with a callback that ignores its states, and returns the Result unchanged.
 */
private suspend fun ServiceDispatcher.submitContinuation(): Result<Any> = observe {}
