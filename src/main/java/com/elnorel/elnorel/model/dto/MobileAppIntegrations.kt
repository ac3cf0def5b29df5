package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

enum class MobileAppIntegrations {
    /**
     * The Json name is kept apart from the constant name, so renaming SALTO_KS leaves "elsanix"
     * unchanged.
     */
    @Json(
        name = "elsanix"
    )
    SALTO_KS
}
