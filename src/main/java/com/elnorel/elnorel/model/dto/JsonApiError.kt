package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource

import moe.banana.jsonapi2.JsonApi

import com.squareup.moshi.Json as JsonName

/**
 * Mirrors a JSON:API error object. Every field is nullable, and status and code are strings.
 */
@JsonApi(type = "error")
data class JsonApiError(

        @field:JsonName(name = "status")
        val status: String?,

        @field:JsonName(name = "code")
        val code: String?,

        @field:JsonName(name = "title")
        val title: String?,

        @field:JsonName(name = "detail")
        val detail: String?

) : APIResource()
