package com.sollavia.sdk.core.extensions

import com.google.gson.Gson
import com.sollavia.sdk.core.local.logsdb.model.LogErrorDB
import com.sollavia.sdk.core.local.logsdb.model.LogInfoDB
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import com.sollavia.sdk.domain.logs.LogType

/**
 * Rebuilds a stored info log. The enums are stored by name; params holds the JSON of the map, and
 * an empty or unreadable text gives an empty map.
 */
internal fun LogInfoDB.toDomainModel(gson: Gson): LogModel =
    LogModel(
        componentType = ComponentType.valueOf(componentType),
        type = LogType.valueOf(type),
        message = message,
        date = date,
        params = try {
            gson.fromJson<Map<String, String?>>(params, MapStringTypeToken().type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        },
        direction = Direction.valueOf(direction)
    )

/**
 * Rebuilds a stored error log; the error code is the type.
 */
internal fun LogErrorDB.toDomainModel(): ErrorModel =
    ErrorModel(
        className = className,
        function = function,
        type = error.errorTypeCode,
        text = error.text,
        date = date
    )
