/*
 * Wraps the Android keystore to encrypt and decrypt strings with an RSA key pair stored under an
 * alias, passing ciphertext around as Base64 text. Construction loads the AndroidKeyStore once and
 * then builds one shared cipher; building it calls getKeyForAlias, which creates the pair for the
 * fixed private-key alias if it is absent. Each call to encrypt or decrypt first makes sure its
 * alias has a key through getKeyForAlias. It then re-initialises the shared cipher for the
 * direction it needs and streams the bytes through it. When Config.Keystore reports no support,
 * both methods return their input unchanged, and an exception inside either one is logged and
 * gives null.
 */
package com.elririx.claysdk.internal.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.fullstory.FS
import com.elririx.claysdk.internal.ClaySDKLog
import com.elririx.claysdk.internal.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

/**
 * Each encrypt or decrypt call re-initialises the one shared cipher, so after a call its mode and
 * key are whatever that call last set.
 */
internal class ClayKeystoreWrapper : IClayKeystoreWrapper {

    /**
     * This must stay declared before cipher, because property initialisers run in declaration
     * order and initCipher reads this value. It is null when loading the keystore failed.
     */
    override val keystore: KeyStore? = initKeystore()
    /**
     * It starts in decrypt mode with the fixed alias's private key, or is null on failure. Both
     * methods init it again before use, so this starting mode never carries into a call.
     */
    override var cipher: Cipher? = initCipher(keystore)

    companion object {
        private val TAG = ClayKeystoreWrapper::class.java.simpleName
    }

    /**
     * Returns the alias once a key pair exists for it, generating the pair on first use. It
     * returns null for a null alias or on any exception. With no keystore it returns the alias
     * unchanged without checking or generating anything, and callers treat that as success.
     */
    private fun getKeyForAlias(keyAlias: String?): String? {
        try {
            if (keyAlias == null) return null
            if (keystore == null) return keyAlias
            if (keystore.containsAlias(keyAlias)) return keyAlias

            val start: Calendar = Calendar.getInstance()
            val end: Calendar = Calendar.getInstance()
            // The key is valid from now until fifty years later; for example, a key created in
            // year N expires in year N+50.
            end.add(Calendar.YEAR, 50)
            // The spec allows both encryption and decryption with PKCS1 padding in ECB mode. These
            // must match the "RSA/ECB/PKCS1Padding" transformation used by initCipher and encrypt,
            // or the keystore refuses to init the cipher with this key.
            val spec = KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
            )
                    .setCertificateSubject(X500Principal("CN=Example Vendor, O=Android Authority, C=NL"))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setKeyValidityStart(start.getTime())
                    .setKeyValidityEnd(end.getTime())
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .build()

            // Generating through the AndroidKeyStore provider stores the pair under keyAlias, so
            // containsAlias finds it on later calls. The returned pair itself is not kept.
            val generator =
                    KeyPairGenerator.getInstance(Config.getKeyAlgorithmRSA(), "AndroidKeyStore")
            generator.initialize(spec)
            generator.generateKeyPair()
            return keyAlias
        } catch (e: Exception) {
            ClaySDKLog.logError(TAG, e)
            return null
        }
    }

    /**
     * Builds the shared cipher in decrypt mode for the fixed private-key alias, and creates that
     * key pair through getKeyForAlias if needed. Each listed exception type, and any other
     * exception, is passed to FS.log_e and turns into null.
     */
    private fun initCipher(persistentKeystore: KeyStore?): Cipher? {
        return try {
            val trd_cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            val privKey = persistentKeystore?.getKey(
                    getKeyForAlias("com.elririx.sdk.privatekey"),
                    null
            ) as PrivateKey?
            trd_cipher.init(Cipher.DECRYPT_MODE, privKey)
            trd_cipher
        } catch (e1: NoSuchAlgorithmException) {
            FS.log_e(TAG, "Error when obtaining a cipher >> " + e1.localizedMessage)
            null
        } catch (e2: NoSuchPaddingException) {
            FS.log_e(TAG, "Error when obtaining a cipher >> " + e2.localizedMessage)
            null
        } catch (e2: InvalidKeyException) {
            FS.log_e(TAG, "Invalid Key Exception >> " + e2.localizedMessage)
            null
        } catch (e3: KeyStoreException) {
            FS.log_e(TAG, "KeyStoreException")
            null
        } catch (e4: UnrecoverableEntryException) {
            FS.log_e(TAG, "UnrecoverableEntryException")
            null
        } catch (e4: NullPointerException) {
            FS.log_e(TAG, "NullPointerException")
            null
        } catch (e: Exception) {
            FS.log_e(TAG, e.javaClass.simpleName)
            null
        }
    }

    /**
     * load(null, null) is required before any alias lookup; this provider takes no stream or
     * password. The four listed exceptions give null, while any other exception propagates out of
     * the constructor.
     */
    private fun initKeystore(): KeyStore? {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null, null)
            return keyStore
        } catch (e: KeyStoreException) {
            ClaySDKLog.logError("Error", e)
        } catch (e: CertificateException) {
            ClaySDKLog.logError("Error", e)
        } catch (e: NoSuchAlgorithmException) {
            ClaySDKLog.logError("Error", e)
        } catch (e: IOException) {
            ClaySDKLog.logError("Error", e)
        }
        return null
    }

    /**
     * Decodes the Base64 text, decrypts it with the alias's private key and returns the plaintext
     * read as UTF-8. If no key can be obtained for the alias, the input comes back unchanged;
     * other failures are logged and give null.
     */
    override fun decrypt(encryptedData: String?, alias: String?): String? {
        if (!Config.Keystore.isSupported()) {
            return encryptedData
        }
        try {
            getKeyForAlias(alias) ?: run {
                FS.log_e(TAG, "Could not get/create key for alias $alias")
                return encryptedData
            }

            // Re-initialising here overrides whatever mode and key the last encrypt left on the
            // shared cipher.
            val privateKey = keystore?.getKey(alias, null) as PrivateKey?
            cipher?.init(
                    Cipher.DECRYPT_MODE,
                    privateKey
            )

            val cipherInputStream = CipherInputStream(
                    ByteArrayInputStream(
                            Base64.decode(
                                    encryptedData,
                                    Base64.DEFAULT
                            )
                    ), cipher
            )
            // Reads one byte at a time until -1 marks the end of the stream, collects the bytes in
            // a list, and then copies them into a ByteArray for the String constructor.
            val bytes: MutableList<Byte> = java.util.ArrayList()
            var nextByte: Int = cipherInputStream.read()
            while (nextByte != -1) {
                bytes.add(nextByte.toByte())
                nextByte = cipherInputStream.read()
            }
            val byteArray = ByteArray(bytes.size)
            for (ix in byteArray.indices) {
                byteArray[ix] = bytes[ix]
            }
            return String(byteArray, 0, byteArray.size, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            ClaySDKLog.logError(TAG, e)
            return null
        }
    }

    /**
     * Encrypts the UTF-8 bytes with the public key of the alias's certificate and returns Base64
     * text. Base64.DEFAULT inserts line breaks, which the DEFAULT decode in decrypt accepts.
     */
    override fun encrypt(unencryptedData: String?, alias: String?): String? {
        if (!Config.Keystore.isSupported()) {
            return unencryptedData
        }

        try {
            getKeyForAlias(alias) ?: run {
                FS.log_e(
                        ClayKeystoreWrapper::class.java.simpleName,
                        "Could not get/create key for alias com.elririx.sdk.privatekey"
                )
                return unencryptedData
            }

            // Recreates the shared cipher when construction left it null, so encrypt can still
            // run.
            if (cipher == null) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            }

            // The public key comes from the certificate stored alongside the generated pair, so
            // encrypting never touches the private key.
            cipher?.init(
                    Cipher.ENCRYPT_MODE,
                    keystore?.getCertificate(alias)?.publicKey
            )

            val outStream = ByteArrayOutputStream()
            // This local name shadows the cipher property, so from here on cipher means the output
            // stream.
            val cipher =
                    CipherOutputStream(outStream, cipher)
            cipher.write(unencryptedData?.toByteArray(StandardCharsets.UTF_8))
            // close() runs the cipher's final step, which is where an RSA cipher produces all of
            // its output. outStream must therefore be read only after this call.
            cipher.close()
            return Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT)
        } catch (e: Exception) {
            ClaySDKLog.logError(TAG, e)
            return null
        }
    }
}
