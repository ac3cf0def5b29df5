/*
 * Contract for adapters that convert a value of T to and from a string.
 */
package com.elnorel.elnorel.network.rest

interface JsonApiAdapter<T> {
    fun fromJson(json: String): T
    fun toJson(data: T): String
}
