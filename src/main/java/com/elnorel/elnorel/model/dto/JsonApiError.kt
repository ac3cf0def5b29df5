/*
 * Represents one JSON:API error object of type "error" with four nullable string members; as a
 * data class it compares and hashes by those members.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource

import moe.banana.jsonapi2.JsonApi

import com.squareup.moshi.Json

@JsonApi(type = "error")
data class JsonApiError(

        @field:Json(name = "status")
        val status: String?,

        @field:Json(name = "code")
        val code: String?,

        @field:Json(name = "title")
        val title: String?,

        @field:Json(name = "detail")
        val detail: String?

) : APIResource()
