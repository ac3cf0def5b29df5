/*
 * Drives one BLE session through a state machine, from service discovery to reading the device's
 * protocol version, then fetching its digital key and creating a version-specific processor.
 * beginFlow must run first: it builds the transition graph into connectionTracker, and resetState
 * then attaches a handler to each state of it. handleServiceEvent turns GATT broadcast action
 * strings into updates of the shared flags and into dispatches on stateMachine, and it stores the
 * parsed BleVersionInfo that the HANDLE_PROTOCOL_VERSION handler reads back. A failed step sets an
 * exception code and dispatches disconnect, which returns to IDLE, where handleDisconnect ends the
 * run through finishExecution.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.UUID

class BleConnectionFlow(
    context: Context,
    justinBleService: JustinBleService,
    justinBluetoothDevice: ScannedDevice
) : DeviceManagerBase(context, justinBleService, justinBluetoothDevice) {

    private val logger: ILogger = LoggerFactory.getLogger(BleConnectionFlow::class.java)

    /**
     * Reaching CONNECTED_WITH_SERVICES publishes readProtocolInfo at once, and the graph built in
     * beginFlow maps that step to READ_PROTOCOL_INFO.
     */
    private fun onConnectedWithServices(session: SessionResult) {
        logger.debug("CONNECTED AND GOT SERVICES")
        session.publish(ProtocolStep.readProtocolInfo)
    }

    /**
     * With a stored exception, the run finishes with that exception, and the current key is passed
     * on only when its code is 409, or when it is 406 and processTask exists and reports isReady.
     * With no stored exception, it finishes with a new JustinException(400) and a null key. For
     * example, a GATT disconnect after the processor is ready stores 406, and the key is handed
     * over.
     */
    private fun handleDisconnect(t: Command2) {
        if (stateMachine.exception != null) {
            val exception: JustinException = stateMachine.exception!!
            val errorCode = exception.errorCode
            val flag = if (errorCode == 409) {
                true
            } else errorCode == 406 && processTask != null && processTask!!
                .isReady()
            val exception2: JustinException = stateMachine.exception!!
            super.finishExecution(exception2, true, if (flag) key else null)
            return
        }
        super.finishExecution(JustinException(400), true, null)
    }

    private fun onIdle(session: SessionResult) {
    }

    private fun onConnecting(session: SessionResult) {
    }

    /**
     * connectionTracker must already have been built by beginFlow, or the !! throws. Each handler
     * gets the Command2 that reached its state and casts it to SessionResult.
     */
    override fun resetState() {
        val tracker = connectionTracker!!
        tracker.onState(ConnectionState2.IDLE) { onIdle(it as SessionResult) }
            .onEvent(ProtocolStep.disconnect) { handleDisconnect(it) }
            .onState(ConnectionState2.CONNECTING) { onConnecting(it as SessionResult) }
            .onState(ConnectionState2.CONNECTED_WITH_SERVICES) {
                onConnectedWithServices(it as SessionResult)
            }
            .onState(
                ConnectionState2.READ_PROTOCOL_INFO,
                object : CommandListener {
                    override fun onCommandDone(t: Command2) {
                        val context = t as SessionResult
                        logger.debug("READ_PROTOCOL_INFO")
                        val supportedGattServices = justinBleService.getSupportedGattServices()
                        // Exactly one supported GATT service is accepted. A null list, an empty
                        // list or several services all set code 409 and disconnect.
                        if (supportedGattServices != null && supportedGattServices.size == 1) {
                            val characteristic: BluetoothGattCharacteristic = supportedGattServices[0].getCharacteristic(
                                UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17")
                            )
                            // A read that cannot be started disconnects without setting an
                            // exception on the context.
                            if (!justinBleService
                                    .readCharacteristic(characteristic)
                            ) {
                                context.dispatch(ProtocolStep.disconnect)
                                return
                            }
                            // A started read ends this handler, because the value comes back later
                            // as ACTION_DATA_AVAILABLE in handleServiceEvent, which parses it and
                            // dispatches receivedProtocolInfo.
                            logger.debug("VERSION INFO SUCCESSFULLY READ")
                            return
                        }
                        logger.debug("NO_SERVICES_FOUND_ERROR")
                        context.exception = JustinException(409)
                        context.dispatch(ProtocolStep.disconnect)
                    }
                }
            )
            .onState(ConnectionState2.HANDLE_PROTOCOL_VERSION, object : CommandListener {
                override fun onCommandDone(t: Command2) {
                    val flowContextGetVersion = t as SessionResult
                    logger.debug("HANDLE_PROTOCOL_VERSION")
                    val deviceInfo = stateMachine.getState2()
                    logger
                        .debug("Device version: ${deviceInfo?.getVersion()}")
                    unregisterListener()
                    val receivedInfo = stateMachine.getState2()
                    // The version stored by handleServiceEvent must be non-null, non-empty and
                    // accepted by isSupportedVersion. Otherwise control falls through to the code
                    // 412 path at the end.
                    if (receivedInfo?.getVersion() != null && !receivedInfo.getVersion().isEmpty()) {
                        val checkedInfo = stateMachine.getState2()
                        checkNotNull(checkedInfo)
                        if (JustinProcessorFactory.isSupportedVersion(checkedInfo.getVersion())) {
                            val keyInfo = stateMachine.getState2()
                            // The key is looked up by the installation and unit ids from the
                            // advertised parameters. Data read in the VERSION_BLE_1 path is
                            // exactly 6 characters, so keyParams is null and retrieve gets two
                            // null ids.
                            this@BleConnectionFlow.key = (
                                keyInfo?.let { info ->
                                    internalCallback.retrieve(
                                        DigitalKeyRetrieveParams(
                                            info.getKeyParams()?.getInstallationId(),
                                            info.getKeyParams()?.getUnitId()
                                        )
                                    )
                                }
                            )
                            // A null key stores code 402 before disconnecting, and
                            // handleDisconnect then finishes without passing a key.
                            if (this@BleConnectionFlow.key == null) {
                                logger
                                    .debug("Got null digital key")
                                flowContextGetVersion.exception = JustinException(402)
                                flowContextGetVersion.dispatch(
                                    ProtocolStep.disconnect
                                )
                                return
                            } else {
                                val versionInfo = stateMachine.getState2()
                                val version = versionInfo?.getVersion()!!
                                // If the factory returns no processor, the flow disconnects
                                // without setting an exception on the context.
                                this@BleConnectionFlow.processTask = (
                                    JustinProcessorFactory.createProcessor(
                                        version,
                                        this@BleConnectionFlow.context,
                                        this@BleConnectionFlow.justinBleService,
                                        this@BleConnectionFlow.internalCallback,
                                        this@BleConnectionFlow.flags
                                    )
                                )
                                if (this@BleConnectionFlow.processTask == null) {
                                    flowContextGetVersion.dispatch(
                                        ProtocolStep.disconnect
                                    )
                                    return
                                }
                                val processor: BaseBleProcess =
                                    this@BleConnectionFlow.processTask!!
                                val key: DigitalKey = this@BleConnectionFlow.key!!
                                // On success the state stays at HANDLE_PROTOCOL_VERSION with the
                                // processor holding the key, and this handler dispatches nothing
                                // further.
                                processor.setDigitalKey(key)
                                return
                            }
                        }
                    }
                    logger.debug("Error managing received version")
                    // Reached when the version is missing, empty or unsupported.
                    flowContextGetVersion.exception = JustinException(412)
                    val error: JustinException =
                        flowContextGetVersion.exception!!
                    val message: String = error.message!!
                    logger.warn(message)
                    flowContextGetVersion.dispatch(ProtocolStep.disconnect)
                }
            })
    }

    /**
     * Action strings not matched below are ignored.
     */
    override fun handleServiceEvent(action: String, data: String?) {
        logger.debug("Action: $action State: ${stateMachine.state}")
        when (action) {
            "com.oblevex.bluetooth.ACTION_GATT_CONNECTED" -> {
                // flags.active records the GATT link, and a services-discovered event advances the
                // flow only while both flags.pending and flags.active are true.
                flags.active = true
                return
            }
            "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED" -> {
                if (flags.pending && flags.active) {
                    logger.debug("Triggering connectedWithServices when: ${stateMachine.state.name}")
                    stateMachine.dispatch(
                        ProtocolStep.connectedWithServices
                    )
                    return
                }
                // Any other flag combination only logs a warning and leaves the state unchanged.
                val log = logger
                val message = String.format(
                    "Triggered connectedWithServices when running: %s and connected: %s",
                    flags.pending,
                    flags.active
                )
                log.warn(message)
                return
            }
            "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED" -> {
                // A drop while the flow is outside IDLE stores 406, so handleDisconnect can still
                // pass the key when the processor is ready. A drop in IDLE only clears the flag.
                flags.active = false
                if (stateMachine.state != ConnectionState2.IDLE) {
                    logger.debug("ACTION_GATT_DISCONNECTED received")
                    stateMachine.exception = JustinException(406)
                    stateMachine.dispatch(ProtocolStep.disconnect)
                    return
                }
                return
            }
            "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE" -> {
                logger.debug("Received data: $data ${BleConnectionFlow::class.java.name}")
                // Data counts only while protocol info is awaited, and any other state ignores it.
                if (stateMachine.state != ConnectionState2.READ_PROTOCOL_INFO) {
                    logger.debug("New data and not in READ_PROTOCOL_INFO")
                    return
                }
                // The data must be 6 hex characters: 2 for the protocol id and 4 for the version.
                // For example, "010203" gives protocol id "01" and version "0302".
                if (data == null || data.length != 6) {
                    stateMachine.dispatch(ProtocolStep.disconnect)
                    return
                }
                val bleVersion = BleVersion.VERSION_BLE_1
                // A parse failure dispatches disconnect and leaves info null, so nothing
                // is stored.
                val info: BleVersionInfo? = try {
                    BleVersionInfo(data, bleVersion)
                } catch (th: Throwable) {
                    stateMachine.dispatch(ProtocolStep.disconnect)
                    null
                }
                if (info != null) {
                    stateMachine.setState(info)
                    // Only protocol id "01" moves on to HANDLE_PROTOCOL_VERSION. Any other id
                    // leaves the info stored but the state unchanged.
                    if (info.getProtocolId().compareTo("01") == 0) {
                        stateMachine.dispatch(
                            ProtocolStep.receivedProtocolInfo
                        )
                        return
                    }
                    return
                }
                return
            }
        }
    }

    override fun beginFlow() {
        // The graph is built once, and later calls return without rebuilding it.
        if (connectionTracker != null) {
            return
        }
        // IDLE -> CONNECTED_WITH_SERVICES -> READ_PROTOCOL_INFO -> HANDLE_PROTOCOL_VERSION,
        // every step going back to IDLE on disconnect
        val rootTransitions = arrayOfNulls<StateTransition>(1)
        val connectedTransitions = arrayOfNulls<StateTransition>(2)
        val readTransitions = arrayOfNulls<StateTransition>(2)
        val handleTransitions = arrayOfNulls<StateTransition>(1)
        val idle = ConnectionState2.IDLE
        val builder = StateMachineBuilder.create(idle)
        val toConnected = StateMachineBuilder.on(ProtocolStep.connectedWithServices)
            .to(ConnectionState2.CONNECTED_WITH_SERVICES)
        val toReadInfo = StateMachineBuilder.on(ProtocolStep.readProtocolInfo)
            .to(ConnectionState2.READ_PROTOCOL_INFO)
        val toHandleVersion = StateMachineBuilder.on(ProtocolStep.receivedProtocolInfo)
            .to(ConnectionState2.HANDLE_PROTOCOL_VERSION)
        val disconnect = ProtocolStep.disconnect
        // Transitions are built from the innermost state outward, because chainWith needs the next
        // level's transitions already filled in. Each non-IDLE state gets its own disconnect edge
        // back to IDLE.
        handleTransitions[0] = StateMachineBuilder.on(disconnect).to(idle)
        readTransitions[0] = toHandleVersion.chainWith(*handleTransitions)
        readTransitions[1] = StateMachineBuilder.on(disconnect).to(idle)
        connectedTransitions[0] = toReadInfo.chainWith(*readTransitions)
        connectedTransitions[1] = StateMachineBuilder.on(disconnect).to(idle)
        rootTransitions[0] = toConnected.chainWith(*connectedTransitions)
        connectionTracker = builder.withTransitions(*rootTransitions).build<ProtocolStep>(StateMachineListener())
    }
}
