/*
 * Moshi-mapped image record pairing an MD5 checksum and MIME type with an ImageSet of URLs.
 */
package com.elnorel.elnorel.api.model

import com.squareup.moshi.Json

data class AmenitySpaceImage(

    @Json(name = "md5_checksum")
    var md5Checksum: String? = null,

    @Json(name = "mime_type")
    var mimetype: String? = null,

    @Json(name = "urls")
    var urls: ImageSet? = null
)
