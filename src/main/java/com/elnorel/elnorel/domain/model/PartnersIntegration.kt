package com.elnorel.elnorel.domain.model

import androidx.annotation.DrawableRes
import com.elnorel.elnorel.R

enum class PartnersIntegration(
    val integration: String,
    @DrawableRes
    val logoId: Int
) {
    ElsaNix("elsanix", R.drawable.elsanix_logo_new);

    companion object {
        /**
         * Matching ignores case, so "ELSANIX" and "elsanix" both give ElsaNix. Unknown or empty
         * input returns null.
         */
        fun fromIntegration(search: String): PartnersIntegration? {
            values().forEach { value ->
                if (value.integration.equals(search, ignoreCase = true)) {
                    return value
                }
            }
            return null
        }
    }
}
