/*
 * Abstract base for log entries, giving each a mutable timestamp.
 */
package com.sollavia.sdk.domain.logs

import androidx.annotation.Keep
import java.util.Date

@Keep
abstract class BaseLog {
    abstract var date: Date
}
