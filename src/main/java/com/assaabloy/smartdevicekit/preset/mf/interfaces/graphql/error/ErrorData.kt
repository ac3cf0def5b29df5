/*
 * Serializable holder for an optional total and an optional list of data items.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.NameAlias

@Serializable
data class ErrorData(
    @NameAlias("total")
    val total: Int? = null,
    @NameAlias("data")
    val data: List<DataItem?>? = null
)
