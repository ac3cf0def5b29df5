/*
 * Maps short chipset codes such as "ti" or "dlg" to constants through Gson's SerializedName names.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

enum class ChipsetResponse {
    @SerializedName("arm")
    ARM,

    @SerializedName("ti")
    TI,

    @SerializedName("bcm")
    BCM,

    @SerializedName("st")
    ST,

    @SerializedName("dlg")
    DLG,

    @SerializedName("sd")
    SD,

    @SerializedName("yale")
    YALE,

    @SerializedName("pkg")
    PKG,

    /**
     * Has no annotation, so Gson reads it only from the string "UNKNOWN"; any other unlisted code
     * deserializes to null.
     */
    UNKNOWN;
}
