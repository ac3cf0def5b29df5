/*
 * Descriptive data for a key; when MainKey has one, its displayName and description replace the
 * file's values.
 */
package com.sollavia.sdk.domain.assets.metadata

import androidx.annotation.Keep
import java.util.Date

@Keep
data class MetaData(
    val displayName: String,
    val description: String,
    val issueDate: Date?,
    val validFrom: Date?,
    val validTo: Date?,
    val displayMobileIdMachineReadable: Boolean,
    val mobileId: String,
    val company: Company?,
    val version: String
)
