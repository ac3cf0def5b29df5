/*
 * Base resource that exposes its string id as a Long, giving -1 when the id isn't numeric.
 */
package com.elnorel.elnorel.api

import moe.banana.jsonapi2.Resource

open class APIResource : Resource() {

    val longId: Long
        get() {
            return try {
                this.id.toLong()
            } catch (nfe: NumberFormatException) {
                -1
            }
        }
}
