package com.tallevo.ble2

import com.bradalia.ble2.exceptions.BluetoothException
import com.bradalia.ble2.exceptions.BluetoothMessagingException
import com.bradalia.ble2.proto.AugustLockProtocol
import org.slf4j.LoggerFactory
import com.tallevo.ble2.AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL
import com.tallevo.ble2.exceptions.BackendServerException
import com.tallevo.util.Data
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.crypto.Cipher
import javax.crypto.ShortBufferException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

/**
 * Responsible for encrypting and decrypting bytes sent over Bluetooth.  Implements the August Security Handshake as well
 */
class AugustEncryption {

    /**
     * Makes the HTTP calls needed for the online handshake, so that this class does not depend on a
     * particular HTTP implementation.
     */
    interface HttpInterface {
        @Throws(BackendServerException::class, InterruptedException::class)
        fun beginSecureConnection(lockId: String, mRand1: Int, mRand2: Int, intent: String?): ByteArray

        @Throws(BackendServerException::class, InterruptedException::class)
        fun finalizeSecureConnection(lockId: String, responseBytes: ByteArray): IntArray
    }

    interface HandshakeSelector {
        @Throws(InterruptedException::class)
        fun getHandshakeStrategy(lockId: String): HandshakeType?
    }

    /**
     * The intent that is sent in the HTTP request of an online handshake.
     *
     * - [MANAGE_OFFLINE_KEY] managing the offline handshake key.
     * - [WRONG_OFFLINE_KEY] used when there is no usable offline handshake key.
     * - [OTA] firmware upgrade over the air.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class InitiateCommIntent {
        companion object {
            const val MANAGE_OFFLINE_KEY = "manage_offline_key"
            /**
             * Used when there is no known offline key
             */
            const val WRONG_OFFLINE_KEY = "wrong_offline_key"
            const val OTA = "ota"
        }
    }

    enum class HandshakeType {
        OnlineOnly, OfflineOnly, PreferOffline
    }

    /**
     * What commands are we allowed to send with a particular handshake?  Starts at None and is set
     * once a handshake succeeds.
     */
    enum class PermissionLevel {
        /**
         * Not authorized.
         */
        None,

        /**
         * Set after an online handshake, or an offline handshake with the key at slot 0
         */
        Admin,

        /**
         * Set after an offline handshake with a key at any other slot
         */
        Normal,

        /**
         * Set after an offline handshake with the key at slot 255
         */
        Mercury
    }

    private var securityEncryptCipher: Cipher? = null
    private var securityDecryptCipher: Cipher? = null
    private var dataEncryptCipher: Cipher? = null
    private var dataDecryptCipher: Cipher? = null
    private var permissionLevel = PermissionLevel.None

    @Throws(BluetoothMessagingException::class)
    fun encryptDataPacket(inputBytes: ByteArray): ByteArray {
        return encrypt(dataEncryptCipher, inputBytes)
    }

    @Throws(BluetoothMessagingException::class)
    fun encryptSecurityPacket(inputBytes: ByteArray): ByteArray {
        return encrypt(securityEncryptCipher, inputBytes)
    }

    @Throws(BluetoothMessagingException::class)
    fun encryptDataPacket(inputByteBuffer: ByteBuffer): ByteArray {
        return encryptDataPacket(Data.extractBytes(inputByteBuffer))
    }

    @Throws(BluetoothMessagingException::class)
    fun encryptSecurityPacket(inputByteBuffer: ByteBuffer): ByteArray {
        return encryptSecurityPacket(Data.extractBytes(inputByteBuffer))
    }

    @Throws(BluetoothMessagingException::class)
    fun decryptDataPacket(encryptedBytes: ByteArray): ByteArray {
        return decrypt(dataDecryptCipher, encryptedBytes)
    }

    @Throws(BluetoothMessagingException::class)
    fun decryptSecurityPacket(encryptedBytes: ByteArray): ByteArray {
        return decrypt(securityDecryptCipher, encryptedBytes)
    }

    fun getPermissionLevel(): PermissionLevel {
        return permissionLevel
    }

    fun hasCiphers(): Boolean {
        return securityEncryptCipher != null && securityDecryptCipher != null && dataEncryptCipher != null && dataDecryptCipher != null
    }

    /**
     * @param connection the Bluetooth Connection
     * @param lockId     used to look up the cached lock info and to select the handshake type.
     */
    @Throws(BluetoothException::class, BackendServerException::class, InterruptedException::class)
    fun securityHandshake(connection: AugustBluetoothConnection, lockId: String) {
        LOG.info("Starting the August Security Handshake to authorize the Bluetooth connection to lockId {}", lockId)

        val lockInfo = PeripheralInfoCache.getInstance().getLockInfo(lockId)
        var handshakeType: HandshakeType? = DEFAULT_HANDSHAKE_TYPE
        if (handshakeSelector != null) {
            handshakeType = handshakeSelector!!.getHandshakeStrategy(lockId)
            LOG.debug("Selected handshake type {}", handshakeType)
        }

        when (handshakeType) {
            AugustEncryption.HandshakeType.OnlineOnly -> {
                handshakeOnline(connection, lockId, null)
            }
            AugustEncryption.HandshakeType.OfflineOnly -> {
                handshakeOffline(connection, lockInfo)
            }
            AugustEncryption.HandshakeType.PreferOffline -> {
                if (lockInfo?.handshakeKey != null) {
                    // Use the cached offline handshake key
                    handshakeOffline(connection, lockInfo)
                } else {
                    // If the handshakeKey in our cache is null, use the online handshake
                    // with the WRONG_OFFLINE_KEY intent.
                    LOG.debug("lockInfo.handshakeKey = null, so we'll use an online handshake")
                    handshakeOnline(connection, lockId, InitiateCommIntent.WRONG_OFFLINE_KEY)
                }
            }
            else -> {
                throw BluetoothMessagingException("Unrecognized handshakeType %s", handshakeType)
            }
        } // switch(handshakeType)
    } // securityHandshake

    /**
     * @param connection [AugustBluetoothConnection] object
     * @param lockInfo the cached lock info holding the handshake key and its index
     * @throws BluetoothException        If the the handshake fails (key doesn't match the lock's version of the key)
     * @throws IllegalArgumentException  If something in the handshake process is wrong
     * @throws BluetoothMessagingException If there is an authorization error.
     */
    @Throws(BluetoothException::class, InterruptedException::class)
    private fun handshakeOffline(connection: AugustBluetoothConnection, lockInfo: LockInfo?) {

        if (lockInfo == null) {
            throw IllegalArgumentException("lockInfo is null inside handshakeOffline")
        }

        val handshakeKey = lockInfo.handshakeKey
        val handshakeIndex = lockInfo.handshakeKeyIndex

        if (handshakeKey == null) {
            throw IllegalArgumentException("handshakeKey is null inside handshakeOffline")
        }

        if (handshakeKey.size != NUM_BYTES_KEY) {
            throw IllegalArgumentException(
                    String.format("handshakeKey is only %d bytes. It should be %d bytes",
                            handshakeKey.size,
                            NUM_BYTES_KEY))
        }

        if (handshakeIndex < 0 || handshakeIndex > 0xFF) {
            throw IllegalArgumentException(
                    String.format("Can't perform a handshake with key at slot %d. Our handshake protocol only supports handshake keys in the range 0-%d",
                            handshakeIndex, 0xFF))
        }

        LOG.info("Attempting handshakeOffline with handshake key {} at index {}",
                getLoggableHandshakeKey(handshakeKey), handshakeIndex)

        /*
         * Send an securityHandshakeBegin command in order to authorize our Bluetooth connection.
         */
        LOG.debug("Generating offline handshake command")
        val random = com.tallevo.util.Random.secureRandom
        val mRand1 = random.nextInt()
        val mRand2 = random.nextInt()

        val commandBytes = AugustLockProtocol.allocateSmallBuffer()
        AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSecuritySendMobileKeyWithIndex(commandBytes, mRand1, mRand2, handshakeIndex.toByte()))
        LOG.debug("Generated the handshake packet successfully. Now encrypting it and sending it to the peripheral")

        // First create the ciphers that will be used for beginning the offline handshake.
        initCiphers(handshakeKey)


        val encryptedBytes = encryptSecurityPacket(commandBytes)
        val jsonPacket: JSONObject
        try {
            /*
             * Write securityHandshakeBegin to the lock, get the securityHandshakeConfirm response
             */
            jsonPacket = connection.enqueueCommandAndWait(
                    "HandshakeBegin",
                    encryptedBytes,
                    SECURITY_CHANNEL,
                    false,
                    ResponseWatcher.AnyResponse())
        } catch (ex: BluetoothMessagingException) {
            LOG.warn("Exception during Authorization usually means that the handshake key {} at slot {} is bad.  Deleting it so that we won't repeat this error",
                    getLoggableHandshakeKey(handshakeKey), handshakeIndex)
            lockInfo.setHandshakeKey(null, handshakeIndex)
            PeripheralInfoCache.getInstance().putPeripheralInfo(lockInfo)
            throw ex
        }

        var sRand1 = 0
        var sRand2 = 0
        try {
            sRand1 = jsonPacket.getInt("rand1")
            sRand2 = jsonPacket.getInt("rand2")
        } catch (e: JSONException) {
            throw BluetoothMessagingException(e)
        }

        LOG.info("Creating session key")
        val packetBuffer = ByteBuffer.allocate(16)
        packetBuffer.order(ByteOrder.LITTLE_ENDIAN)
        packetBuffer.putInt(mRand1)
        packetBuffer.putInt(mRand2)
        packetBuffer.putInt(sRand1)
        packetBuffer.putInt(sRand2)
        initCiphers(packetBuffer.array())

        /*
         * Send the securityHandshakeInitialization command to confirm everything is on the up and up.
         */
        LOG.info("Sending initialization command to the peripheral")
        val mRandx1 = random.nextInt()
        val mRandx2 = random.nextInt()
        val packet = AugustLockProtocol.allocateSmallBuffer()
        AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSecurityInitializationCommandWithIndex(packet, mRandx1, mRandx2, handshakeIndex.toByte()))
        val response = connection.enqueueCommandAndWait("HandshakeConfirm", encryptSecurityPacket(packet), SECURITY_CHANNEL, false,
                ResponseWatcher.AnyResponse())

        LOG.info("Validating the response to initialization command")
        val serverResponseMRand1: Int
        val serverResponseMRand2: Int
        try {
            serverResponseMRand1 = response.getInt("rand1")
            serverResponseMRand2 = response.getInt("rand2")

            if (serverResponseMRand1 != mRandx1 || serverResponseMRand2 != mRandx2) {
                throw BluetoothMessagingException("iRands from response (%d, %d) don't match iRands from command (%d, %d).",
                        serverResponseMRand1, serverResponseMRand2, mRandx1, mRandx2)
            }
        } catch (e: JSONException) {
            throw BluetoothMessagingException(e)
        }

        LOG.info("August Security handshake was successful.  Reinitializing the ciphers.")
        initCiphers(packetBuffer.array())

        updatePermissionLevel(handshakeIndex)
    }

    /**
     * @param connection the Bluetooth Connection
     * @param lockId     lock ID
     * @param intent     The intent to send
     * @throws IllegalStateException If [AugustEncryption.httpInterface]
     * is null.  Make sure you've called [AugustEncryption.setHttpInterface]
     */
    @Throws(BluetoothException::class, BackendServerException::class, InterruptedException::class)
    private fun handshakeOnline(connection: AugustBluetoothConnection, lockId: String, intent: String?) {
        LOG.info("Attempting handshakeOnline for lockId {}", lockId)

        if (httpInterface == null) {
            throw IllegalStateException("Can't do an online handshake without an httpInterface." +
                    "  Maybe you forgot to call setHttpInterface()?")
        }

        val random = com.tallevo.util.Random.secureRandom
        val lRand1 = random.nextInt()
        val lRand2 = random.nextInt()

        LOG.debug("Starting HTTP request beginSecureConnection")

        val requestBytes = httpInterface!!.beginSecureConnection(lockId, lRand1, lRand2, intent)

        val jsonResponse = connection.enqueueCommandAndWait("HandshakeBegin", requestBytes,
                SECURITY_CHANNEL, true,
                ResponseWatcher.AnyResponse())

        val responseBytes: ByteArray
        try {
            responseBytes = Data.hexToBytes(jsonResponse.getString("hexBytes"))
        } catch (e: JSONException) {
            throw BluetoothMessagingException(e)
        }

        LOG.debug("Starting HTTP request finalizeSecureConnection with responseBytes = 0x{}",
                Data.bytesToHex(responseBytes))

        val finalValues = httpInterface!!.finalizeSecureConnection(lockId, responseBytes)
        val lRand3 = finalValues[0]
        val lRand4 = finalValues[1]
        val keyIndex = finalValues[2].toByte()

        val packetBuffer = ByteBuffer.allocate(16) // 16 bytes
        packetBuffer.order(ByteOrder.LITTLE_ENDIAN)
        packetBuffer.putInt(lRand1)
        packetBuffer.putInt(lRand2)
        packetBuffer.putInt(lRand3)
        packetBuffer.putInt(lRand4)
        initCiphers(packetBuffer.array())

        /*
         * Confirm the session key with an initialization command, as in the offline handshake.
         */
        val mRand3 = random.nextInt()
        val mRand4 = random.nextInt()
        val packet = AugustLockProtocol.allocateSmallBuffer()
        AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSecurityInitializationCommandWithIndex(packet, mRand3, mRand4, keyIndex))
        val jsonPacket = connection.enqueueCommandAndWait("HandshakeConfirm", encryptSecurityPacket(packet), SECURITY_CHANNEL, true,
                ResponseWatcher.AnyResponse())

        try {
            val serverResponseMRand3 = jsonPacket.getInt("rand1")
            val serverResponseMRand4 = jsonPacket.getInt("rand2")
            if (serverResponseMRand3 != mRand3 || serverResponseMRand4 != mRand4) {
                throw BluetoothMessagingException("iRands from response (%d, %d) don't match iRands from command (%d,%d).",
                        serverResponseMRand3, serverResponseMRand4, mRand3, mRand4)
            }
        } catch (e: JSONException) {
            throw BluetoothMessagingException(e)
        }

        initCiphers(packetBuffer.array())

        // An online handshake always ends at the Admin level
        permissionLevel = PermissionLevel.Admin
    }


    @Throws(SecurityException::class)
    private fun initCiphers(key: ByteArray) {
        try {
            val secretKeySpec = SecretKeySpec(key, "AES")
            val ivParameterSpec = IvParameterSpec(ZERO_BYTES)

            securityEncryptCipher = Cipher.getInstance(/* transformation= */ "AES/CBC/NoPadding")
            securityEncryptCipher!!.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)

            securityDecryptCipher = Cipher.getInstance(/* transformation= */ "AES/CBC/NoPadding")
            securityDecryptCipher!!.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

            dataEncryptCipher = Cipher.getInstance(/* transformation= */ "AES/CBC/NoPadding")
            dataEncryptCipher!!.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)

            dataDecryptCipher = Cipher.getInstance(/* transformation= */ "AES/CBC/NoPadding")
            dataDecryptCipher!!.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
        } catch (e: Exception) {
            throw SecurityException("initCiphers failed")
        }

    }

    /**
     * Chose the permission level based off the index of the handshake key.
     *
     * @param handshakeKeyIndex slot of the key used for the offline handshake
     */
    private fun updatePermissionLevel(handshakeKeyIndex: Int) {
        permissionLevel = when (handshakeKeyIndex) {
            OFFSET_ONLINE_KEY -> // This is an admin key
                PermissionLevel.Admin
            OFFSET_MERCURY_KEY -> // If you are using the mercury key you are in mercury mode
                PermissionLevel.Mercury
            else -> // this is a 'normal' key
                PermissionLevel.Normal
        }

        LOG.info("The phone is connected with PermissionLevel = {}", permissionLevel)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AugustEncryption::class.java)
        val DEFAULT_HANDSHAKE_TYPE = HandshakeType.PreferOffline
        private const val MINIMUM_PACKET_SIZE = 16
        const val NUM_BYTES_KEY = 16
        private const val OFFSET_ONLINE_KEY = 0
        /**
         * Slot of the mercury key
         */
        private const val OFFSET_MERCURY_KEY = 255
        private var handshakeSelector: HandshakeSelector? = null
        private var httpInterface: HttpInterface? = null
        private val ZERO_BYTES = ByteArray(NUM_BYTES_KEY)

        @Throws(BluetoothMessagingException::class)
        fun encrypt(cipher: Cipher?, inputBytes: ByteArray?): ByteArray {
            if (inputBytes == null) {
                throw IllegalArgumentException("inputBytes cannot be null inside encrypt")
            }

            if (inputBytes.size < MINIMUM_PACKET_SIZE) {
                throw BluetoothMessagingException("Packet size = %d bytes is not allowed. All packets must be at least %d bytes",
                        inputBytes.size, MINIMUM_PACKET_SIZE)
            }

            val inputBytesCopy = ByteArray(inputBytes.size)

            try {
                /*
                 * Only the first block goes through the cipher; bytes 16 and 17 are copied unchanged below.
                 */
                cipher!!.update(inputBytes, 0, MINIMUM_PACKET_SIZE, inputBytesCopy, 0)
            } catch (e: ShortBufferException) {
                throw BluetoothMessagingException("ShortBufferException thrown by cipher.update")
            }

            if (inputBytes.size >= MINIMUM_PACKET_SIZE + 2) {
                inputBytesCopy[MINIMUM_PACKET_SIZE] = inputBytes[MINIMUM_PACKET_SIZE]
                inputBytesCopy[MINIMUM_PACKET_SIZE + 1] = inputBytes[MINIMUM_PACKET_SIZE + 1]
            }
            LOG.debug("Bytes after encryption: " + Data.bytesToHex(inputBytesCopy))

            return inputBytesCopy
        }

        /**
         * Prevents logging of handshake keys.  Will return "null" if handshakeKey == null, otherwise
         * a string like "hashCode-123456"
         *
         * @param handshakeKey byte array
         * @return
         */
        fun getLoggableHandshakeKey(handshakeKey: ByteArray?): String {
            return if (handshakeKey == null) "null" else "hashCode-" + Data.bytesToHex(handshakeKey).hashCode()
        }


        @Throws(BluetoothMessagingException::class)
        fun decrypt(cipher: Cipher?, encryptedBytes: ByteArray?): ByteArray {
            LOG.debug("Bytes before decryption: " + Data.bytesToHex(encryptedBytes))

            if (encryptedBytes == null) {
                throw IllegalArgumentException("encryptedBytes cannot be null inside decrypt")
            }

            if (encryptedBytes.size < MINIMUM_PACKET_SIZE) {
                throw BluetoothMessagingException("Packet size = %d bytes is not allowed. All packets must be at least %d bytes",
                        encryptedBytes.size, MINIMUM_PACKET_SIZE)
            }

            val decryptedBytes = ByteArray(encryptedBytes.size)
            try {
                cipher!!.update(encryptedBytes, 0, MINIMUM_PACKET_SIZE, decryptedBytes, 0)
            } catch (e: ShortBufferException) {
                throw BluetoothMessagingException("ShortBufferException thrown by cipher.update")
            }

            if (encryptedBytes.size >= MINIMUM_PACKET_SIZE + 2) {
                decryptedBytes[MINIMUM_PACKET_SIZE] = encryptedBytes[MINIMUM_PACKET_SIZE]
                decryptedBytes[MINIMUM_PACKET_SIZE + 1] = encryptedBytes[MINIMUM_PACKET_SIZE + 1]
            }

            return decryptedBytes
        }

        /**
         * Set the HandshakeSelector, which determines what is the preferred handshake to be used
         * during Bluetooth connection.  By default, the [.securityHandshake] method will use:
         *
         *
         * - Offline handshake if there is a handshake key.
         * - Online handshake, if there is no handshake key.
         *
         *
         *
         * A [HandshakeSelector] can be set if client wants the strategy to be implemented during
         * [.securityHandshake] is called.
         *
         * @param handshakeSelector
         */
        fun setHandshakeSelector(handshakeSelector: HandshakeSelector) {
            AugustEncryption.handshakeSelector = handshakeSelector
        }

        /**
         * @param httpInterface the interface that will make the HTTP calls in order to run through
         * the online handshake
         */
        fun setHttpInterface(httpInterface: HttpInterface?) {
            AugustEncryption.httpInterface = httpInterface
        }
    }
}
