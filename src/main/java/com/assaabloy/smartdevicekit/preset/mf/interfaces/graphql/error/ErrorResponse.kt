/*
 * Serializable wrapper that holds one required error and is visible only within this module.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.NameAlias

@Serializable
internal data class ErrorResponse(
    @NameAlias("error")
    val error: Error
)
