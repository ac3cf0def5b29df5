package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

object JustinProcessorFactory {

    private val logger: ILogger = LoggerFactory.getLogger(JustinProcessorFactory::class.java)

    /**
     * isSupportedVersion compares against this list, while createProcessor matches its own
     * literals. Both must change together when a version is added.
     */
    private val SUPPORTED_VERSIONS = arrayOf("0100", "0200")

    /**
     * Creates a BleProcess depending on the requested stack version.
     *
     * @param version Version of the stack requested.
     * @param context Context used to perform operations.
     * @param justinBleService Bluetooth BLE Service to dispatch.
     * @param processCallback Callback to be delivered.
     * @param justinProcessStatus Provider to deliver and retrieve information regarding the status of the system.
     * @return the process, or null if the version is not known.
     */
    fun createProcessor(
        version: String,
        context: Context,
        justinBleService: JustinBleService,
        processCallback: DigitalKeyCallback,
        justinProcessStatus: StateFlags
    ): BaseBleProcess? {
        // 0100 maps to BleKeyProcess and 0200 to BleStackCoordinator. Any other string, including
        // a supported one with different spacing, yields null.
        return if (version == "0100") {
            logger.debug("Acme Bluetooth version 0100")
            BleKeyProcess(context, justinBleService, processCallback, justinProcessStatus)
        } else if (version == "0200") {
            logger.debug("Acme Bluetooth version 0200")
            BleStackCoordinator(context, justinBleService, processCallback, justinProcessStatus)
        } else {
            null
        }
    }

    /**
     * Cross-checks the version of the unit with a collection containing the SDK-supported
     * versions.
     *
     * @param deviceVersion Version reported by the device.
     * @return true if the version is supported by this SDK, false if the version is not
     * supported.
     */
    fun isSupportedVersion(deviceVersion: String): Boolean {
        // Case is ignored.
        return SUPPORTED_VERSIONS.any { it.equals(deviceVersion, ignoreCase = true) }
    }
}
