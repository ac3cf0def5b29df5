package errors

/**
 * The device kit's error codes by family, under the names that the app's integrations compare
 * errors with.
 */
object ErrorCode {
    object GeneralError {
        /** The lock holds a stale access code (3011): sync the access codes again. */
        val StaleAccessCodeError = u3.GeneralError.AccessCodeEmpty
    }
}
