/*
 * Wraps the upload response shape, whose data object carries only an id.
 */
package com.elnorel.elnorel.model.dto

class ImageUpload {
    data class Response(val data: Data) {
        data class Data(
                val id: String)
    }
}
