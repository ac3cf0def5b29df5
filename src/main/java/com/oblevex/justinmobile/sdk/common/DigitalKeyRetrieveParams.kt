package com.oblevex.justinmobile.sdk.common

/**
 * Parameters metadata needed to retrieve a Digital Key from a Digital Key provider.
 *
 * @property installationId The installation identifier
 * @property unitId The installation unit identifier
 */
data class DigitalKeyRetrieveParams(
    val installationId: String? = null,
    val unitId: String? = null
)
