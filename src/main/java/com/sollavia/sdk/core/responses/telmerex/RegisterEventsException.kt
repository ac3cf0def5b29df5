/*
 * An exception type with no message or cause; @Keep stops code shrinking from removing it.
 */
package com.sollavia.sdk.core.responses.telmerex

import androidx.annotation.Keep

@Keep
class RegisterEventsException() : Exception()
