package errors

/** The kit's general error from a message, under the name that the mutual authentication gives it. */
object AppException {
    fun fromMessage(message: String) = u3.GeneralError.create(message)
}
