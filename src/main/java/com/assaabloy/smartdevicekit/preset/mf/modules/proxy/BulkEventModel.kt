package com.assaabloy.smartdevicekit.preset.mf.modules.proxy

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * @param accessCodeId Unique code of access entity. Field may be null.
 * @param eventCode Code of an event.
 * @param eventIndex ID of an event.
 * @param lockId Unique identifier of a Smart Lock.
 * @param timestamp Unix timestamp when event was occurred.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class BulkEventModel(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val accessCodeId: String? = null,
    val eventCode: String,
    val eventIndex: Int,
    val lockId: String,
    val timestamp: Int,
)
