/*
 * Models one cloud version record read from JSON and nests a CompatibleVersions; every field is
 * nullable and defaults to null, so absent keys stay null.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson reads the PascalCase keys given in SerializedName, but kotlinx.serialization ignores those
 * annotations and expects the camelCase property names.
 */
@Serializable
data class CloudVersion(
    @SerializedName("SequenceNo")
    val sequenceNo: Int? = null,
    @SerializedName("CloudVersion")
    val cloudVersion: String? = null,
    @SerializedName("CompatibleVersions")
    val compatibleVersions: CompatibleVersions? = null,
    @SerializedName("CloudPublishedVersion")
    val cloudPublishedVersion: String? = null,
    @SerializedName("ReleaseDate")
    val releaseDate: String? = null,
    @SerializedName("CloudEndPointPrefix")
    val cloudEndPointPrefix: String? = null
)
