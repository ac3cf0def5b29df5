/*
 * Wraps an ActivateConfigurationFilesDelegateV2 so it can be passed where an
 * ActivateConfigurationFilesDelegate is expected, forwarding each completion unchanged.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegateV2
import com.sollavia.sdk.domain.response.SollaviaResponse

/**
 * delegateV2 is public so callers can reach the wrapped delegate directly.
 */
internal class ActivateConfigurationFileOldDelegate(val delegateV2: ActivateConfigurationFilesDelegateV2) : ActivateConfigurationFilesDelegate {

    override fun activateAllConfigurationFilesComplete(response: SollaviaResponse) {
        delegateV2.activateConfigurationFilesComplete(response)
    }
}
