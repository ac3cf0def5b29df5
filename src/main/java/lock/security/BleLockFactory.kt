/*
 * Builds a per-model handshake object for a connected lock, and builds the access-code
 * synchronizer. Aura and Halo models need only the challenger and certificate verifier. Unite
 * locks and createLockFactory both need the three optional constructor dependencies, and both
 * build the same AccessCodeSynchronizer from all seven dependencies.
 */
package lock.security

import app.accesscode.AccessCodeSynchronizer
import app.accesscode2.AccessCodeRepository
import app.device.DeviceInstanceManager
import app.handshake.LockFactory
import handshake.SyncCallback as LockSynchronizer
import app.lock.device.LockSession
import app.renlerex.AuraHandshake
import app.renlerex.HaloHandshake
import app.welviren.DeviceCertSource
import security.SecurityStore
import security.BleLockCertVerificator
import security.Challenger
import app.security.LockHandshake
import securechannel.SecureChannelProvider
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels

class BleLockFactory(
    private val securityStore: SecurityStore,
    private val deviceInstanceManager: DeviceInstanceManager,
    private val challenger: Challenger,
    private val bleLockCertVerificator: BleLockCertVerificator,
    private val welviRenGetter: DeviceCertSource? = null,
    private val dataDocumentSigner: SecureChannelProvider<*>? = null,
    private val deviceAccessCodePageSupervisor: AccessCodeRepository? = null
) : LockFactory {
    /**
     * The argument must be a LockSession. Any other type fails this cast with a ClassCastException
     * before any model is checked.
     */
    override fun createLock(device: Any): LockHandshake? {
        val lock = device as LockSession
        // Any model not listed below, including a new LockModels value, yields null rather than an
        // error.
        return when(lock.share) {
            LockModels.AURA -> AuraHandshake(challenger, bleLockCertVerificator)
            LockModels.HALO_FINGERPRINT, LockModels.HALO_KEYPAD, LockModels.HALO_TOUCHSCREEN -> HaloHandshake(challenger, bleLockCertVerificator)
            LockModels.UNITE -> {
                // Unite needs all three optional dependencies. A missing one throws only when a
                // Unite lock is created, not when the factory is constructed.
                val welviRenGetter =
                    welviRenGetter ?: throw Exception("WelviRenGetter is required")

                val dataDocumentSigner =
                    dataDocumentSigner ?: throw Exception("DataDocumentSigner is required")

                val deviceAccessCodePageSupervisor =
                    deviceAccessCodePageSupervisor
                        ?: throw Exception("DeviceAccessCodePageSupervisor is required")

                // This object is returned as a LockHandshake here and as a LockSynchronizer from
                // createLockFactory, so AccessCodeSynchronizer has to satisfy both types.
                AccessCodeSynchronizer(
                    challenger,
                    bleLockCertVerificator,
                    welviRenGetter,
                    dataDocumentSigner,
                    deviceAccessCodePageSupervisor,
                    securityStore,
                    deviceInstanceManager
                )
            }

            else -> null
        }
    }

    /**
     * Unlike createLock, this never returns null. It builds a new synchronizer on every call, or
     * throws if a dependency was left null.
     */
    override fun createLockFactory(): LockSynchronizer {
        val welviRenGetter = welviRenGetter
            ?: throw Exception("WelviRenGetter is required")

        val dataDocumentSigner = dataDocumentSigner
            ?: throw Exception("DataDocumentSigner is required")

        val deviceAccessCodePageSupervisor =
            deviceAccessCodePageSupervisor
                ?: throw Exception("DeviceAccessCodePageSupervisor is required")

        return AccessCodeSynchronizer(
            challenger,
            bleLockCertVerificator,
            welviRenGetter,
            dataDocumentSigner,
            deviceAccessCodePageSupervisor,
            securityStore,
            deviceInstanceManager
        )
    }
}
