/*
 * Declares the lower-level access operations beneath AccessInteractor, which take lists of key
 * types, optional single targets and an allFiles flag instead of one method per case. Implementers
 * also receive connection, RF-state and data callbacks through the three inherited listener
 * interfaces.
 */
package com.sollavia.sdk.feature.access.manager

import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.core.responses.DeviceEventsDelegate
import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import evlelio.ConnectionListener
import evlelio.DataListener
import evlelio.RfStateListener

interface TelmerexAccess : ConnectionListener, RfStateListener, DataListener {
    /**
     * These setters accept null, unlike AccessInteractor's non-null delegate parameters.
     */
    fun setHandleMessageDelegate(handleMessageDelegate: HandleMessageDelegate?)
    fun clearDeviceEventsDelegate()
    fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate?)
    /**
     * Filters by key types and returns MainKey values, not the VirtualKey list that
     * AccessInteractor exposes.
     */
    fun getAllKeys(keyTypes: List<KeyType>): List<MainKey>
    /**
     * Receives the key types together with the single target key, which may be null for every
     * key of those types.
     */
    fun activateKey(keyTypes: List<KeyType>, virtualKey: VirtualKey?, activateKeysDelegate: ActivateKeysDelegate)
    /**
     * Takes the same key types and nullable single target as activateKey.
     */
    fun deactivateKeys(
        keyTypes: List<KeyType>, virtualKey: VirtualKey?, delegate: DeactivateKeysDelegate
    )
    /**
     * Both file getters may return null, whereas AccessInteractor's versions return non-null
     * lists.
     */
    fun getAllAuditLogsFiles(): List<MainKey>?
    fun getAllConfigurationFiles(): List<MainKey>?
    fun deactivateAuditLogsFiles(
        auditLogFiles: List<MainKey>, allFiles: Boolean, delegate: DeactivateAuditLogsFilesDelegate
    )
    /**
     * Each file operation takes a list plus allFiles, so a single file and the whole set both go
     * through the same method.
     */
    fun activateConfigurationFiles(
        configurationFiles: List<MainKey>, allFiles: Boolean, delegate: ActivateConfigurationFilesDelegate
    )

    fun activateAuditLogsFiles(auditLogFiles: List<MainKey>, allFiles: Boolean, delegate: ActivateAuditLogsFilesDelegate)

    fun deactivateConfigurationFiles(
        configurationFiles: List<MainKey>, allFiles: Boolean, delegate: DeactivateConfigurationFilesDelegate
    )
}
