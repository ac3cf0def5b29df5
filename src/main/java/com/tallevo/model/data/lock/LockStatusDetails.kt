/*
 * Mutable status holder whose fields start as null or false, so callers fill them in after
 * construction.
 */
package com.tallevo.model.data.lock

import androidx.annotation.Keep
import com.tallevo.model.supporting.position.LockPosition
import org.joda.time.DateTime

class LockStatusDetails {
    @Keep
    var dateTime: String? = null
    var status: LockPosition? = null
    var doorState: String? = null
    var isValid: Boolean = false
    var isLockStatusChanged: Boolean = false
    var statusDateTime: DateTime? = null
}
