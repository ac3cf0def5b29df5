/*
 * File-private wrapper returning the result of clearStaleAccessCode unchanged.
 */
package app.access

import app.access.code.AccessCodeCleaner

private suspend fun AccessCodeCleaner.stateContinuation() = clearStaleAccessCode()
