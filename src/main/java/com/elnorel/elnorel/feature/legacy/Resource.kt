package com.elnorel.elnorel.feature.legacy

/**
 * data is untyped; callers cast it, since success's type parameter does not carry over.
 */
data class Resource(
    val status: Status,
    val data: Any?,
    val message: String? = null
) {
    companion object Factory {
        fun error(message: String, data: Any?) = Resource(Status.ERROR, data, message)

        fun idle() = Resource(Status.IDLE, null)

        fun loading(data: Any?) = Resource(Status.LOADING, data)

        fun <T> success(data: T?) = Resource(Status.SUCCESS, data)
    }

    enum class Status {
        SUCCESS, ERROR, LOADING, IDLE
    }
}
