package com.elnorel.elnorel.utils

/**
 * A value handed once through LiveData: [getContentIfNotHandled] gives it to the first reader
 * only, while [peekContent] always gives it.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
