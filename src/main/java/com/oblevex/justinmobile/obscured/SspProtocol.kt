/*
 * A secure packet layer in front of justinManager. process takes one incoming packet, decrypts and
 * checks it when header bit 1 is set, and then sends it on. Control packets go through a
 * three-state handshake, and data packets go to justinManager.processCommand; the reply packet is
 * returned. The handshake loads the key from getKeyN, trades random challenges in steps 1 and 2,
 * and then derives a session key from both randoms; SetKeyValue can later overwrite that key.
 * Every cipher call shares one CBC IV, which is replaced by the last ciphertext block after each
 * call, so packets must be processed one at a time in arrival order.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.ByteUtils as CrcUtils
import com.oblevex.justinmobile.obscured.ByteUtils.toHexString as toHex

import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.security.SecureRandom
import java.util.Arrays

@Suppress("SpellCheckingInspection")
internal class SspProtocol(
    private val justinManager: JustinManager
) {
    /**
     * handleControl and handleData check these states. Step 1 is accepted only in READY and step 2
     * only in AUTH_STEP_1, while SetKeyValue and encrypted data need IN_SESSION.
     */
    private enum class SspState : MachineState {
        READY,
        AUTH_STEP_1,
        IN_SESSION;

        override fun getName(): String = this.toString()
    }

    private enum class SspEvent : Event2 {
        OpenSessStep1,
        OpenSessCompleted,
        OpenSessError;

        override fun getLabel(): String = this.toString()
    }

    private inner class StateContext : Command2()

    private val logger: ILogger = LoggerFactory.getLogger(SspProtocol::class.java)

    private var stateMachine: BleStateNode<*, *>? = null
    private var stateContext: StateContext? = null
    /**
     * Holds the key from getKeyN during the handshake, then the derived key after step 2, and
     * later whatever SetKeyValue writes into it. Every encrypt and decrypt uses it.
     */
    private var sessionKey: ByteArray? = null // variable key
    private var randomA: ByteArray? = null
    /**
     * Sixteen fresh random bytes made in step 1. The peer must send them back in the form
     * CrcUtils.rotate gives, and they feed the derived key.
     */
    private var randomB: ByteArray? = null

    /**
     * Starts zeroed. It is overwritten with the last 16 ciphertext bytes after each decrypted
     * request and each encrypted reply, which chains CBC across packets, so both ends must move it
     * in the same order.
     */
    private val iv = ByteArray(16) // CBC initialization vector
    private val random: SecureRandom

    init {
        logger.debug("Initializing Salto Security Protocol layer")
        initStateMachine()
        Arrays.fill(iv, 0x00.toByte())
        random = SecureRandom()
        logger.debug("Salto Security Protocol layer initialized")
    }

    /**
     * Folds each byte into crc as two 4-bit nibbles, low nibble first. With empty data the loop is
     * skipped and the result is 0x63, 0x63.
     */
    private fun crc16(data: ByteArray): ByteArray {
        // CRC-16 with initial value 0x6363, returned low byte first
        var crc = 0x6363
        for (datum in data) {
            val value = datum.toInt()
            var temp = (crc xor value) and 0x0F
            crc = (crc shr 4) xor (temp * 0x1081)
            temp = ((value shr 4) xor crc) and 0x0F
            crc = (crc shr 4) xor (temp * 0x1081)
        }
        val ret = ByteArray(2)
        ret[0] = (crc and 0xFF).toByte()
        ret[1] = ((crc and 0xFFFF) shr 8 and 0xFF).toByte()
        return ret
    }

    /**
     * Dispatches on packet[1], after checking that the current state and the encrypted flag fit
     * that opcode. An encrypted packet arrives here already decrypted, with its CRC removed.
     */
    private fun handleControl(packet: ByteArray, encrypted: Boolean): ByteArray {
        if (packet.size < 2) {
            throw SspException("SSP Error - Invalid SSP packet size")
        }
        val opCode = packet[1]
        when (opCode.toInt()) {
            // SSPError
            0 -> throw SspException("SSP Error - Received SSPError Control packet")

            // SSPOpenSessionStep1
            1 -> {
                val state = stateContext!!.state as SspState

                // Only accept this command in READY state
                if (state != SspState.READY) {
                    throw SspException("SSP Error - Inconsistent machine state")
                }
                // SSPOpenSessionStep1 shouldn't have been encrypted
                if (encrypted) {
                    throw SspException("SSP Error - SSPOpenSessionStep1 shouldn't have been encrypted")
                }
                // getSessionKey runs first, as the argument, so the key is loaded and randomB
                // exists before handleStep1 uses them.
                return handleStep1(getSessionKey())
            }

            // SSPOpenSessionStep2
            2 -> {
                val state = stateContext!!.state as SspState

                // Only accept this command in AUTH_STEP_1 state
                if (state != SspState.AUTH_STEP_1) {
                    throw SspException("SSP Error - Inconsistent machine state")
                }
                // SSPOpenSessionStep2 must've been encrypted
                if (!encrypted) {
                    throw SspException("SSP Error - SSPOpenSessionStep2 should've been encrypted")
                }
                return handleStep2(packet)
            }

            // SSPSetKeyValue
            3 -> {
                val state = stateContext!!.state as SspState

                // Only accept this command in IN_SESSION state
                if (state != SspState.IN_SESSION) {
                    throw SspException("SSP Error - Inconsistent machine state")
                }
                // SSPSetKeyValue must've been encrypted
                if (!encrypted) {
                    throw SspException("SSP Error - SSPSetKeyValue should've been encrypted")
                }
                // The new key sits in bytes 3 to 18, so at least 19 bytes are needed. It is copied
                // into the existing sessionKey array in place.
                if (packet.size < 3 + 16) {
                    throw SspException("SSP Error - Invalid SSP packet size")
                }
                System.arraycopy(packet, 3, sessionKey, 0, 16)
                logger.debug("SSP layer, SetKeyValue, key updated")

                // SSPSetKeyValue response uses a zero-length content
                val response: ByteArray = ByteArray(1).apply { this[0] = 3 }
                val crc = crc16(response)
                // The layout is opcode 3 and then the two CRC bytes. pad turns these 3 bytes into
                // one 16-byte block with 0x80 at index 3.
                val content = ByteArray(3)
                System.arraycopy(response, 0, content, 0, 1)
                System.arraycopy(crc, 0, content, 1, crc.size)
                val paddedPacket = pad(content)
                // Encrypted under the new key, since sessionKey was overwritten just above.
                val encryptedPacket = encrypt(paddedPacket)
                System.arraycopy(encryptedPacket, encryptedPacket.size - 16, iv, 0, 16)
                logger.debug("SSP layer, SetKeyValue, IV is now: " + toHex(iv))
                val result = ByteArray(1 + encryptedPacket.size)
                result[0] = 3
                System.arraycopy(encryptedPacket, 0, result, 1, encryptedPacket.size)
                return result
            }

            // SSPAnnounce
            4 -> {
                // SSPAnnounce shouldn't have been encrypted
                if (encrypted) {
                    throw SspException("SSP Error - SSPSetKeyValue shouldn't have been encrypted")
                }
                // Answered in any state, in the clear, with this fixed four-byte reply.
                return byteArrayOf(1, 4, 1, 2)
            }

            else -> throw SspException("SSP Error - Unknown Control OpCode 0x" + byteToHex(opCode))
        }
    }

    /**
     * Loads the key from justinManager.getKeyN into sessionKey and makes a new randomB before
     * returning that key; handleStep1 depends on both.
     */
    private fun getSessionKey(): ByteArray {
        sessionKey = justinManager.getKeyN()
        randomB = ByteArray(16).also {
            random.nextBytes(it)
        }
        logger.debug("SSP layer, Step 1, KN loaded")
        logger.debug("SSP layer, Step 1, RandomB generated")
        return sessionKey!!
    }

    /**
     * Opcode 1, randomB and the CRC make 19 bytes. These are padded to 32, encrypted under the
     * loaded key, and given header 3, for 33 bytes in all. The IV moves to the last ciphertext
     * block before OpenSessStep1 moves READY to AUTH_STEP_1.
     */
    private fun handleStep1(key: ByteArray): ByteArray {
        sessionKey = key
        val payload = ByteArray(17)
        payload[0] = 1
        System.arraycopy(randomB!!, 0, payload, 1, randomB!!.size)
        val crc = crc16(payload)
        logger.debug("SSP layer, Step 1, crc: " + CrcUtils.toHexString(crc))
        val fullPayload = ByteArray(19)
        System.arraycopy(payload, 0, fullPayload, 0, 17)
        System.arraycopy(crc, 0, fullPayload, 17, crc.size)
        val paddedPayload: ByteArray = pad(fullPayload)
        val encryptedPayload = encrypt(paddedPayload)
        System.arraycopy(encryptedPayload, encryptedPayload.size - 16, iv, 0, 16)
        logger.debug("SSP layer, Step 1, IV is now: " + toHex(iv))
        val result = ByteArray(1 + encryptedPayload.size)
        result[0] = 3
        System.arraycopy(encryptedPayload, 0, result, 1, encryptedPayload.size)
        try {
            stateMachine!!.notifyEvent(SspEvent.OpenSessStep1, stateContext!!)
        } catch (i: Exception) {
            throw SspException("SSP Error - SSPSetKeyValue shouldn't have been encrypted")
        }
        return result
    }

    /**
     * packet is the decrypted message without its CRC: header, opcode, randomA in bytes 2 to 17
     * and randomB' in bytes 18 to 33, hence the 34-byte minimum.
     */
    private fun handleStep2(packet: ByteArray): ByteArray {
        if (packet.size < 18 + 16) {
            throw SspException("SSP Error - Invalid SSP packet size")
        }
        randomA = ByteArray(16)
        randomA?.let { System.arraycopy(packet, 2, it, 0, it.size) }
        logger.debug("SSP layer, Step 2, RandomA received")
        val randomBPrime = ByteArray(16)
        System.arraycopy(packet, 18, randomBPrime, 0, 16)
        logger.debug("SSP layer, Step 2, RandomB' received")

        // Check randomB'
        val calculatedRandomB = CrcUtils.rotate(randomB!!, Side.RIGHT)
        // Any byte that differs from rotate(randomB, RIGHT) aborts the handshake before a reply is
        // built or the state changes.
        for (i in 0..15) {
            if (calculatedRandomB!![i] != randomBPrime[i]) {
                throw SspException("SSP Error - RandomB' mismatch")
            }
        }
        // The reply carries randomA put through the same rotate, framed like step 1 but with
        // opcode 2, and is still encrypted under the step 1 key.
        val randomAPrime = CrcUtils.rotate(randomA!!, Side.RIGHT)!!
        logger.debug("SSP layer, Step 2, built RandomA'")
        val payload = ByteArray(17)
        payload[0] = 2
        System.arraycopy(randomAPrime, 0, payload, 1, randomAPrime.size)
        val crc = crc16(payload)
        logger.debug("SSP layer, Step 2, crc: " + toHex(crc))
        val fullPayload = ByteArray(19)
        System.arraycopy(payload, 0, fullPayload, 0, 17)
        System.arraycopy(crc, 0, fullPayload, 17, crc.size)
        val encryptedPayload = encrypt(pad(fullPayload))
        System.arraycopy(encryptedPayload, encryptedPayload.size - 16, iv, 0, 16)
        logger.debug("SSP layer, Step 2, IV is now: " + toHex(iv))
        val result = ByteArray(1 + encryptedPayload.size)
        result[0] = 3
        System.arraycopy(encryptedPayload, 0, result, 1, encryptedPayload.size)
        try {
            // Moves AUTH_STEP_1 to IN_SESSION.
            stateMachine!!.notifyEvent(SspEvent.OpenSessCompleted, stateContext!!)
        } catch (i: Exception) {
            throw SspException("SSP Error - SSPSetKeyValue shouldn't have been encrypted")
        }

        // Generate SessionKey
        sessionKey = ByteArray(16)
        // The key is built only after the reply has been encrypted, so that reply still uses the
        // step 1 key. Its 16 bytes are randomA[0..3], randomB[0..3], randomA[12..15] and
        // randomB[12..15].
        System.arraycopy(randomA!!, 0, sessionKey, 0, 4)
        System.arraycopy(randomB!!, 0, sessionKey, 4, 4)
        System.arraycopy(randomA!!, 12, sessionKey, 8, 4)
        System.arraycopy(randomB!!, 12, sessionKey, 12, 4)
        logger.debug("SSP layer, Step 2, SessionKey generated")
        return result
    }

    /**
     * Starts in READY. OpenSessStep1 leads to AUTH_STEP_1, and the chained OpenSessError and
     * OpenSessCompleted lead to READY and IN_SESSION. It runs from init, so stateContext exists
     * before any packet arrives.
     */
    private fun initStateMachine() {
        // Set up the state transitions
        val builder = StateMachineBuilder.create(SspState.READY)
        val transitions = arrayOf(
            StateMachineBuilder
                .on(SspEvent.OpenSessStep1)
                .to(SspState.AUTH_STEP_1)
                .chainWith(
                    StateMachineBuilder
                        .on(SspEvent.OpenSessError)
                        .to(SspState.READY),
                    StateMachineBuilder
                        .on(SspEvent.OpenSessCompleted)
                        .to(SspState.IN_SESSION)
                )
        )

        // Initiate the state machine
        stateMachine = builder
            .withTransitions(*transitions)
            .build<SspEvent>(SerialExecutor())
        stateContext = StateContext()
        stateMachine!!.start(stateContext!!)
    }

    /**
     * Decrypts every byte after the header and keeps the header in front, so the result is as long
     * as the input. The IV then becomes the last 16 bytes of the received ciphertext.
     */
    private fun decryptPacket(packet: ByteArray): ByteArray {
        val c = ByteArray(packet.size - 1)
        System.arraycopy(packet, 1, c, 0, packet.size - 1)
        val result: ByteArray
        try {
            val decryptedPacket = decrypt(c)
            result = ByteArray(packet.size)
            result[0] = packet[0]
            System.arraycopy(decryptedPacket, 0, result, 1, decryptedPacket.size)
        } catch (e: Exception) {
            throw SspException("SSP Error - Cannot decrypt package")
        }
        System.arraycopy(packet, packet.size - 16, iv, 0, 16)
        return result
    }

    /**
     * Runs AES-CBC with no padding under sessionKey and the current iv. Any failure, such as a
     * length that is not a multiple of 16, becomes an SspException.
     */
    private fun decrypt(packet: ByteArray): ByteArray {
        return try {
            Aes128Cipher.decrypt(
                packet,
                sessionKey,
                iv,
                Aes128Cipher.CipherMode.CBC,
                Aes128Cipher.Padding.NoPadding
            )
        } catch (e: Exception) {
            throw SspException("SSP Error - decrypt error")
        }
    }

    /**
     * The caller must pass a padded buffer and then copy the last ciphertext block into iv.
     */
    private fun encrypt(packet: ByteArray): ByteArray {
        return try {
            Aes128Cipher.encrypt(
                packet,
                sessionKey,
                iv,
                Aes128Cipher.CipherMode.CBC,
                Aes128Cipher.Padding.NoPadding
            )
        } catch (e: Exception) {
            throw SspException("SSP Error - encrypt error")
        }
    }

    /**
     * Header bit 0 marks a control packet; for example, 0x01 and 0x03 are control and 0x02 is
     * data.
     */
    private fun isControlPacket(packet: ByteArray): Boolean {
        return (packet[0].toInt() and 0x01) == 1
    }

    /**
     * Header bit 1 set means the body after the header is encrypted, so 0x03 is an encrypted
     * control packet.
     */
    private fun isPlainPacket(packet: ByteArray): Boolean {
        return (packet[0].toInt() and 0x02) != 2
    }

    /**
     * The layout is header, content, then two CRC bytes with the low byte first, and the CRC
     * covers only the content. For a 20-byte packet, the content is bytes 1 to 17 and the CRC is
     * bytes 18 and 19.
     */
    private fun verifyCrc(packet: ByteArray): Boolean {
        if (packet.size < 3) {
            logger.error("SSP layer, packet too short for CRC check")
            return false
        }
        val packetCrc = ByteArray(2)
        System.arraycopy(packet, packet.size - 2, packetCrc, 0, 2)
        val receivedContent = ByteArray(packet.size - 3)
        System.arraycopy(packet, 1, receivedContent, 0, packet.size - 3)
        val calculatedCrc = crc16(receivedContent)
        for (i in 0..1) {
            if (packetCrc[i] != calculatedCrc[i]) {
                logger.error(
                    "SSP layer, incorrect CRC: " +
                        "ReceivedCrc " + toHex(packetCrc) +
                        ", - calculatedCRC: " + toHex(calculatedCrc) +
                        " - receivedContent: " + toHex(receivedContent)
                )
                return false
            }
        }
        return true
    }

    /**
     * Appends 0x80 and then zeros up to the next 16-byte boundary, so 19 bytes become 32 with 0x80
     * at index 19. A packet that is already a multiple of 16 goes to transform with a 16-byte
     * block that starts with 0x80.
     */
    private fun pad(packet: ByteArray): ByteArray {
        return if (packet.size % 16 != 0) {
            val result = ByteArray(packet.size + (16 - packet.size % 16))
            Arrays.fill(result, 0x00.toByte())
            System.arraycopy(packet, 0, result, 0, packet.size)
            result[packet.size] = 0x80.toByte()
            result
        } else {
            val zeroBlock = ByteArray(16)
            Arrays.fill(zeroBlock, 0x00.toByte())
            zeroBlock[0] = 0x80.toByte()
            transform(packet, zeroBlock)
        }
    }

    private fun stripCrc(packet: ByteArray): ByteArray {
        val ret = ByteArray(packet.size - 2)
        System.arraycopy(packet, 0, ret, 0, packet.size - 2)
        return ret
    }

    /**
     * Undoes pad by skipping trailing zeros and then one 0x80, which turns the 32-byte example
     * back into 19 bytes. An input of all zeros gives an empty array.
     */
    private fun unpad(packet: ByteArray): ByteArray {
        var i = packet.size - 1
        while (i >= 0 && packet[i] == 0x00.toByte()) {
            i--
        }
        if (i >= 0 && packet[i] == 0x80.toByte()) {
            i--
        }
        return Arrays.copyOf(packet, i + 1)
    }

    /**
     * Rejects packets shorter than 2 bytes. When header bit 1 is set, it decrypts, unpads, checks
     * the CRC and strips it. The cleartext then goes to handleControl or handleData along with the
     * encrypted flag.
     */
    fun process(packet: ByteArray): ByteArray {
        var ret: ByteArray

        logger.debug("SSP layer, treating packet: " + CrcUtils.toHexString(packet))

        // Step 1: Check packet length
        if (packet.size < 2) {
            throw SspException("SSP Error - Invalid SSP packet size")
        }

        // Step 2: Check if packet is encrypted
        val plainPacket = isPlainPacket(packet)
        val encryptedPacket = !plainPacket
        val ePacket: ByteArray
        if (!plainPacket) {
            // Step 3: Decrypt packet
            val decryptedPacket = decryptPacket(packet)

            // Remove padding
            val subPacket = unpad(decryptedPacket)

            // Step 4: Verify CRC
            if (!verifyCrc(subPacket)) {
                throw SspException("SSP Error - Invalid CRC")
            }

            // Step 5: Strip CRC
            ePacket = stripCrc(subPacket)
        } else {
            // Clear packet
            ePacket = packet
        }

        // Step 6: Handle cleartext packet
        ret = if (isControlPacket(ePacket)) {
            handleControl(ePacket, encryptedPacket)
        } else {
            handleData(ePacket, encryptedPacket)
        }
        logger.debug("SSP layer, responding packet: " + CrcUtils.toHexString(ret))
        return ret
    }

    /**
     * Encrypted data needs IN_SESSION, while plain data is passed on in any state. The header byte
     * is removed, the rest goes to processCommand, and the reply carries the same header byte.
     */
    private fun handleData(packet: ByteArray, encryptedPacket: Boolean): ByteArray {
        if (encryptedPacket) {
            val state = stateContext!!.state
            if (state != SspState.IN_SESSION) {
                throw SspException("SSP Error - Encrypted data received without a session in progress")
            }
        }
        return if (encryptedPacket) {
            val reqPayload = ByteArray(packet.size - 1)
            val commandByte = packet[0]
            System.arraycopy(packet, 1, reqPayload, 0, packet.size - 1)
            val resp = justinManager.processCommand(reqPayload, true)
            // The response plus a CRC over it is padded and encrypted, and then the IV moves to
            // its last block.
            val respWithCrc = ByteArray(resp.size + 2)
            System.arraycopy(resp, 0, respWithCrc, 0, resp.size)
            val crc = crc16(resp)
            System.arraycopy(crc, 0, respWithCrc, resp.size, crc.size)
            val paddedPayload = pad(respWithCrc)
            val encryptedPayload = encrypt(paddedPayload)
            System.arraycopy(encryptedPayload, encryptedPayload.size - 16, iv, 0, 16)
            logger.debug("SSP layer, encrypted data processing, IV is now: " + toHex(iv))
            val ret = ByteArray(1 + encryptedPayload.size)
            ret[0] = commandByte
            System.arraycopy(encryptedPayload, 0, ret, 1, encryptedPayload.size)
            ret
        } else {
            // A plain reply gets no CRC, padding or encryption, and the IV is left alone.
            val reqPayload = ByteArray(packet.size - 1)
            val commandByte = packet[0]
            System.arraycopy(packet, 1, reqPayload, 0, packet.size - 1)
            val resp = justinManager.processCommand(reqPayload, false)
            val ret = ByteArray(1 + resp.size)
            ret[0] = commandByte
            System.arraycopy(resp, 0, ret, 1, resp.size)
            ret
        }
    }

    companion object
}
