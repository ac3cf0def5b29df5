package com.oblevex.justinmobile.obscured

object LogTags {
    private const val tagPrefix = ""
    private const val tagStart = 0
    private const val maxTagLength = 23

    @JvmStatic
    fun tagFor(cls: Class<*>): String {
        return truncateTag(cls.simpleName)
    }

    // Keeps the prefixed tag within the 23-character limit.
    @JvmStatic
    fun truncateTag(name: String): String {
        var tag = name
        if (tag.length > maxTagLength - tagStart) {
            val i = maxTagLength - tagStart
            // Example: a 30-character class name becomes its first 22 characters. A name of 23
            // characters or fewer passes unchanged.
            tag = tag.substring(0, i - 1)
        }
        return tagPrefix + tag
    }
}

/** The log tag of a class, as [LogTags.tagFor] gives it. */
val Class<*>.logTag: String get() = LogTags.tagFor(this)
