package com.elririx.claysdk.internal

import android.content.Context
import android.util.Base64
import com.elririx.claysdk.api.IClaySDK
import com.elririx.claysdk.api.IDigitalKeyCallback
import com.elririx.claysdk.api.error.ClayErrorCode
import com.elririx.claysdk.api.error.ClayException
import com.elririx.claysdk.internal.shared_preferences.ISharedPreferences
import com.oblevex.justinmobile.sdk.ble.IJustinBleDigitalKeyRetriever
import com.oblevex.justinmobile.sdk.ble.JustinBle
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.hce.IJustinHceDigitalKeyRetriever
import com.oblevex.justinmobile.sdk.hce.JustinHce
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.bridabex.sdk.crypto.VirgilCrypto
import com.bridabex.sdk.crypto.VirgilKeyPair
import com.bridabex.sdk.crypto.VirgilPublicKey
import com.bridabex.sdk.crypto.exceptions.CryptoException
import com.bridabex.sdk.crypto.exceptions.VerificationException
import java.util.LinkedList

/**
 * [ClaySDK] Override implementation of [IClaySDK] SDK interface.
 *
 * @param [mContext] Context sent by the application.
 * @param [mCrypto] VirgilCrypto instance that will be used for encoding and decoding data.
 * @param [mSharedPreferences] Instance of [ISharedPreferences] that will be used for saving data to storage.
 * @param [apiKey] Public key string (base64 encoded) that is used to verify signatures of data received from server.
 * @param [mInstallationUID] Unique ID that identifies different installations of SDK.
 */
internal class ClaySDK internal constructor(
    private val mContext: Context,
    private val mCrypto: VirgilCrypto,
    private val mSharedPreferences: ISharedPreferences,
    apiKey: String?,
    private val mInstallationUID: String
) : IClaySDK {

    companion object {
        /**
         * Dictionary for Hex string
         */
        private val DIGITS = charArrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'A',
            'B',
            'C',
            'D',
            'E',
            'F'
        )

        /**
         * Extracts signature and data from received data. It returns array of signature and data.
         *
         * @param response Data received from server
         * @return Array of signature and data
         */
        private fun extractSignature(response: ByteArray): List<ByteArray> {
            val signatureAndData =
                LinkedList<ByteArray>()

            // ISO charset maps every byte to one char and back, so the split pieces turn back into
            // the same bytes.
            val text = String(response, Config.getStandardCharsetISO())
            val delimiter =
                String(Config.CUSTOM_PARAM_KEY_SIGNATURE, Config.getStandardCharsetISO()).toRegex()
            // Trailing empty pieces are dropped first. The result then needs at least two pieces:
            // first the signature, then the data. Any further pieces are ignored.
            val resultKey =
                text.split(delimiter).dropLastWhile { it.isEmpty() }
            if (resultKey.size < 2) throw ClayException(ClayErrorCode.INVALID_DIGITAL_KEY)
            signatureAndData.add(resultKey[0].toByteArray(Config.getStandardCharsetISO()))
            signatureAndData.add(resultKey[1].toByteArray(Config.getStandardCharsetISO()))
            return signatureAndData
        }
    }

    private var mDeviceManager: JustinBle? = null
    /**
     * Runs at construction. The installation key pair is created before the API key is checked, so
     * a bad API key still leaves a stored private key.
     */
    private var apiPublicKey: VirgilPublicKey =
        try {
            savePrivateKeyFor(mInstallationUID)
            if (apiKey.isNullOrEmpty()) throw ClayException(ClayErrorCode.EMPTY_API_PUBLIC_KEY)
            mCrypto.importPublicKey(apiKey.decode())
        } catch (e: ClayException) {
            // Rethrown as is so EMPTY_API_PUBLIC_KEY and errors from savePrivateKeyFor keep their
            // own code, instead of becoming INVALID_API_PUBLIC_KEY.
            throw e
        } catch (e: Exception) {
            throw ClayException(ClayErrorCode.INVALID_API_PUBLIC_KEY)
        }


    /**
     * Generic decode method that converts this base 64 string to byte array.
     */
    private fun String.decode(): ByteArray =
        Base64.decode(this, Base64.DEFAULT)

    /**
     * Fetches stored private key and imports the key pair from it.
     *
     * @return Key pair instance
     */
    private fun fetchKeyPair(): VirgilKeyPair {
        val privateKey = mSharedPreferences.getPrivateKey(mInstallationUID)
        // A missing key and an empty stored string are reported with different codes.
        return when {
            privateKey == null -> throw ClayException(ClayErrorCode.PRIVATE_KEY_IS_NULL)
            privateKey.isEmpty() -> throw ClayException(ClayErrorCode.PRIVATE_KEY_IS_EMPTY)
            else -> {
                val mPrivKeyBase64 = Base64.decode(privateKey.toByteArray(), Base64.DEFAULT)
                try {
                    mCrypto.importPrivateKey(mPrivKeyBase64)
                } catch (e: Exception) {
                    throw ClayException(ClayErrorCode.INVALID_PRIVATE_KEY)
                }
            }
        }
    }

    /**
     * Extracts data from [digitalKey] and checks if signature is valid. It returns the signed data.
     *
     * @param digitalKey Base64 encoded digital key data from server.
     * @return Signed data from [digitalKey]
     */
    private fun getBase64For(digitalKey: String): ByteArray {
        try {
            val digitalKeyEncodedBytes = digitalKey.decode()
            // A ClayException from extractSignature is not caught below, so a key without the
            // delimiter surfaces as INVALID_DIGITAL_KEY.
            val signatureAndData = extractSignature(digitalKeyEncodedBytes)

            if (signatureAndData.size < 2) {
                throw ClayException(ClayErrorCode.INVALID_BASE64_DIGITAL_KEY)
            }

            val mSignedData: ByteArray = signatureAndData[0]
            val mBase64Data: ByteArray = signatureAndData[1]

            // The data is returned only if the API public key verifies the signature over it;
            // decryption never sees unverified data.
            if (mCrypto.verifySignature(mSignedData, mBase64Data, apiPublicKey)) {
                return mBase64Data
            } else {
                throw ClayException(ClayErrorCode.INVALID_BASE64_DIGITAL_KEY)
            }
        } catch (e: IllegalArgumentException) {
            // Bad base64 input raises IllegalArgumentException during decode.
            throw ClayException(ClayErrorCode.INVALID_BASE64_DIGITAL_KEY)
        } catch (e: VerificationException) {
            throw ClayException(ClayErrorCode.INVALID_BASE64_DIGITAL_KEY)
        }
    }

    /**
     * Creates DigitalKey instance with digital key data from [digitalKey].
     *
     * @param digitalKey Base64 encoded digital key data from server.
     * @return [DigitalKey] instance.
     */
    private fun getDigitalKey(digitalKey: String): DigitalKey {
        // Order: verify the signature, then decrypt with the installation private key, then
        // hex-encode for the DigitalKey constructor.
        val mHex = getHexKey(getBase64For(digitalKey), fetchKeyPair())
        val key = try {
            DigitalKey(mHex)
        } catch (e: Exception) {
            throw ClayException(ClayErrorCode.INVALID_DIGITAL_KEY)
        }
        // A key that builds but reports itself invalid is rejected with the same code as one that
        // fails to build.
        return if (key.isValid()) key else throw ClayException(ClayErrorCode.INVALID_DIGITAL_KEY)
    }

    /**
     * Decrypts [base64Decode] with the private key of [privateKey]
     * and converts the decrypted data into hexadecimal string.
     *
     * @param base64Decode data received from server
     * @return hexadecimal string received from server
     */
    private fun getHexKey(base64Decode: ByteArray, privateKey: VirgilKeyPair): String {
        val keyData: ByteArray = try {
            mCrypto.decrypt(base64Decode, privateKey.privateKey)
        } catch (e: Exception) {
            throw ClayException(ClayErrorCode.DIGITAL_KEY_DECRYPT_FAILED)
        }
        return toHex(keyData)
    }

    /**
     * Initialize HCE service for door opening via NFC.
     *
     * @see [IClaySDK.initializeHCEService]
     */
    private fun initalizeNFCDoorOpeningService(key: String, callback: IDigitalKeyCallback) {
        try {
            JustinHce.initialize(
                mContext,
                object : IJustinHceDigitalKeyRetriever {
                    // The key string is decoded, verified and decrypted on every retrieval, not at
                    // initialization. Errors from that are thrown inside this retriever.
                    override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey {
                        callback.onLockFound()
                        return getDigitalKey(key)
                    }
                }, HCEDiscoveryCallback(callback), false
            )
        } catch (e: Exception) {
            // Justin errors go to the callback with their mapped code; any other failure is thrown
            // to the caller as INTERNAL_ERROR.
            if (e is JustinException)
                callback.onFailure(ClayException(ClayErrorCode.forInt(e.errorCode)))
            else
                throw ClayException(ClayErrorCode.INTERNAL_ERROR)
        }
    }

    /**
     * Generates private key for user and saves it to local storage if none is saved yet.
     *
     * @see [ISharedPreferences.getPrivateKey]
     * @param installationID Installation ID the private key is saved for
     */
    private fun savePrivateKeyFor(installationID: String) {
        try {
            // A key is generated only when none is stored. An empty stored value is kept, and
            // fetchKeyPair then reports PRIVATE_KEY_IS_EMPTY.
            if (mSharedPreferences.getPrivateKey(installationID) == null) {
                val mKeyPair = mCrypto.generateKeyPair()
                val mPrivKeyBase64Encoded = Base64.encodeToString(mCrypto.exportPrivateKey(mKeyPair.privateKey), Base64.DEFAULT)
                mSharedPreferences.savePrivateKey(mPrivKeyBase64Encoded, installationID)
            }
        } catch (e: Exception) {
            // Any failure while creating or saving the key pair is reported as
            // INVALID_API_PUBLIC_KEY.
            throw ClayException(ClayErrorCode.INVALID_API_PUBLIC_KEY)
        }
    }

    /**
     * Initialize and start process of digital key sending via Bluetooth. Process of sending key starts when proper device is discovered.
     *
     * @param [saltoKey] instance from [getDigitalKey]
     * @param [callback] callback that will be notified of processes of digital key exchange.
     */
    private fun startSendingKey(saltoKey: DigitalKey, callback: IDigitalKeyCallback) {
        // The BLE manager is fetched once and reused by later sends.
        if (mDeviceManager == null) {
            mDeviceManager = try {
                JustinBle.getInstance(mContext)
            } catch (e: JustinException) {
                throw ClayException(e)
            }
        }
        try {
            mDeviceManager?.startUnlocking(
                object : IJustinBleDigitalKeyRetriever {
                    override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey {
                        // The same key, already validated in sendDigitalKey, is returned for every
                        // retrieval.
                        return saltoKey
                    }
                },
                BLEDiscoveryCallback(callback)
            )
        } catch (e: Exception) {
            // Any exception from startUnlocking loses its detail and becomes INTERNAL_ERROR.
            throw ClayException(ClayErrorCode.INTERNAL_ERROR)
        }
    }

    /**
     * Converts received bytes to their hex equivalents.
     *
     * @param [data] bytes from the server
     * @return Hex string
     */
    private fun toHex(data: ByteArray): String {
        val l = data.size
        // Each byte becomes exactly two hex characters, so the output length is twice the input
        // size.
        val out = StringBuilder(l shl 1)

        var i = 0
        while (i < l) {
            // The byte is masked before shifting, so sign extension is dropped: byte 0xA7 (-89)
            // gives (0xFFFFFFA7 and 0xF0) ushr 4 = 0xA, then 0x07, giving "A7".
            out.append(DIGITS[0xF0 and data[i].toInt() ushr 4])
            out.append(DIGITS[0x0F and data[i].toInt()])
            i++
        }

        return out.toString()
    }

    /**
     * Implementation of interface [getPublicKey] method
     *
     * @see [IClaySDK.getPublicKey]
     * @return Base64 encoded line
     */
    override fun getPublicKey(): String {
        val publicKeyData = fetchKeyPair()
        // The public key is derived from the stored private key, so it fails with the same codes
        // as fetchKeyPair.
        val publickKeyEncdoded = try {
            mCrypto.exportPublicKey(publicKeyData.publicKey)
        } catch (e: CryptoException) {
            throw ClayException(ClayErrorCode.INVALID_PRIVATE_KEY)
        }
        return Base64.encodeToString(publickKeyEncdoded, Base64.DEFAULT)
    }

    /**
     * Implementation of interface [initializeHCEService] method
     *
     * @see [IClaySDK.initializeHCEService]
     */
    override fun initializeHCEService(key: String, callback: IDigitalKeyCallback) {
        initalizeNFCDoorOpeningService(key, callback)
    }

    /**
     * Implementation of interface [sendDigitalKey] method
     *
     * @see [IClaySDK.sendDigitalKey]
     */
    override fun sendDigitalKey(key: String, callback: IDigitalKeyCallback) {
        // The key is validated before BLE starts, so key errors are thrown to the caller, not sent
        // to the callback.
        startSendingKey(getDigitalKey(key), callback)
    }
}
