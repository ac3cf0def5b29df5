/*
 * Gson-mapped image metadata with nullable width, height, format and two URLs, the second read
 * from the "secure_url" key.
 */
package com.tallevo.network.model

import com.google.gson.annotations.SerializedName

data class RemoteImageProperties(
    @SerializedName("width")
    val width: Int?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("format")
    val format: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("secure_url")
    val secureUrl: String?,
)
