/*
 * Wraps the JCA Cipher for AES with a mode and padding chosen by the caller. encrypt and decrypt
 * each build a transformation string, set up a new Cipher with the raw key bytes and the IV, and
 * run doFinal over the whole input. Any GeneralSecurityException is logged and rethrown as
 * IllegalStateException, so callers only see an unchecked failure.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.security.GeneralSecurityException
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

abstract class Aes128Cipher {
    enum class Algorithm {
        AES
    }

    enum class Padding {
        NoPadding
    }

    enum class CipherMode {
        CBC
    }

    companion object {
        /**
         * Sixteen bytes, all 0xFF, which is the length of one AES block.
         */
        val zeroBlock = byteArrayOf(
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte()
        )

        /**
         * Fetched through LoggerFactory on every access rather than stored.
         */
        private val logger: ILogger
            get() = LoggerFactory.getLogger(Aes128Cipher::class.java)

        /**
         * With CBC and NoPadding, the input length must be a multiple of 16 and iv must be 16
         * bytes. Otherwise Cipher throws a GeneralSecurityException, which ends up as
         * IllegalStateException. The AES key size follows from the length of key, so a 16-byte key
         * gives AES-128.
         */
        fun decrypt(
            input: ByteArray,
            key: ByteArray?,
            iv: ByteArray,
            cipherMode: CipherMode,
            padding: Padding,
        ): ByteArray {
            try {
                val secretKey: Key = SecretKeySpec(key, Algorithm.AES.toString())
                // Builds the string the provider expects from the enum names, for example
                // AES/CBC/NoPadding.
                val transformation = java.lang.String.format(
                    "%1\$s/%2\$s/%3\$s",
                    Algorithm.AES,
                    cipherMode.toString(),
                    padding
                )
                val cipher = Cipher.getInstance(transformation)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
                return cipher.doFinal(input)
            } catch (e: GeneralSecurityException) {
                logger.error("Error decrypting AES 128", e)
                throw IllegalStateException(e)
            }
        }

        /**
         * Works like decrypt but in ENCRYPT_MODE. padding defaults to NoPadding, so callers must
         * pass input that is already a multiple of 16 bytes.
         */
        fun encrypt(
            input: ByteArray,
            key: ByteArray?,
            iv: ByteArray,
            cipherMode: CipherMode,
            padding: Padding = Padding.NoPadding,
        ): ByteArray {
            try {
                val secretKey: Key = SecretKeySpec(key, Algorithm.AES.toString())
                val transformation =
                    java.lang.String.format(
                        "%1\$s/%2\$s/%3\$s",
                        Algorithm.AES,
                        cipherMode.toString(),
                        padding
                    )
                val cipher = Cipher.getInstance(transformation)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
                return cipher.doFinal(input)
            } catch (e: GeneralSecurityException) {
                logger.error("Error encrypting AES 128", e)
                throw IllegalStateException(e)
            }
        }
    }
}
