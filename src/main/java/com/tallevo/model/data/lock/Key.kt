/*
 * Immutable pairing of a user id and key string with an integer slot.
 */
package com.tallevo.model.data.lock

data class Key(
    val UserID: String,
    val key: String,
    val slot: Int
)
