/*
 * Delegates to runOnIo with a null argument, returning its Result.
 */
package app.access

import app.access.code.AccessCodeCleaner

internal suspend fun AccessCodeCleaner.resultContinuation(): Result<Unit> = runOnIo(null)
