/*
 * Callback, kept through shrinking, that receives ProgressStatus updates for audit log files.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.ProgressStatus

@Keep
interface AuditLogsFilesProgressDelegate {
  fun progressStatusUpdated(progressStatus: ProgressStatus)
}
