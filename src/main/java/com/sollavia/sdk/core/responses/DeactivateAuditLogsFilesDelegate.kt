/*
 * Callback, with type and method kept through shrinking, that delivers a SollaviaResponse for
 * deactivating audit log files.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.SollaviaResponse

@Keep
interface DeactivateAuditLogsFilesDelegate {
  @Keep
  fun deActivateAuditLogsFilesComplete(response: SollaviaResponse)
}
