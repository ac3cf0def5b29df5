/*
 * Represents one JSON:API resource of type error, with Moshi mapping the status, code, title and
 * detail JSON names onto these nullable fields; status stays private.
 */
package com.elnorel.elnorel.domain.model

import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.api.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "error")
@StabilityInferred(parameters = 0)
data class JsonApiError(@field:Json(name = "status") private val status: String?, @field:Json(name = "code") val code: String?,
                        @field:Json(name = "title") val title: String?, @field:Json(name = "detail") val detail: String?) : APIResource()
