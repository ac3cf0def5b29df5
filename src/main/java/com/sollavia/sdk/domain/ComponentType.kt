/*
 * Enumerates component kinds, and @Keep stops code shrinking from renaming them.
 */
package com.sollavia.sdk.domain

import androidx.annotation.Keep

@Keep
enum class ComponentType {
    SDK, PERIPHERAL, TELMEREX, CLOUD, UNKNOWN
}
