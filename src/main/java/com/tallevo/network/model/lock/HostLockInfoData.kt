/*
 * Holds the host lock's product and type IDs, manufacturer and serial number, which Gson fills
 * from hostLockInfo.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

data class HostLockInfoData(
    @SerializedName("productID") val productId: Int,
    @SerializedName("productTypeID") val productTypeId: Int,
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("serialNumber") val serialNumber: String?,
)
