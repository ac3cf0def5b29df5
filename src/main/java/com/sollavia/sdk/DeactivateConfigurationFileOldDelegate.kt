/*
 * Wraps a DeactivateConfigurationFilesDelegateV2 as a DeactivateConfigurationFilesDelegate. Its
 * all-files completion callback forwards to the V2 callback, and deactivateConfigurationFile uses
 * it for single-file deactivation.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegateV2
import com.sollavia.sdk.domain.response.SollaviaResponse

class DeactivateConfigurationFileOldDelegate(val delegateV2: DeactivateConfigurationFilesDelegateV2) :
    DeactivateConfigurationFilesDelegate {
    override fun deactivateAllConfigurationFilesComplete(response: SollaviaResponse) {
        delegateV2.deactivateConfigurationFilesComplete(response)
    }
}
