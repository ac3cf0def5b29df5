package analytics.events

import android.system.ErrnoException
import android.system.OsConstants
import app.di2.ServiceLocator
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.exception.CacheMissException
import com.elnorel.elnorel.data.repository.ErrorReportingRepository
import java.io.EOFException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * The set of [android.system.ErrnoException] error codes treated as network errors:
 * - **ECONNABORTED** – Connection aborted by the local system.
 * - **ECONNREFUSED** – Connection refused by the remote host.
 * - **ECONNRESET** – Connection reset by the remote host.
 * - **ETIMEDOUT** – Connection timed out.
 * - **ENETUNREACH** – Network is unreachable.
 */
private val retryableErrnoCodes: Set<Int> = setOf(
    OsConstants.ECONNABORTED,
    OsConstants.ECONNREFUSED,
    OsConstants.ECONNRESET,
    OsConstants.ETIMEDOUT,
    OsConstants.ENETUNREACH,
)

/**
 * Walks the exception chain and returns `true` if any throwable in the chain is a
 * cache-miss indicator ([CacheMissException]).
 */
fun Throwable.isCacheMiss(): Boolean {
    var current: Throwable? = this
    while (current != null) {
        if (current is CacheMissException) {
            return true
        }
        // Throwable.cause is null when the cause is the throwable itself, so a self-caused
        // throwable ends the walk.
        current = current.cause
    }
    return false
}

/**
 * Walks the throwable chain and returns `true` if any throwable in the chain indicates
 * a network error.
 */
fun Throwable.isNetworkError(): Boolean {
    var current: Throwable? = this
    while (current != null) {
        // SocketTimeoutException extends InterruptedIOException, not SocketException, so it needs
        // its own case.
        when (current) {
            is UnknownHostException,
            is SocketException,
            is SocketTimeoutException,
            is ApolloNetworkException,
                -> return true

            is EOFException -> {
                // EOFException counts only when its message mentions a connection. Any other
                // end-of-file keeps walking the chain.
                val message = current.message ?: ""
                if (message.contains("connection", ignoreCase = true)) {
                    return true
                }
            }

            is ErrnoException -> {
                // Only the listed connection-level errno values count, and other ErrnoExceptions
                // keep walking the chain.
                if (current.errno in retryableErrnoCodes) {
                    return true
                }
            }
        }
        // A throwable that did not match hands the check to its cause.
        current = current.cause
    }
    return false
}

/**
 * Returns `true` if this throwable should be reported.
 *
 * Excluded conditions:
 *  - a [CancellationException] as this throwable or its direct cause
 *  - a [CacheMissException] anywhere in the cause chain
 */
fun Throwable.isReportableError(): Boolean {
    // Kotlin coroutine cancellation uses this same type. Cancellation is checked only here and on
    // the direct cause, while cache misses are searched through the whole chain.
    if (this is CancellationException) return false
    if (cause is CancellationException) return false
    if (isCacheMiss()) return false
    return true
}

/**
 * Reports this throwable through [ErrorReportingRepository] with the given [tag] as context label.
 *
 * @param tag a context label for the report
 */
fun Throwable.reportError(tag: String) {
    // The repository is looked up on every call rather than held.
    ServiceLocator.resolveWithScope(ErrorReportingRepository::class.java)
        .recordException(tag, this)
}

/** The functions above as static calls, for the callers that name ErrorUtils. */
object ErrorUtils {
    @JvmStatic fun isCacheMiss(error: Throwable): Boolean = error.isCacheMiss()
    @JvmStatic fun isNetworkError(error: Throwable): Boolean = error.isNetworkError()
    @JvmStatic fun isReportableError(error: Throwable): Boolean = error.isReportableError()
    @JvmStatic fun reportError(error: Throwable, tag: String) = error.reportError(tag)
}
