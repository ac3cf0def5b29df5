package service

import dispatch.ServiceDispatcher
import kotlin.Result

/**
 * File-private wrapper that returns the Result of disconnect unchanged.
 */
private suspend fun ServiceDispatcher.stopContinuation(): Result<Any> = disconnect()
