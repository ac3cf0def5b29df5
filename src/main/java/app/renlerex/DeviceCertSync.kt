/*
 * Checks the lock's device certificate with the cloud. It reads the cert through
 * lockClient.lookupCert, then passes it with lockClient.id to verifyDeviceCert. Verification runs
 * only if the read succeeded. A read failure becomes the final Result instead. The producer
 * channel gets Started, CertRead, then Success or the failure, and is closed at the end.
 */
package app.renlerex

import mutualauth.DeviceCertVerificator as CloudCertFactory
import cloud.DeviceCertEvent
import u3.GeneralError
import kotlinx.coroutines.channels.ProducerScope
import lock.LockClient
import logging.Logger2

class DeviceCertSync(private val lockClient: LockClient, private val cloudFactory: CloudCertFactory) {

    suspend fun run(scope: ProducerScope<Result<DeviceCertEvent>>) {
        scope.channel.send(Result.success(DeviceCertEvent.Started))

        Logger2.forest.info("Start reading cert from lock")
        val readCertResult = lockClient.lookupCert()
        readCertResult.onFailure {
            Logger2.forest.error("Reading cert failed, error: $it")
        }

        val resultFlow: Result<Unit> = if (readCertResult.isSuccess) {
            val cert = readCertResult.getOrThrow()
            scope.channel.send(Result.success(DeviceCertEvent.CertRead))
            Logger2.forest.info("AddLock sending cert to cloud")
            cloudFactory.verifyDeviceCert(cert, lockClient.id)
                .onFailure { e ->
                    Logger2.forest.error("Verifying cert failed, error: $e")
                }
        } else {
            // A failed result always needs an error to pass on
            Result.failure(readCertResult.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }

        if (resultFlow.isSuccess) {
            scope.channel.send(Result.success(DeviceCertEvent.Success))
        }
        // Unlike the two challenge syncs, the error is sent as it is, without going through
        // ErrorMapper.
        resultFlow.onFailure {
            scope.channel.send(Result.failure(it))
        }

        scope.channel.close()
        scope.close()
    }
}
