/*
 * Moshi-mapped image metadata for an amenity space: checksum, MIME type and a set of URLs, each
 * optional.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

data class AmenitySpaceImage(
    @field:Json(name = "md5_checksum") var md5Checksum: String? = null,
    @field:Json(name = "mime_type") var mimetype: String? = null,
    @field:Json(name = "urls") var urls: ImageSet? = null
)
