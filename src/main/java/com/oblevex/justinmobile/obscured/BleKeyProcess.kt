/*
 * Runs one key exchange with a lock over BLE as a state machine: setDigitalKey starts it, handlers
 * registered per state do the GATT writes, and log() turns broadcast actions from the BLE layer
 * into protocol steps. The order is enable indications, write the key's IDD and AT tag, receive a
 * nonce from the lock, write that nonce encrypted with the key's encryption tag, then parse the
 * lock's result. Every step shares one ResponseResult, which holds the current state, the nonce
 * label and the final detail. A failed write, a malformed reply or a disconnect dispatches
 * disconnect, which leads back to IDLE.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothGattCharacteristic
import com.oblevex.justinmobile.obscured.HexCodec as HexUtils
import android.content.Context
import com.oblevex.justinmobile.obscured.ConnectionState2.ENABLE_INDICATION
import com.oblevex.justinmobile.obscured.ConnectionState2.IDLE
import com.oblevex.justinmobile.obscured.ConnectionState2.PROCESS_OK
import com.oblevex.justinmobile.obscured.ConnectionState2.READ_RANDOM_NONCE
import com.oblevex.justinmobile.obscured.ConnectionState2.WRITE_IDD_AND_AT
import com.oblevex.justinmobile.obscured.ConnectionState2.WRITE_SIGNED_RANDOM
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.OpResult
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.UUID

/**
 * Key process over BLE: writes the key's IDD and AT to the lock, answers the lock's random nonce
 * encrypted with the key and reports the lock's result to the [DigitalKeyCallback].
 * GATT access goes through the [JustinBleService].
 */
class BleKeyProcess internal constructor(
    context: Context,
    justinBleService: JustinBleService,
    private val processCallback: DigitalKeyCallback,
    justinProcessStatus: StateFlags
) : BaseBleProcess(context, justinBleService, justinProcessStatus) {

    private val logger: ILogger = LoggerFactory.getLogger(BleKeyProcess::class.java)

    /**
     * Root of the state graph; built once in init and restarted with processState on each
     * setDigitalKey.
     */
    private var chain: BleStateNode<*, *>? = null

    /**
     * One ResponseResult reused for every run: it carries the state, the nonce label and the
     * result detail, and is cleared when a new key is set.
     */
    private val processState: ResponseResult = ResponseResult()

    init {
        // buildStateGraph must run first: registerCallbacks attaches handlers through chain?., so
        // with a null chain no handler would be registered.
        buildStateGraph()
        registerCallbacks()
    }

    private fun registerCallbacks() {
        // On entering ENABLE_INDICATION, indications are turned on for the service's
        // characteristic so the lock can push replies. The descriptor write then arrives in log()
        // as ACTION_GATT_WROTE_DESCRIPTOR, which advances to writeIddAndAt.
        chain?.onState(ENABLE_INDICATION, object : CommandListener {
            override fun onCommandDone(t: Command2) {
                val params = t as ResponseResult?
                logger.debug(String.format("CALLBACK RANDOM NONCE READ: %s", params?.getLabel()))
                val gattServices = getBleService().getSupportedGattServices()
                // Only a device exposing exactly one GATT service is accepted, and that service is
                // used at index 0.
                if (gattServices != null && gattServices.size == 1) {
                    val gattCharacteristic: BluetoothGattCharacteristic =
                        gattServices[0].getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"))
                    if (getBleService().enableCharacteristicIndication(gattCharacteristic, true)) {
                        logger.debug("INDICATION SUCCESSFULLY ENABLED")
                    } else {
                        logger.debug("Impossible to enable indications, disconnecting...")
                        params?.dispatch(ProtocolStep.disconnect)
                    }
                } else {
                    logger.debug("GATT services not found, disconnecting...")
                    params?.dispatch(ProtocolStep.disconnect)
                }
            }
        })?.onState(WRITE_IDD_AND_AT, object : CommandListener {
            // Writes the stored key's IDD-and-AT tag to the write characteristic; the lock's reply
            // is handled in log() while the state is still WRITE_IDD_AND_AT.
            override fun onCommandDone(t: Command2) {
                val params = t as ResponseResult?
                val gattServices = getBleService().getSupportedGattServices()
                val keyTag = TagId(KeyTagIds.iddAndAt())
                val tag: TagEntry? = getStoredKey()?.getKeyTag(keyTag)
                // A missing tag or an unexpected service layout disconnects without writing
                // anything.
                if (gattServices != null && gattServices.size == 1 && tag != null) {
                    val gattCharacteristic: BluetoothGattCharacteristic =
                        gattServices[0].getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"))
                    // Frame is byte 2 followed by the tag's raw bytes, so a 20-byte tag becomes a
                    // 21-byte write.
                    gattCharacteristic.value = prependByte(
                        "02".toByte(), tag.rawData
                    )
                    // Only a rejected write disconnects; a successful one just waits for the
                    // lock's reply.
                    if (!getBleService().writeCharacteristic(gattCharacteristic) && params != null) {
                        params.dispatch(ProtocolStep.disconnect)
                    }
                    logger.debug("WROTE IDD AND AT: " + params?.state?.name)
                } else {
                    params?.dispatch(ProtocolStep.disconnect)
                }
            }
        })?.onState(READ_RANDOM_NONCE) { state ->
            val result = state as ResponseResult
            // This handler does no GATT work; it only publishes writeRandomSigned on the shared
            // result.
            result.publish(ProtocolStep.writeRandomSigned)
        }?.onState(WRITE_SIGNED_RANDOM, object :
            CommandListener {
            // Entered after log() stored the lock's nonce as label; it encrypts that nonce and
            // writes it back, and the lock's answer is parsed in log().
            override fun onCommandDone(t: Command2) {
                val params = t as ResponseResult?
                logger.debug("NOTIFICATION WROTE CALLBACK RECEIVED")
                val gattServices = getBleService().getSupportedGattServices()
                // Without the nonce label there is nothing to encrypt, so the run disconnects.
                if (gattServices != null && gattServices.size == 1 && params?.getLabel() != null) {
                    val characteristic = gattServices[0].getCharacteristic(
                        UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17")
                    )
                    val keyTag = TagId(KeyTagIds.encryptionKey())
                    // No encryption-key tag: disconnect and leave the handler before any write.
                    val tag: TagEntry = getStoredKey()?.getKeyTag(keyTag) ?: run {
                        params.dispatch(ProtocolStep.disconnect)
                        return
                    }
                    // AES-128 in CBC mode with Aes128Cipher.zeroBlock as IV over the hex-decoded
                    // nonce; a 32-char label gives 16 bytes, one AES block. The !! holds because
                    // the label was checked above.
                    val rndEncrypted = Aes128Cipher.encrypt(
                        HexUtils.toBytes(params.getLabel()!!),
                        tag.rawData, Aes128Cipher.zeroBlock, Aes128Cipher.CipherMode.CBC
                    )
                    // Frame is byte 4 followed by the ciphertext.
                    characteristic.value = prependByte(
                        "04".toByte(), rndEncrypted
                    )
                    if (!getBleService().writeCharacteristic(characteristic)) {
                        params.dispatch(ProtocolStep.disconnect)
                    }
                    logger.debug("ENCRYPTED RANDOM WROTE")
                } else {
                    params?.dispatch(ProtocolStep.disconnect)
                }
            }
        })?.onState(PROCESS_OK) { state ->
            val result = state as ResponseResult
            logger.debug("ENTER PROCESS_OK")
            // Task done.
            val group = result.getDetail()?.toResult()?.opResult?.let { OpResult.getGroup(it) }
                ?: OpResult.Group.UNKNOWN_RESULT
            // ACCEPTED and REJECTED are both reported through onSuccess with the detail; a missing
            // detail or opResult falls to UNKNOWN_RESULT and goes to onFailure.
            when (group) {
                OpResult.Group.ACCEPTED, OpResult.Group.REJECTED -> processCallback.onSuccess(
                    result.getDetail()!!
                )
                else -> processCallback.onFailure(
                    ErrorMapper.fromCode(result.getDetail()?.toResult()?.opResult), null
                )
            }

            // Teardown after reporting: pending is cleared so later log() calls report 407, and
            // the state returns to IDLE so a later disconnect reports nothing more.
            unregisterListener()

            getProcessStatus().pending = false
            processState.state = IDLE
            setKey(null)
        }?.onEvent(ProtocolStep.disconnect) { state ->
            resetToIdle()
            // After resetToIdle the key is dropped, so the next run needs setDigitalKey again.
            setKey(null)
        }
    }

    /**
     * Reports failure 406 at most once per run: it acts only while the state is not IDLE and sets
     * IDLE first, so repeated disconnects, or a disconnect after PROCESS_OK or stopProcess,
     * trigger no callback. The stored key is passed only while isReady() holds.
     */
    private fun resetToIdle() {
        if (processState.state !== IDLE) {
            processState.state = IDLE
            unregisterListener()
            processCallback.onFailure(
                JustinException(406),
                if (this.isReady()) getStoredKey() else null
            )
        }
    }

    private fun buildStateGraph() {
        // Keeps the graph from being built more than once per instance.
        if (chain != null) {
            return
        }

        // Nesting follows the protocol order enableIndication, writeIddAndAt, writeIddAndAtAck,
        // writeRandomSignedAck; disconnect leads back to IDLE at each level, and so does
        // unexpectedResponse after the signed random.
        chain = StateMachineBuilder.create(IDLE)
            .transitions(
                StateMachineBuilder.on(ProtocolStep.enableIndication)
                    .to(ENABLE_INDICATION)
                    .chainWith(
                        StateMachineBuilder.on(ProtocolStep.writeIddAndAt)
                            .to(WRITE_IDD_AND_AT)
                            .chainWith(
                                StateMachineBuilder.on(ProtocolStep.writeIddAndAtAck)
                                    .to(WRITE_SIGNED_RANDOM)
                                    .chainWith(
                                        StateMachineBuilder.on(ProtocolStep.writeRandomSignedAck)
                                            .to(PROCESS_OK)
                                            .chainWith(
                                                StateMachineBuilder.on(ProtocolStep.disconnect)
                                                    .to(IDLE)
                                            ),

                                        StateMachineBuilder.on(ProtocolStep.unexpectedResponse)
                                            .to(IDLE),

                                        StateMachineBuilder.on(ProtocolStep.disconnect)
                                            .to(IDLE)
                                    ),

                                StateMachineBuilder.on(ProtocolStep.disconnect)
                                    .to(IDLE)
                            ),
                        StateMachineBuilder.on(ProtocolStep.disconnect)
                            .to(IDLE)
                    )
            )
            .build<ProtocolStep>(StateMachineListener())
    }

    /**
     * Starts a run: clears what a previous run left in processState, restarts the graph at IDLE
     * and dispatches enableIndication, which fires the ENABLE_INDICATION handler.
     */
    override fun setDigitalKey(digitalKey: DigitalKey) {
        super.setDigitalKey(digitalKey)
        processState.clear()
        processState.state = IDLE
        chain?.start(processState)
        processState.dispatch(ProtocolStep.enableIndication)
    }

    override fun log(action: String, `val`: String?) {
        // Every action, disconnect included, is refused with failure 407 while no process is
        // pending.
        if (!getProcessStatus().pending) {
            processCallback.onFailure(
                JustinException(407), null
            )
            return
        }

        when (action) {
            "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE" -> {
                logger.debug("ACTION_DATA_AVAILABLE: " + `val` + " when " + processState.state)

                when {
                    // The reply to the IDD/AT write must be 34 hex chars: "03" plus 32 chars (16
                    // bytes) of nonce, which are kept as the label for the WRITE_SIGNED_RANDOM
                    // handler; anything else disconnects.
                    processState.state === WRITE_IDD_AND_AT -> {
                        if (`val` != null && `val`.length == 34 && `val`.substring(
                                0,
                                2
                            ) == "03"
                        ) {
                            val label = `val`.substring(2)
                            processState.setLabel(label)
                            processState.dispatch(ProtocolStep.writeIddAndAtAck)
                        } else {
                            processState.dispatch(ProtocolStep.disconnect)
                        }
                    }

                    processState.state === WRITE_SIGNED_RANDOM -> {
                        // The nonce is taken and cleared here, so it serves one reply only; the
                        // local copy is still used below for the audit TLV.
                        val nonce: String? = processState.getLabel()
                        processState.setLabel(null)
                        // Result reply: "05", one hex byte of result, then optional TLV bytes;
                        // "0500" gives result byte 0 and no TLVs.
                        if (`val` != null && `val`.isNotEmpty() && `val`.length >= 4 && `val`.substring(
                                0,
                                2
                            ) == "05"
                        ) {
                            val detail = `val`.substring(2, 4)

                            // A non-hex result byte leaves group null, and then nothing is
                            // dispatched.
                            val group = if (HexUtils.isHex(detail)) {
                                HexUtils.toByte(detail)
                            } else {
                                null
                            }
                            if (group != null) {
                                // Parse the rest of the received data as AuditTrail and TLVs
                                var tlvEncoded: ByteArray? = null
                                val logs: MutableList<Tlv> = ArrayList()
                                try {
                                    if (`val`.length >= 6) {
                                        // TLVs start at hex index 4, after "05" and the result
                                        // byte, and are read only when at least one more byte
                                        // follows.
                                        for (t in HexUtils.toBytes(`val`.substring(2 * 2))
                                            .bytesToList() as List<Tlv>) {
                                            // Each tag-1 TLV of 16 bytes is kept with a tag-2 TLV
                                            // holding the nonce's first 13 bytes (26 hex chars);
                                            // the list is re-encoded after each pair, so the
                                            // encoding covers every pair found.
                                            if (t.tag == 1L &&
                                                ((nonce?.length ?: 0) >= 26) &&
                                                (t.length == 16)
                                            ) {
                                                val audit: Tlv =
                                                    Tlv(
                                                        2L,
                                                        HexUtils.toBytes(nonce!!.substring(0, 26))
                                                    )
                                                logs.add(t)
                                                logs.add(audit)
                                                tlvEncoded = TlvCodec().encode(logs)
                                            }
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    // Parse errors are only logged; the frame keeps whatever TLVs
                                    // were encoded before the error.
                                    logger.error("Error parsing audits: " + e.localizedMessage)
                                }

                                // Create the response frame as the concatenation of the result and TLV data
                                val responseData =
                                    if (tlvEncoded == null) byteArrayOf(group) else prependByte(
                                        group,
                                        tlvEncoded
                                    )

                                // Publish the response frame to the observers
                                processState.setDetail(AuditTrail(responseData))
                                // The detail must be set before this dispatch, because the
                                // PROCESS_OK handler reads it to choose the callback.
                                processState.dispatch(ProtocolStep.writeRandomSignedAck)
                            }
                        }
                    }
                }
            }

            "com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR" -> {
                logger.debug("ACTION_GATT_WROTE_DESCRIPTOR received")
                // The descriptor write confirms that indications are on, so the IDD and AT can be
                // written next.
                processState.dispatch(ProtocolStep.writeIddAndAt)
            }

            "com.oblevex.bluetooth.ACTION_GATT_CONNECTED" -> getProcessStatus().active = true

            "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED" -> {
                // With ready cleared, a later resetToIdle reports failure without the key.
                setReady(false)
                logger.debug("ACTION_DATA_WRITE_FINISHED")
            }

            "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED" -> {
                logger.debug("ACTION_GATT_DISCONNECTED received")
                getProcessStatus().active = false
                setReady(false)
                // A link loss mid-run reports failure through resetToIdle; after PROCESS_OK the
                // state is already IDLE and nothing is reported.
                resetToIdle()
            }

            else -> {}
        }
    }

    override fun stopProcess() {
        super.stopProcess()
        // Setting IDLE after stopping means a later disconnect causes no failure callback.
        processState.state = IDLE
    }
}
