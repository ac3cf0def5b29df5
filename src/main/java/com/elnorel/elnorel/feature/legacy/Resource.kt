package com.elnorel.elnorel.feature.legacy

/**
 * A result of type T with its status; data may be null, and message carries an error's text.
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message: String? = null
) {
    companion object Factory {
        fun <T> error(message: String, data: T?) = Resource(Status.ERROR, data, message)

        fun <T> idle(): Resource<T> = Resource(Status.IDLE, null)

        fun <T> loading(data: T?) = Resource(Status.LOADING, data)

        fun <T> success(data: T?) = Resource(Status.SUCCESS, data)
    }

    enum class Status {
        SUCCESS, ERROR, LOADING, IDLE
    }
}
