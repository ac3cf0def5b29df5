package com.sollavia.sdk.feature.backend.manager

import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.core.responses.BackendSynchronizeDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.telmerex.mobile.sdk.api.exception.SdkException
import evlelio.FieldListener
import sdk.contract.ErrorStatus

internal interface TelmerexBackend : FieldListener {
    @Throws(SdkException::class)
    fun initialize()

    @Throws(SdkException::class)
    fun onStatusChanged(status: ErrorStatus?)
    fun release()

    fun addKey(userId: String, attributes: Map<String, String>, delegate: AddKeyDelegate)
    fun synchronize(callback: BackendSynchronizeDelegate)

    fun clearFileEventsDelegate()
    fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate)
}
