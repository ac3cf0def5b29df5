package service

import dispatch.ServiceDispatcher
import kotlin.Result

/**
 * Exposes connect to the package and passes its Result through unchanged.
 */
internal suspend fun ServiceDispatcher.startContinuation(): Result<Any> = connect()
