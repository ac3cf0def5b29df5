/*
 * Wraps the pinsNotDeleted JSON object, which Gson maps to PinsNotDeletedMessageBody.
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

data class AsyncErrors(
    @SerializedName("pinsNotDeleted") var pinsNotDeleted: PinsNotDeletedMessageBody
)
