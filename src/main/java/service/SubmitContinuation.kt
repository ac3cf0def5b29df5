package service

import dispatch.ServiceDispatcher
import kotlin.Result

/**
 * Calls submit with a null argument and returns its Result unchanged.
 */
private suspend fun ServiceDispatcher.submitContinuation(): Result<Unit> = submit(null)
