package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.c_2

/**
 * Unlike the sibling types, error has no default, so decoding fails when the key is absent.
 */
@Serializable
internal data class ErrorResponse(
    @c_2("error")
    val error: Error
)
