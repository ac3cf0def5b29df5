/*
 * Adapts the one-method ActivateConfigurationFilesDelegate callback onto an
 * ActivateConfigurationFilesDelegateV2, so a completion sent to
 * activateAllConfigurationFilesComplete reaches the V2 delegate's
 * activateConfigurationFilesComplete.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegateV2
import com.sollavia.sdk.domain.response.SollaviaResponse

/**
 * Delegate used for to do activateAllConfigurationFiles job. Used internally in SDK
 */
internal class ActivateAllConfigurationFilesOldDelegate(private val delegateV2: ActivateConfigurationFilesDelegateV2) : ActivateConfigurationFilesDelegate {

    /**
     * Success and error responses pass through as they are, with no conversion or filtering.
     */
    override fun activateAllConfigurationFilesComplete(response: SollaviaResponse) {
        delegateV2.activateConfigurationFilesComplete(response)
    }
}
