package result

/**
 * The outcome of a REST call: the converted body when the server answered with success, or the
 * error that was read from its error body.
 */
class ApiResult<S, E>(val successData: S? = null, val errorData: E? = null) {
    val data: S? get() = successData
    val error: E? get() = errorData
}
