/*
 * Declares the backend lifecycle (initialize, status changes, release), key adding and
 * synchronization. Results are delivered through delegates, and field callbacks arrive through the
 * inherited FieldListener.
 */
package com.sollavia.sdk.feature.backend.manager

import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.core.responses.BackendSynchronizeDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.telmerex.mobile.sdk.api.exception.SdkException
import evlelio.FieldListener
import sdk.contract.ErrorStatus

interface TelmerexBackend : FieldListener {
    @Throws(SdkException::class)
    fun initialize()

    @Throws(SdkException::class)
    fun onStatusChanged(status: ErrorStatus?)
    fun release()

    /**
     * Takes the same parameters as AccessInteractor.addKey; the result goes to delegate.
     */
    fun addKey(keyName: String, params: Map<String, String>, delegate: AddKeyDelegate)
    fun synchronize()
    fun setSynchronizeDelegate(delegate: BackendSynchronizeDelegate)

    fun clearFileEventsDelegate()
    fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate)
}
