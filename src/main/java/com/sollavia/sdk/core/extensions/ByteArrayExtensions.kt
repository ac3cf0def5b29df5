/*
 * Drops leading bytes, giving a copy when count is zero or negative and null when nothing remains.
 */
package com.sollavia.sdk.core.extensions

internal fun ByteArray.dropBytes(count: Int): ByteArray? =
    when {
        count <= 0 -> copyOf()
        count >= size -> null
        else -> drop(count).toByteArray()
    }
