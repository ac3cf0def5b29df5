package com.tallevo.model.data

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Title and message text; both non-null, mapped to same-named lowercase keys.
 */
data class PinsNotDeletedMessageBody(
    @field:NameAlias("title")
    var title: String,
    @field:NameAlias("message")
    var message: String
)
