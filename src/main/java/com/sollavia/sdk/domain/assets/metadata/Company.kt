/*
 * Service contact details for a company, held optionally by MetaData.
 */
package com.sollavia.sdk.domain.assets.metadata

import androidx.annotation.Keep

@Keep
data class Company(
    val name: String,
    val serviceContactPhone: String,
    val serviceContactEmail: String,
    val serviceContactNote: String
)
