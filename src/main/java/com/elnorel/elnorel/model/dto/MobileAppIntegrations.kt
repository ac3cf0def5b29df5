package com.elnorel.elnorel.model.dto

import jk.b_2

enum class MobileAppIntegrations {
    /**
     * The b_2 name is kept apart from the constant name, so renaming SALTO_KS leaves "elsanix"
     * unchanged.
     */
    @b_2(
        name = "elsanix"
    )
    SALTO_KS
}
