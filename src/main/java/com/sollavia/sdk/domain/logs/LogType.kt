/*
 * Two log severity levels used by LogModel: informational and warning.
 */
package com.sollavia.sdk.domain.logs

import androidx.annotation.Keep

@Keep
enum class LogType {
    INFO,
    WARNING
}
