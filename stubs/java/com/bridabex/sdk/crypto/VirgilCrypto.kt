// Stand-in for Virgil Security's crypto SDK (not served by the registry), with the calls that the
// claysdk makes, on the JDK's EC provider: P-256 key pairs, their export (PKCS#8 for private keys,
// X.509 for public ones) and import, ECDSA (SHA-256) signature checks, and decryption of data
// sealed to a key pair: an ephemeral public key (2-byte length, X.509), a 12-byte IV, then
// AES-256-GCM under SHA-256 of the ECDH secret.
package com.bridabex.sdk.crypto

import com.bridabex.sdk.crypto.exceptions.CryptoException
import com.bridabex.sdk.crypto.exceptions.VerificationException
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECFieldFp
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The fingerprint flag is ignored here because these keys carry no identifier. Virgil's crypto
 * uses the flag to pick SHA-256 over a truncated SHA-512 when it computes key identifiers.
 */
class VirgilCrypto(private val keyPairType: KeyPairType, @Suppress("unused") private val useSha256Fingerprints: Boolean) {

    private val keyFactory: KeyFactory get() = KeyFactory.getInstance("EC")

    fun generateKeyPair(): VirgilKeyPair = try {
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec(keyPairType.curveName))
        val pair = generator.generateKeyPair()
        VirgilKeyPair(VirgilPublicKey(pair.public as ECPublicKey), VirgilPrivateKey(pair.private as ECPrivateKey))
    } catch (e: Exception) {
        throw CryptoException("Key generation failed", e)
    }

    fun exportPrivateKey(privateKey: VirgilPrivateKey): ByteArray = privateKey.key.encoded

    fun exportPublicKey(publicKey: VirgilPublicKey): ByteArray = publicKey.key.encoded

    fun importPublicKey(data: ByteArray): VirgilPublicKey = try {
        VirgilPublicKey(keyFactory.generatePublic(X509EncodedKeySpec(data)) as ECPublicKey)
    } catch (e: Exception) {
        throw CryptoException("Invalid public key", e)
    }

    /** The private key with its public key, which is the curve's generator times the private scalar. */
    fun importPrivateKey(data: ByteArray): VirgilKeyPair = try {
        val key = keyFactory.generatePrivate(PKCS8EncodedKeySpec(data)) as ECPrivateKey
        val point = multiply(key.params, key.params.generator, key.s)
        val public = keyFactory.generatePublic(ECPublicKeySpec(point, key.params)) as ECPublicKey
        VirgilKeyPair(VirgilPublicKey(public), VirgilPrivateKey(key))
    } catch (e: Exception) {
        throw CryptoException("Invalid private key", e)
    }

    fun verifySignature(signature: ByteArray, data: ByteArray, publicKey: VirgilPublicKey): Boolean = try {
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(publicKey.key)
            update(data)
            verify(signature)
        }
    } catch (e: java.security.SignatureException) {
        throw VerificationException("Malformed signature", e)
    }

    /**
     * Only the length, key, IV and GCM layout is read here. Virgil's own decrypt reads its
     * recipient envelope instead, so data sealed by Virgil's crypto fails here with a
     * CryptoException.
     */
    fun decrypt(data: ByteArray, privateKey: VirgilPrivateKey): ByteArray = try {
        val keyLength = ((data[0].toInt() and 0xFF) shl 8) or (data[1].toInt() and 0xFF)
        val ephemeral = keyFactory.generatePublic(X509EncodedKeySpec(data.copyOfRange(2, 2 + keyLength)))
        val agreement = KeyAgreement.getInstance("ECDH").apply {
            init(privateKey.key)
            doPhase(ephemeral, true)
        }
        val secret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret())
        val ivStart = 2 + keyLength
        Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(secret, "AES"), GCMParameterSpec(128, data, ivStart, 12))
            doFinal(data, ivStart + 12, data.size - ivStart - 12)
        }
    } catch (e: Exception) {
        throw CryptoException("Decryption failed", e)
    }

    private fun multiply(params: ECParameterSpec, point: ECPoint, scalar: BigInteger): ECPoint {
        var result = ECPoint.POINT_INFINITY
        var addend = point
        for (i in 0 until scalar.bitLength()) {
            if (scalar.testBit(i)) result = add(params, result, addend)
            addend = add(params, addend, addend)
        }
        return result
    }

    private fun add(params: ECParameterSpec, a: ECPoint, b: ECPoint): ECPoint {
        if (a == ECPoint.POINT_INFINITY) return b
        if (b == ECPoint.POINT_INFINITY) return a
        val p = (params.curve.field as ECFieldFp).p
        val slope = if (a.affineX == b.affineX) {
            if ((a.affineY + b.affineY).mod(p).signum() == 0) return ECPoint.POINT_INFINITY
            (a.affineX.pow(2) * BigInteger.valueOf(3) + params.curve.a) * (a.affineY * BigInteger.valueOf(2)).modInverse(p)
        } else {
            (b.affineY - a.affineY) * (b.affineX - a.affineX).modInverse(p)
        }.mod(p)
        val x = (slope.pow(2) - a.affineX - b.affineX).mod(p)
        return ECPoint(x, (slope * (a.affineX - x) - a.affineY).mod(p))
    }
}
