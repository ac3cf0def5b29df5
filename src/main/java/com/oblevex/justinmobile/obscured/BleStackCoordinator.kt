/*
 * Runs a key exchange over BLE through a Stack0100Layer. setDigitalKey creates the stack and
 * enables indications on one characteristic. After that, each ACTION_DATA_AVAILABLE hex payload
 * reaching log is decoded, fed to the stack, and the stack's reply is written to another
 * characteristic. Any error sets a response code and calls reset, which drops the stack, detaches
 * the listener, delivers the outcome through verifyAndDeliverKey and clears the active and pending
 * flags. A disconnect takes the same reset path.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.HexCodec as HexUtils

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.OpResult
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.UUID

class BleStackCoordinator(
    context: Context,
    justinBleService: JustinBleService,
    private val processCallback: DigitalKeyCallback,
    justinProcessStatus: StateFlags
) : BaseBleProcess(context, justinBleService, justinProcessStatus), KeyProvider, Tag {
    private var stack: Stack0100Layer? = null
    private val logger: ILogger = LoggerFactory.getLogger(BleStackCoordinator::class.java)
    /**
     * Reported by verifyAndDeliverKey only when the stored key has no result tag; the catch
     * branches of handleReceivedHex overwrite it before their reset.
     */
    private var responseCode: Int = 400

    private fun handleReceivedHex(receivedDataHex: String) {
        // The catches are tried in order, so the final Exception branch only takes what
        // SspException, JustinErrorException and JustinFailureException do not. Every branch ends
        // in reset, so one bad payload ends the whole exchange.
        try {
            if (stack == null) {
                throw SspException("StackCoordinator error: NO stack initialized")
            }
            if (!HexUtils.isHex(receivedDataHex)) {
                throw SspException("StackCoordinator error: Received non-hex data!")
            }
            val toWrite = stack!!.process(HexUtils.toBytes(receivedDataHex))
            val supportedGattServices = getBleService().getSupportedGattServices()
            // This requires exactly one service, while enableIndication accepts any non-empty list
            // and uses the first.
            if (supportedGattServices == null || supportedGattServices.size != 1) {
                throw Exception("Gatt service not found")
            }
            // The reply goes to a different characteristic from the one enableIndication
            // subscribes to.
            val characteristic = supportedGattServices[0].getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"))
            characteristic.setValue(toWrite)
            if (!getBleService().writeCharacteristic(characteristic)) {
                throw SspException("StackCoordinator error: Couldn't write Bluetooth Low Energy characteristic")
            }
        } catch (e: SspException) {
            val message = e.localizedMessage!!
            logger.error("Unrecoverable stack error: " + message)
            setResponseCode(413)
            reset()
        } catch (e2: JustinErrorException) {
            logger.error("Unknown stack version identified")
            setResponseCode(412)
            reset()
        } catch (e3: JustinFailureException) {
            val message2 = e3.localizedMessage!!
            logger.error("Invalid key: " + message2)
            setResponseCode(402)
            reset()
        } catch (e4: Exception) {
            logger.error("Unknown Bluetooth Low Energy error")
            setResponseCode(413)
            reset()
        }
    }

    /**
     * With no services it returns silently, leaving indications off and reporting no error.
     */
    private fun enableIndication() {
        val supportedGattServices = getBleService().getSupportedGattServices()
        if (supportedGattServices == null || supportedGattServices.isEmpty()) {
            return
        }
        val characteristic = supportedGattServices!![0].getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"))
        getBleService().enableCharacteristicNotification(characteristic, true)
    }

    private fun reset() {
        // Clearing the stack first makes any later payload fail the null check in
        // handleReceivedHex. The outcome is then delivered before the status flags are cleared.
        stack = null
        unregisterListener()
        verifyAndDeliverKey()
        getProcessStatus().setActive(false)
        getProcessStatus().setPending(false)
    }

    override fun parse(data: ByteArray): Pair<*, *> {
        // Every call throws, whatever the input.
        throw UnsupportedOperationException("This version only supports non RW keys")
    }

    override fun setDigitalKey(digitalKey: DigitalKey) {
        super.setDigitalKey(digitalKey)
        // A fresh stack is built for each key, discarding any earlier exchange state; the
        // coordinator passes itself as both constructor arguments.
        stack = Stack0100Layer(this, this)
        enableIndication()
    }

    override fun getKey(): DigitalKey? {
        return getStoredKey()
    }

    override fun log(action: String, data: String?) {
        // Each event arriving while the status is not pending produces its own onFailure call with
        // code 407, and the event itself is ignored.
        if (!getProcessStatus().getPending()) {
            processCallback.onFailure(JustinException(407), null)
            return
        }
        when (action) {
            "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED" -> {
                logger.debug("Data correctly written")
                setReady(false)
            }
            "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE" -> {
                if (data == null) {
                    // This exception leaves log directly, outside the handlers in
                    // handleReceivedHex.
                    throw SspException("StackCoordinator error: Received null data!")
                }
                logger.debug("Data received")
                logger.debug("ACTION_DATA_AVAILABLE: " + data)
                handleReceivedHex(data)
            }
            "com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR" -> {
                logger.debug("Descriptor write received")
            }
            "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED" -> {
                logger.debug("ACTION_GATT_DISCONNECTED received")
                // A disconnect ends the exchange through reset, so the outcome is delivered even
                // without an error.
                reset()
            }
            "com.oblevex.bluetooth.ACTION_GATT_CONNECTED" -> {
                logger.debug("ACTION_GATT_CONNECTED received")
                getProcessStatus().setActive(true)
            }
        }
    }

    override fun stopProcess() {
        super.stopProcess()
        // super.stopProcess has already cleared the flags and removed the listener; reset
        // additionally drops the stack and delivers the outcome when the status still reports
        // pending.
        if (getProcessStatus().getPending()) {
            reset()
        }
    }

    fun verifyAndDeliverKey() {
        // The stored key must carry the tag for OpcodeTable.getCode11(). Without it, a failure with
        // the recorded response code is delivered.
        val keyTag: TagEntry? = getStoredKey()?.getKeyTag(TagId(OpcodeTable.getCode11()))
        if (keyTag == null) {
            processCallback.onFailure(JustinException(responseCode), null)
            return
        }
        val rawData = keyTag.rawData
        val response = AuditTrail(rawData)
        val result = response.toResult()
        val group = OpResult.getGroup(result.opResult)
        // Both accepted and rejected results count as a completed exchange and go to onSuccess
        // with the AuditTrail. Any other group is turned into an exception by ErrorMapper.
        if (group == OpResult.Group.ACCEPTED || group == OpResult.Group.REJECTED) {
            processCallback.onSuccess(response)
            return
        }
        val result2 = response.toResult()
        processCallback.onFailure(ErrorMapper.fromCode(result2.opResult), null)
    }

    fun setResponseCode(responseCode: Int) {
        this.responseCode = responseCode
    }
}
