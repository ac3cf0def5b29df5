package apiresult

/** A REST call's outcome under the name that these classes give it. */
typealias ApiResult<S, E> = result.ApiResult<S, E>
