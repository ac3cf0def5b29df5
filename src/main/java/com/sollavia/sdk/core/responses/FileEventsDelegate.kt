/*
 * Callback, kept through shrinking, for device read, device write and backend change events. The
 * MainKey may be null in each event.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.assets.base.MainKey

@Keep
interface FileEventsDelegate {
  fun deviceReadFile(mainKey: MainKey?)
  fun deviceWriteFile(mainKey: MainKey?)
  fun backendFileChanged(mainKey: MainKey?)
}
