/*
 * Reads the lock's certificate through the channel that the supplier returns at each call, and
 * picks the operation by the channel's runtime type.
 */
package app.cache

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import auth.CertController
import provider.CertificateProvider
import operation.AuthenticationOperation

/** The lock's device certificate, read over the lock's channel. */
class CacheSyncer(private val channel: () -> BleChannel?) : CertController, storage.CacheSyncer {
    /**
     * Each branch's success value is cast to CertificateProvider, which yields the certificate
     * string; a failure passes through map unchanged.
     */
    override suspend fun readCert(): Result<String> =
        when (val lock = channel()) {
            is AuthenticationOperation -> lock.fetchCertificate()
            is ble.operation.CertificateOperation -> lock.requestCertificate()
            else -> noChannel("readCert")
        }.map { (it as CertificateProvider).getCertificate() }

    /**
     * Only a LockSession channel answers; its result goes through orUnit, and null falls back to
     * noChannel.
     */
    override suspend fun fetchCertificate(): Result<Any> =
        (channel() as? LockSession)?.getCertificate()?.orUnit() ?: noChannel("fetchCertificate")
}
