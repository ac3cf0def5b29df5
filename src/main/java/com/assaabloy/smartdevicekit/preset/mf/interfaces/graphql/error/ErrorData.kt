package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.c_2

/**
 * Every field defaults to null, so absent keys decode as null; list entries may also be null.
 */
@Serializable
data class ErrorData(
    @c_2("total")
    val total: Int? = null,
    @c_2("data")
    val data: List<DataItem?>? = null
)
