/*
 * Holds the medium-size image URL that Moshi reads from medium_url.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json

data class Images(@field:Json(name = "medium_url") var mediumUrl: String? = null)
