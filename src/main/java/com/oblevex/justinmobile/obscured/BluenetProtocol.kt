/*
 * Runs a BLE connection handshake as a state machine. beginFlow builds the transitions, resetState
 * binds a handler to each state, and handleServiceEvent turns GATT broadcast actions into events.
 * The path goes: connected with services, write a one-TLV activation value, read a version
 * characteristic, then check the version, fetch a digital key and create a processor for that
 * version. Most failures dispatch disconnect, whose handler ends execution with the recorded
 * exception. beginFlow must run before resetState, because resetState dereferences
 * connectionTracker with !!.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothGattService
import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.UUID

class BluenetProtocol(
    context: Context,
    justinBleService: JustinBleService,
    justinBluetoothDevice: ScannedDevice) : DeviceManagerBase(context, justinBleService, justinBluetoothDevice) {
    private val log: ILogger = LoggerFactory.getLogger(BluenetProtocol::class.java)

    /**
     * Requires exactly one supported GATT service, a non-empty supported version and a retrievable
     * key. Each of these three failures sets its own exception code on the session before it
     * dispatches disconnect.
     */
    private fun handleProtocolVersion(session: SessionResult)  {
        val gattServices: List<BluetoothGattService>? = justinBleService.getSupportedGattServices()
        if (gattServices == null || gattServices.size != 1) {
            session.exception = JustinException(409)
            session.dispatch(com.oblevex.justinmobile.obscured.ProtocolStep.disconnect)
            return
        }
        log.debug("Handle protocol version. Device version: ${this.stateMachine.getState2()?.getVersion()}")
        unregisterListener()
        // The `!= false` test is true when the version info or its version is missing, or when the
        // version is empty, so isSupportedVersion only sees a non-empty version.
        if (this.stateMachine.getState2()?.getVersion()?.isEmpty() != false
            || !JustinProcessorFactory.isSupportedVersion(this.stateMachine.getState2()!!.getVersion())) {
            log.debug("Error managing received version")
            val ex = JustinException(412)
            session.exception = ex
            log.warn(ex.message ?: "null")
            session.dispatch(com.oblevex.justinmobile.obscured.ProtocolStep.disconnect)
            return
        } else {
            log.debug("Finished Bluetooth Low Energy initialization")
            val versionInfo = this.stateMachine.getState2()
            // The key is looked up with the installation and unit ids from the version info's key
            // params, and either id may be null here.
            key = if (versionInfo == null) null else internalCallback.retrieve(
                DigitalKeyRetrieveParams(
                    versionInfo.getKeyParams()?.getInstallationId(),
                    versionInfo.getKeyParams()?.getUnitId()
                )
            )
            if (key == null) {
                log.debug("Got null digital key")
                session.exception = JustinException(402)
                session.dispatch(com.oblevex.justinmobile.obscured.ProtocolStep.disconnect)
            } else {
                // The processor is chosen by the version string and receives the shared flags; the
                // key is handed to it right after creation.
                this.processTask = JustinProcessorFactory.createProcessor(
                    this.stateMachine.getState2()!!.getVersion()!!,
                    context,
                    justinBleService,
                    internalCallback,
                    flags
                )
                if (this.processTask == null) {
                    // Unlike the three earlier failures, no exception is set on the session here.
                    session.dispatch(ProtocolStep.disconnect)
                    return
                } else {
                    this.processTask!!.setDigitalKey(key!!)
                    return
                }
            }
        }
    }

    /**
     * Bound to the disconnect event. A 409 code, or a 406 code once the processor reports ready,
     * passes the key to finishExecution as the third argument; every other code passes null. With
     * no recorded exception it finishes with 400. E.g. a GATT disconnect records 406, so the key
     * is passed only if the processor was already ready.
     */
    private fun handleError(session: SessionResult) {
        if (stateMachine.exception != null) {
            val error = stateMachine.exception!!.errorCode
            val sendOffline =
                error == 409 ||
                        (error == 406 && processTask != null && processTask!!.isReady())
            finishExecution(stateMachine.exception!!, true, if (sendOffline) key else null)
        } else {
            finishExecution(JustinException(400), true)
        }
    }

    private fun onIdle(session: SessionResult) {
        // do nothing
    }

    private fun onServicesDiscovered(session: SessionResult) {
        log.debug("onServicesDiscovered")
        // Moves straight on to the write step without waiting for any device event.
        session.publish(ProtocolStep.writeAppProtocol)
    }

    private fun onConnecting(session: SessionResult) {
        // do nothing
    }

    /**
     * Writes a single TLV, tag 0 with value byte 0x01, to the characteristic with the fixed UUID.
     * On success nothing is dispatched here; the next step comes from handleServiceEvent on the
     * write-finished action.
     */
    private fun activateSbaps(session: SessionResult) {
        val gattServices = justinBleService.getSupportedGattServices()
        // Unlike readVersionInfo, this path sets no session exception before disconnecting.
        if (gattServices == null || gattServices.size != 1) {
            session.dispatch(ProtocolStep.disconnect)
        } else {
            val saltoBleCharacteristic = gattServices[0].getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"))
            saltoBleCharacteristic.value = listOf(
                    Tlv(
                        0L,
                        byteArrayOf(0x01)
                    )
                ).listToBytes()

            if (justinBleService.writeCharacteristic(saltoBleCharacteristic)) {
                log.debug("SBAPS successfully activated: JustIN Mobile")
            } else {
                log.debug("Write failed, calling disconnect")
                session.dispatch(ProtocolStep.disconnect)
            }
        }
    }

    /**
     * The read result is not used here. It arrives as the data-available action and is parsed in
     * handleServiceEvent while the state is still READ_PROTOCOL_INFO.
     */
    private fun readVersionInfo(session: SessionResult) {
        val gattServices = justinBleService.getSupportedGattServices()
        if (gattServices == null || gattServices.size!= 1) {
            session.exception = JustinException(409)
            session.dispatch(ProtocolStep.disconnect)
        } else {
            val saltoBleCharacteristic = gattServices[0].getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"))
            if (justinBleService.readCharacteristic(saltoBleCharacteristic)) {
                log.debug("Version info successfully read")
            } else {
                log.debug("Read failed, calling disconnect")
                session.dispatch(ProtocolStep.disconnect)
            }
        }
    }

    /**
     * handleError is bound to the disconnect event, not to a state like the other handlers.
     */
    override fun resetState() {
        connectionTracker!!
            .onState(ConnectionState2.IDLE, { session -> onIdle(session as SessionResult) })
            .onEvent(ProtocolStep.disconnect, { session -> handleError(session as SessionResult) })
            .onState(ConnectionState2.CONNECTING, { session -> onConnecting(session as SessionResult) })
            .onState(ConnectionState2.CONNECTED_WITH_SERVICES,
                { session -> onServicesDiscovered(session as SessionResult) })
            .onState(ConnectionState2.WRITE_APP_PROTOCOL, { session -> activateSbaps(session as SessionResult) })
            .onState(ConnectionState2.READ_PROTOCOL_INFO, { session -> readVersionInfo(session as SessionResult) })
            .onState(ConnectionState2.HANDLE_PROTOCOL_VERSION,
                { session -> handleProtocolVersion (session as SessionResult) })
    }

    /**
     * Connect and disconnect toggle flags.active. The other three actions advance the machine only
     * from a matching state or flag combination.
     */
    override fun handleServiceEvent(action: String, data: String?) {
        when (action) {
            "com.oblevex.bluetooth.ACTION_GATT_CONNECTED" -> flags.active = true
            "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED" -> {
                flags.active = false
                // No disconnect is dispatched from IDLE, so an unstarted or finished flow is left
                // alone.
                if (stateMachine.getState() != ConnectionState2.IDLE) {
                    log.debug("ACTION_GATT_DISCONNECTED received")
                    // handleError checks code 406 against processor readiness to decide whether to
                    // pass the key.
                    stateMachine.exception = JustinException(406)
                    stateMachine.dispatch(ProtocolStep.disconnect)
                }
            }
            "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED" -> {
                // Services discovered only count while a flow is pending and the link is active;
                // otherwise only a warning is logged.
                if (flags.pending && flags.active) {
                    log.info("\u04FF Connected with services, elapsed: ${ElapsedTimer.elapsedSeconds} sec")
                    log.debug("Triggering connectedWithServices when: ${stateMachine.getState().name}")
                    stateMachine.dispatch(ProtocolStep.connectedWithServices)
                } else {
                    log.warn("Triggered connectedWithServices when running: ${flags.pending} and connected: ${flags.active}")
                }
            }
            "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE" -> {
                log.debug("Received data: ${data ?: "nulls"}")
                if (stateMachine.getState() == ConnectionState2.READ_PROTOCOL_INFO) {
                    // Fewer than six characters end the flow through disconnect without parsing.
                    if (data == null || data.length < 6) {
                        stateMachine.dispatch(ProtocolStep.disconnect)
                    } else {
                        // This handles the receiving of the device's protocol version.
                        val bleVersionInfo = runCatching { BleVersionInfo(data, BleVersion.VERSION_BLE_2) }
                        // On a parse failure it disconnects; getOrNull below then yields null, so
                        // nothing else runs.
                        if (bleVersionInfo.isFailure) {
                            stateMachine.dispatch(ProtocolStep.disconnect)
                        }
                        bleVersionInfo.getOrNull()?.also { bleVersion ->
                            stateMachine.setState(bleVersion)
                            // Only protocol id "01" advances. Any other id stores the parsed info,
                            // dispatches nothing and leaves the state at READ_PROTOCOL_INFO.
                            if (bleVersion.getProtocolId().compareTo("01") == 0) {
                                stateMachine.dispatch(ProtocolStep.receivedProtocolInfo)
                            }
                        }
                    }
                }
            }
            "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED" -> {
                // Write completions outside WRITE_APP_PROTOCOL are ignored.
                if (stateMachine.getState() == ConnectionState2.WRITE_APP_PROTOCOL) {
                    stateMachine.dispatch(ProtocolStep.readProtocolInfo)
                }
            }
        }
    }

    /**
     * The machine is built only once; later calls return early while connectionTracker is set.
     */
    override fun beginFlow() {
        if (this.connectionTracker != null) {
            return
        }
        // Nested chainWith calls lay out the order IDLE → CONNECTED_WITH_SERVICES →
        // WRITE_APP_PROTOCOL → READ_PROTOCOL_INFO → HANDLE_PROTOCOL_VERSION. A disconnect → IDLE
        // transition is chained at the WRITE_APP_PROTOCOL, READ_PROTOCOL_INFO and
        // HANDLE_PROTOCOL_VERSION levels.
        val builder = StateMachineBuilder
            .create(ConnectionState2.IDLE)
            .transitions(
                StateMachineBuilder
                    .on(ProtocolStep.connectedWithServices)
                    .to(ConnectionState2.CONNECTED_WITH_SERVICES)
                    .chainWith(
                        StateMachineBuilder
                            .on(ProtocolStep.writeAppProtocol)
                            .to(ConnectionState2.WRITE_APP_PROTOCOL)
                            .chainWith(
                                StateMachineBuilder
                                    .on(ProtocolStep.readProtocolInfo)
                                    .to(ConnectionState2.READ_PROTOCOL_INFO)
                                    .chainWith(
                                        StateMachineBuilder
                                            .on(ProtocolStep.receivedProtocolInfo)
                                            .to(ConnectionState2.HANDLE_PROTOCOL_VERSION)
                                            .chainWith(
                                                StateMachineBuilder
                                                    .on(ProtocolStep.disconnect)
                                                    .to(ConnectionState2.IDLE)
                                            ),
                                        StateMachineBuilder
                                            .on(ProtocolStep.disconnect)
                                            .to(ConnectionState2.IDLE)
                                    ),
                                StateMachineBuilder
                                    .on(ProtocolStep.disconnect)
                                    .to(ConnectionState2.IDLE)
                            )

                    )
            )
            .build<ProtocolStep>(StateMachineListener())
        this.connectionTracker = builder
    }
}
