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
    override suspend fun readCert(): Result<String> =
        (channel() as? AuthenticationOperation)?.fetchCertificate()?.map { (it as CertificateProvider).getCertificate() }
            ?: noChannel("readCert")

    override suspend fun fetchCertificate(): Result<Any> =
        (channel() as? LockSession)?.getCertificate()?.orUnit() ?: noChannel("fetchCertificate")
}
