package com.elnorel.elnorel.integration.salto.data

import androidx.annotation.Keep

@Keep
data class ElsaNixMkey(
    val mkey_data: String,
) {

    // The key data is left out of the string form
    override fun toString(): String {
        return "ElsaNixMkey()"
    }

}
