package com.sollavia.sdk.feature.access.interactor

import com.sollavia.sdk.core.responses.AccessDelegate
import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.core.responses.AuditLogsFilesProgressDelegate
import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.core.responses.DeviceEventsDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.sollavia.sdk.core.responses.SynchronizeDelegate
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey

/**
 * Public entry point for key, configuration file and audit log file operations. Every mutating
 * call returns nothing and reports its outcome only through the delegate it is given.
 */
interface AccessInteractor {
    fun clearDeviceEventsDelegate()

    fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate)

    /**
     * The result of the synchronization reaches synchronizeDelegate only; nothing is returned to
     * the caller.
     */
    fun synchronize(synchronizeDelegate: SynchronizeDelegate)

    fun activateKey(virtualKey: VirtualKey, activateKeysDelegate: ActivateKeysDelegate)

    fun deActivateKey(virtualKey: VirtualKey, deactivateKeysDelegate: DeactivateKeysDelegate)

    /**
     * Takes the same delegate type as activateKey, so one delegate implementation can handle both
     * single and bulk activation results.
     */
    fun activateAllKeys(activateKeysDelegate: ActivateKeysDelegate)

    /**
     * Takes the same delegate type as deActivateKey, so one delegate can handle single and bulk
     * deactivation results.
     */
    fun deActivateAllKeys(deactivateKeysDelegate: DeactivateKeysDelegate)

    /**
     * get all the available keys
     */
    fun getAllKeys(): List<VirtualKey>

    /**
     * Activate a configuration file
     * @param configurationFile file which needs to be activated
     * @param configurationFilesDelegate delegate to inform file results
     */
    fun activateConfigurationFiles(
        configurationFile: MainKey,
        configurationFilesDelegate: ActivateConfigurationFilesDelegate
    )

    /**
     * deActivate a configuration file
     * @param configurationFile file which needs to be deActivated
     * @param deactivateConfigurationFilesDelegate delegate to inform file results
     */
    fun deactivateConfigurationFiles(configurationFile: MainKey, deactivateConfigurationFilesDelegate: DeactivateConfigurationFilesDelegate)

    /**
     * deActivate all configuration files
     * @param deactivateConfigurationFilesDelegate delegate to inform file results
     */
    fun deactivateAllConfigurationFiles(deactivateConfigurationFilesDelegate: DeactivateConfigurationFilesDelegate)

    /**
     * Activate all configuration files
     * @param activateConfigurationFilesDelegate delegate to inform file results
     */
    fun activateAllConfigurationFiles(activateConfigurationFilesDelegate: ActivateConfigurationFilesDelegate)

    /**
     * get all configuration files
     */
    fun getAllConfigurationFiles(): List<MainKey>

    /**
     * Activate a audit log file
     * @param auditLogFile file which needs to be activated
     * @param auditLogsFilesDelegate delegate to inform file results
     */
    fun activateAuditLogsFiles(auditLogFile: MainKey, auditLogsFilesDelegate: ActivateAuditLogsFilesDelegate)

    /**
     * deActivate a audit log file
     * @param auditLogFile file which needs to be deActivated
     * @param auditLogsFilesDelegate delegate to inform file results
     */
    fun deactivateAuditLogsFiles(auditLogFile: MainKey, auditLogsFilesDelegate: DeactivateAuditLogsFilesDelegate)

    /**
     * Activate all audit log files
     * @param activateAuditLogsFilesDelegate delegate to inform file results
     */
    fun activateAllAuditLogsFiles(activateAuditLogsFilesDelegate: ActivateAuditLogsFilesDelegate)

    /**
     * deActivate all audit log files
     * @param deactivateAuditLogsFilesDelegate delegate to inform file results
     */
    fun deactivateAllAuditLogsFiles(deactivateAuditLogsFilesDelegate: DeactivateAuditLogsFilesDelegate)

    /**
     * get all audit log files
     */
    fun getAllAuditLogsFiles(): List<MainKey>

    /**
     * Delegates here are non-null, whereas TelmerexAccess setters accept null. setAccessDelegate has
     * no clear counterpart, unlike the file events and audit progress delegates.
     */
    fun setAccessDelegate(accessDelegate: AccessDelegate)
    fun setFileEventsDelegate(delegate: FileEventsDelegate)
    fun clearFileEventsDelegate()
    fun setAuditLogsFilesProgressDelegate(delegate: AuditLogsFilesProgressDelegate)

    fun clearAuditLogsFilesProgressDelegate()
    /**
     * Same parameters as TelmerexBackend.addKey. The outcome is delivered to delegate, not
     * returned.
     */
    fun addKey(keyName: String, params: Map<String, String>, delegate: AddKeyDelegate)
}
