/*
 * Holds a mobile key payload, and its toString deliberately prints none of the data.
 */
package com.elnorel.elnorel.legacy.integration.salto.data

import androidx.annotation.Keep

@Keep
data class ElsaNixMkey(val mkey_data: String) {
    override fun toString(): String {
        return "ElsaNixMkey()"
    }
}
