/*
 * Adapts a DeactivateConfigurationFilesDelegateV2 to the DeactivateConfigurationFilesDelegate
 * interface, so callers of the older completion callback reach the V2 callback.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegateV2
import com.sollavia.sdk.domain.response.SollaviaResponse

class DeactivateAllConfigurationFilesOldDelegate(val delegateV2: DeactivateConfigurationFilesDelegateV2) :
    DeactivateConfigurationFilesDelegate {
    override fun deactivateAllConfigurationFilesComplete(response: SollaviaResponse) {
        // The same response object is forwarded without wrapping or filtering.
        delegateV2.deactivateConfigurationFilesComplete(response)
    }

}
