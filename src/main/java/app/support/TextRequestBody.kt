package app.support

import okhttp3.RequestBody

/** Response2.createTextRequestBody for Kotlin callers that import it as a function. */
fun createTextRequestBody(text: String): RequestBody = Response2.createTextRequestBody(text)
