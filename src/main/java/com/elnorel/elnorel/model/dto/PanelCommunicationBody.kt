package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

/**
 * The body of the panel notification calls ([APIPanelCommunication]): the panel call it is about
 * (source id and call guid) and the app's state in it.
 */
class PanelCommunicationBody(
    @field:Json(name = "source_id") val sourceId: Int,
    @field:Json(name = "guid") val guid: String,
    @field:Json(name = "is_active") val isActive: Boolean,
    @field:Json(name = "is_muted") val isMuted: Boolean,
)
