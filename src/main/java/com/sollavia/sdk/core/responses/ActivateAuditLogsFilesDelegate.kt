/*
 * Callback, kept through code shrinking, that delivers the SollaviaResponse for activating audit
 * log files.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.SollaviaResponse

@Keep
interface ActivateAuditLogsFilesDelegate {
  fun activateAuditLogsFilesComplete(response: SollaviaResponse)
}
