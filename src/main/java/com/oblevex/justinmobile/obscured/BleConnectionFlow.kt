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

/**
 * Drives one BLE connection. It moves from GATT service discovery to reading the protocol info
 * characteristic, then to creating a processor for the reported version. GATT broadcast actions
 * reach the state machine through handleServiceEvent.
 */
class BleConnectionFlow(
    context: Context,
    justinBleService: JustinBleService,
    justinBluetoothDevice: JustinDevice
) : DeviceManagerBase(context, justinBleService, justinBluetoothDevice) {

    private val logger: ILogger = LoggerFactory.getLogger(BleConnectionFlow::class.java)

    private fun onConnectedWithServices(session: SessionResult) {
        logger.debug("CONNECTED AND GOT SERVICES")
        // Entering CONNECTED_WITH_SERVICES asks for the protocol info read straight away, so no
        // outside trigger is needed.
        session.post(FlowStates.ProtocolStep.readProtocolInfo)
    }

    /**
     * Ends the flow when disconnect fires from any state. A stored exception is used in place of
     * the generic 400 code.
     */
    private fun handleDisconnect(t: Command2) {
        if (super.getStateMachine().exception != null) {
            val exception: JustinException = super.getStateMachine().exception!!
            val errorCode = exception.errorCode
            // The key goes back with the error only for code 409, or for 406 when a processor
            // exists and reports ready. Every other error finishes with no key.
            val flag = if (errorCode == 409) {
                true
            } else errorCode == 406 && super.getProcessTask() != null && super.getProcessTask()!!
                .isReady()
            val exception2: JustinException = super.getStateMachine().exception!!
            super.finishExecution(exception2, true, if (flag) super.getKey() else null)
            return
        }
        // Reached when disconnect fires with no exception recorded.
        super.finishExecution(JustinException(400), true)
    }

    private fun onIdle(session: SessionResult) {
    }

    private fun onConnecting(session: SessionResult) {
    }

    /**
     * Registers the handlers on the tracker that beginFlow builds. IDLE and CONNECTING have empty
     * handlers and do nothing.
     */
    override fun resetState() {
        val tracker = super.getConnectionTracker()!!
        tracker.onState(FlowStates.ConnectionState2.IDLE) { onIdle(it as SessionResult) }
            .onEvent(FlowStates.ProtocolStep.disconnect) { handleDisconnect(it) }
            .onEnter(FlowStates.ConnectionState2.CONNECTING) { onConnecting(it as SessionResult) }
            .onState(FlowStates.ConnectionState2.CONNECTED_WITH_SERVICES) {
                onConnectedWithServices(it as SessionResult)
            }
            .onState(
                FlowStates.ConnectionState2.READ_PROTOCOL_INFO,
                object : CommandListener {
                    override fun onCommandDone(t: Command2) {
                        val context = t as SessionResult
                        logger.debug("READ_PROTOCOL_INFO")
                        // Exactly one supported service is required. A null list, zero services or
                        // several services all end with code 409 and a disconnect.
                        val supportedGattServices = super@BleConnectionFlow.getBleService().getSupportedGattServices()
                        if (supportedGattServices != null && supportedGattServices.size == 1) {
                            val characteristic: BluetoothGattCharacteristic = supportedGattServices[0].getCharacteristic(
                                UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17")
                            )
                            // This only starts the read. The value arrives later as
                            // ACTION_DATA_AVAILABLE and is parsed in handleServiceEvent.
                            if (!super@BleConnectionFlow.getBleService()
                                    .readCharacteristic(characteristic)
                            ) {
                                context.dispatch(FlowStates.ProtocolStep.disconnect)
                                return
                            }
                            logger.debug("VERSION INFO SUCCESSFULLY READ")
                            return
                        }
                        logger.debug("NO_SERVICES_FOUND_ERROR")
                        context.exception = JustinException(409)
                        context.dispatch(FlowStates.ProtocolStep.disconnect)
                    }
                }
            )
            .onState(FlowStates.ConnectionState2.HANDLE_PROTOCOL_VERSION, object : CommandListener {
                override fun onCommandDone(t: Command2) {
                    val flowContextGetVersion = t as SessionResult
                    logger.debug("HANDLE_PROTOCOL_VERSION")
                    val deviceInfo = getStateMachine().state2
                    logger
                        .debug("Device version: ${deviceInfo?.getVersion()}")
                    unregisterListener()
                    val receivedInfo = getStateMachine().state2
                    // A null or empty version falls through to the 412 path at the bottom.
                    if (receivedInfo?.getVersion() != null && !receivedInfo.getVersion().isEmpty()) {
                        val checkedInfo = getStateMachine().state2
                        checkNotNull(checkedInfo)
                        if (JustinProcessorFactory.isSupportedVersion(checkedInfo.getVersion())) {
                            val keyInfo = getStateMachine().state2
                            // The key is looked up with the installation and unit ids parsed from
                            // the advertised params. Either id may be null when the data carried
                            // none.
                            this@BleConnectionFlow.setKey(
                                keyInfo?.let { info ->
                                    getInternalCallback().retrieveKey(
                                        DigitalKeyRetrieveParams(
                                            info.getKeyParams()?.getInstallationId(),
                                            info.getKeyParams()?.getUnitId()
                                        )
                                    )
                                }
                            )
                            // Without a key no processor is created, and the flow ends with 402.
                            if (this@BleConnectionFlow.getKey() == null) {
                                logger
                                    .debug("Got null digital key")
                                flowContextGetVersion.exception = JustinException(402)
                                flowContextGetVersion.dispatch(
                                    FlowStates.ProtocolStep.disconnect
                                )
                                return
                            } else {
                                val versionInfo = getStateMachine().state2
                                val version = versionInfo?.getVersion()!!
                                this@BleConnectionFlow.setProcessTask(
                                    JustinProcessorFactory.createProcessor(
                                        version,
                                        this@BleConnectionFlow.getContext(),
                                        this@BleConnectionFlow.getBleService(),
                                        this@BleConnectionFlow.getInternalCallback(),
                                        this@BleConnectionFlow.getFlags()
                                    )
                                )
                                if (this@BleConnectionFlow.getProcessTask() == null) {
                                    flowContextGetVersion.dispatch(
                                        FlowStates.ProtocolStep.disconnect
                                    )
                                }
                                val processor: JustinProcessor =
                                    this@BleConnectionFlow.getProcessTask()!!
                                val key: DigitalKey = this@BleConnectionFlow.getKey()!!
                                // The processor gets the same key that this flow keeps, so
                                // finishExecution can hand it back later.
                                processor.setDigitalKey(key)
                                return
                            }
                        }
                    }
                    // Reached for a null or empty version, an unsupported version, or missing
                    // info. All of these end with 412.
                    logger.debug("Error managing received version")
                    flowContextGetVersion.exception = JustinException(412)
                    val error: JustinException =
                        flowContextGetVersion.exception!!
                    val message: String = error.message!!
                    logger.warn(message)
                    flowContextGetVersion.dispatch(FlowStates.ProtocolStep.disconnect)
                }
            })
    }

    /**
     * Maps GATT broadcast actions onto flags and state machine events. Actions not listed are
     * ignored.
     */
    override fun handleServiceEvent(action: String, data: String?) {
        logger.debug("Action: $action State: ${super.getStateMachine().state}")
        when (action) {
            "com.oblevex.bluetooth.ACTION_GATT_CONNECTED" -> {
                // Only the flag changes here. The machine moves when services are discovered, and
                // only if it is still connected then.
                super.getFlags().isConnected = true
                return
            }
            "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED" -> {
                // Both flags must be true. Otherwise the event is logged and dropped, and the
                // machine stays where it is.
                if (super.getFlags().isServicesDiscovered() && super.getFlags().isConnected()) {
                    logger.debug("Triggering connectedWithServices when: ${super.getStateMachine().state.name}")
                    super.getStateMachine().dispatch(
                        FlowStates.ProtocolStep.connectedWithServices
                    )
                    return
                }
                val log = logger
                val message = String.format(
                    "Triggered connectedWithServices when running: %s and connected: %s",
                    super.getFlags().isServicesDiscovered(),
                    super.getFlags().isConnected()
                )
                log.warn(message)
                return
            }
            "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED" -> {
                super.getFlags().isConnected = false
                // A disconnect while already IDLE is ignored, so it cannot raise 406 after the
                // flow has ended.
                if (super.getStateMachine().state != FlowStates.ConnectionState2.IDLE) {
                    logger.debug("ACTION_GATT_DISCONNECTED received")
                    super.getStateMachine().exception = JustinException(406)
                    super.getStateMachine().dispatch(FlowStates.ProtocolStep.disconnect)
                    return
                }
                return
            }
            "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE" -> {
                logger.debug("Received data: $data ${BleConnectionFlow::class.java.name}")
                // Characteristic data only counts as the protocol info answer. Data arriving in
                // any other state is dropped.
                if (super.getStateMachine().state != FlowStates.ConnectionState2.READ_PROTOCOL_INFO) {
                    logger.debug("New data and not in READ_PROTOCOL_INFO")
                    return
                }
                // The VERSION_BLE_1 payload is exactly 6 hex characters: 2 for the protocol id and
                // 4 for the version. Any other length is rejected before parsing.
                if (data == null || data.length != 6) {
                    super.getStateMachine().dispatch(FlowStates.ProtocolStep.unexpectedResponse)
                    return
                }
                val bleVersion = BleVersion.VERSION_BLE_1
                // A parse failure dispatches unexpectedResponse and leaves info null, so nothing
                // is stored.
                val info: BleVersionInfo? = try {
                    BleVersionInfo(data, bleVersion)
                } catch (th: Throwable) {
                    super.getStateMachine().dispatch(FlowStates.ProtocolStep.unexpectedResponse)
                    null
                }
                if (info != null) {
                    // The info is stored before the event is dispatched, so the version handler
                    // can read it.
                    super.getStateMachine().setState(info)
                    // Only protocol id "01" advances. Any other id leaves the machine in
                    // READ_PROTOCOL_INFO with no event sent.
                    if (info.getProtocolId().compareTo("01") == 0) {
                        super.getStateMachine().dispatch(
                            FlowStates.ProtocolStep.receivedProtocolInfo
                        )
                        return
                    }
                    return
                }
                return
            }
        }
    }

    /**
     * Builds the state machine only once. Later calls return early because the tracker already
     * exists.
     */
    override fun beginFlow() {
        if (super.getConnectionTracker() != null) {
            return
        }
        // IDLE -> CONNECTED_WITH_SERVICES -> READ_PROTOCOL_INFO -> HANDLE_PROTOCOL_VERSION,
        // every step going back to IDLE on disconnect
        val rootTransitions = arrayOfNulls<StateTransition>(1)
        // Array sizes follow the graph. IDLE can only move forward. The two middle states can move
        // forward or disconnect. HANDLE_PROTOCOL_VERSION can only disconnect.
        val connectedTransitions = arrayOfNulls<StateTransition>(2)
        val readTransitions = arrayOfNulls<StateTransition>(2)
        val handleTransitions = arrayOfNulls<StateTransition>(1)
        val idle = FlowStates.ConnectionState2.IDLE
        val builder = StateMachineBuilder.Companion.start(idle)
        val toConnected = StateMachineBuilder.from(FlowStates.ProtocolStep.connectedWithServices)
            .to(FlowStates.ConnectionState2.CONNECTED_WITH_SERVICES)
        val toReadInfo = StateMachineBuilder.from(FlowStates.ProtocolStep.readProtocolInfo)
            .to(FlowStates.ConnectionState2.READ_PROTOCOL_INFO)
        val toHandleVersion = StateMachineBuilder.from(FlowStates.ProtocolStep.receivedProtocolInfo)
            .to(FlowStates.ConnectionState2.HANDLE_PROTOCOL_VERSION)
        val disconnect = FlowStates.ProtocolStep.disconnect
        handleTransitions[0] = StateMachineBuilder.from(disconnect).to(idle)
        // Chains are built from the innermost state outward, so each chainWith receives arrays
        // that are already filled.
        readTransitions[0] = toHandleVersion.chainWith(*handleTransitions)
        readTransitions[1] = StateMachineBuilder.from(disconnect).to(idle)
        connectedTransitions[0] = toReadInfo.chainWith(*readTransitions)
        connectedTransitions[1] = StateMachineBuilder.from(disconnect).to(idle)
        rootTransitions[0] = toConnected.chainWith(*connectedTransitions)
        super.setConnectionTracker(builder.withTransitions(*rootTransitions).build(StateMachineListener()))
    }
}
