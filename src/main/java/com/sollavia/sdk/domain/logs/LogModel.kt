/*
 * Log entry with component, level, message and parameters. Date defaults to construction time,
 * direction to NONE; params needs a value.
 */
package com.sollavia.sdk.domain.logs

import androidx.annotation.Keep
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import java.util.Date

@Keep
data class LogModel(
    val componentType: ComponentType,
    val type: LogType,
    var message: String,
    override var date: Date = Date(),
    var params: Map<String, Any?>,
    val direction: Direction = Direction.NONE
) : BaseLog()
