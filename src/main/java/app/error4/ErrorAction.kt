/*
 * Outcomes callers can branch on exhaustively with when. Only ReportError, holding a millisecond
 * timestamp, and ShowAPUError, holding the backend cause, carry data.
 */
package app.error4

import com.elnorel.elnorel.model.dto.APUErrorCause

/**
 * Result of error tracking and classification.
 */
sealed class ErrorAction {
    data class ReportError(val lastReportedTime: Long) : ErrorAction()
    object Suppressed : ErrorAction()
    object NoError : ErrorAction()

    data class ShowAPUError(val errorCause: APUErrorCause) : ErrorAction()

    object Dismissed : ErrorAction()
    object Idle : ErrorAction()
    object TooManyRequests : ErrorAction()
}
