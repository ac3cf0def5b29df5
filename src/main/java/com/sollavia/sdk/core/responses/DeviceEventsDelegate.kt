/*
 * Callback, kept through shrinking, with separate connect and disconnect events that each name the
 * FileRfInterface involved.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.core.entities.FileRfInterface

@Keep
interface DeviceEventsDelegate {
  fun deviceConnected(rfInterface: FileRfInterface)
  fun deviceDisconnected(rfInterface: FileRfInterface)
}
