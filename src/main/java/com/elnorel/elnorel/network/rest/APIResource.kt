/*
 * Adds longId to Resource, which is the string id parsed as a Long, with -1 returned when toLong
 * throws NumberFormatException.
 */
package com.elnorel.elnorel.network.rest

import moe.banana.jsonapi2.Resource

open class APIResource : Resource() {
    val longId: Long
        get() {
            return try {
                id.toLong()
            } catch (e: NumberFormatException) {
                -1
            }
        }
}
