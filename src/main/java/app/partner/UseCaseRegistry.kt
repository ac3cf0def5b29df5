/*
 * Builds the set of use-case objects the partner layer exposes, each typed by an import alias over
 * an app.flow.ops type; for example, EnableLatchUseCase is LockIdOperation. One
 * CloudRepositoryImpl is made from the client's cloudService and handed to every use case that
 * needs cloud access, while the rest take only the UniteSmartDeviceKit. All objects are created
 * eagerly when the registry is constructed.
 */
package app.partner

import app.flow.ops.FlowOperation as CheckLockInRangeUseCase
import app.flow.ops.CheckLockPairingOperation as CheckLockPairingStatusUseCase
import app.flow.ops.LockIdOperation as EnableLatchUseCase
import app.flow.ops.EncodeBlockListRfidOperation as EncodeBlockListRFIDUseCase
import app.flow.ops.EncodeRfidForEuOperation as EncodeRFIDForEUUseCase
import app.flow.ops.EncodeRfidForPmOperation as EncodeRFIDForPMUseCase
import app.flow.ops.LatchEnableOperation as FirstTimeSyncAndEnableLatchUseCase
import app.flow.ops.PairLockOperation as FirstTimeSyncUseCase
import app.flow.ops.FlowSource as SyncAccessCodeForAllLocksUseCase
import cloud.CloudApiClient
import com.assaabloy.partner_sdk.internal.implementation.CheckLockInRangeUseCaseImpl
import com.assaabloy.partner_sdk.internal.implementation.CheckLockPairingStatusUseCaseImpl
import com.assaabloy.partner_sdk.internal.implementation.EnableLatchUseCaseImpl
import com.assaabloy.partner_sdk.internal.implementation.EncodeBlockListRFIDImpl
import com.assaabloy.partner_sdk.internal.implementation.EncodeRFIDForEUImpl
import com.assaabloy.partner_sdk.internal.implementation.EncodeRFIDForPMImpl
import com.assaabloy.partner_sdk.internal.implementation.FirstTimeSyncAndEnableLatchUseCaseImpl
import com.assaabloy.partner_sdk.internal.implementation.FirstTimeSyncImpl
import com.assaabloy.partner_sdk.internal.implementation.SyncAccessCodeForAllLocksImpl
import com.assaabloy.partner_sdk.internal.network.implementation.CloudRepositoryImpl
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit

/**
 * The constructor is internal, so only code in this module can build a registry. Its
 * networkConfiguration parameter is a CloudApiClient, and only its cloudService is read, once,
 * during construction.
 */
class UseCaseRegistry internal constructor(
    smartDeviceKit: UniteSmartDeviceKit,
    networkConfiguration: CloudApiClient
) {

    // define repositories
    private val cloudRepository: CloudRepository = CloudRepositoryImpl(
        cloudService = networkConfiguration.cloudService
    )

    // define use cases
    val checkLockInRange: CheckLockInRangeUseCase = CheckLockInRangeUseCaseImpl(smartDeviceKit)
    /**
     * Like checkLockInRange, this gets only the kit and no cloud repository.
     */
    val checkLockPairingStatus: CheckLockPairingStatusUseCase =
        CheckLockPairingStatusUseCaseImpl(smartDeviceKit)
    /**
     * From here through firstTimeSyncAndEnableLatch, six use cases share the single
     * cloudRepository instance. It must stay declared above them, because Kotlin initializes
     * properties in text order.
     */
    val enableLatch: EnableLatchUseCase = EnableLatchUseCaseImpl(
        uniteSmartDeviceKit = smartDeviceKit,
        cloudRepository = cloudRepository,
    )
    val encodeBlockListRfid: EncodeBlockListRFIDUseCase = EncodeBlockListRFIDImpl(
        uniteSmartDeviceKit = smartDeviceKit,
        cloudRepository = cloudRepository,
    )
    val encodeRfidForEu: EncodeRFIDForEUUseCase = EncodeRFIDForEUImpl(
        uniteSmartDeviceKit = smartDeviceKit,
        cloudRepository = cloudRepository,
    )
    val encodeRfidForPm: EncodeRFIDForPMUseCase = EncodeRFIDForPMImpl(
        uniteSmartDeviceKit = smartDeviceKit,
        cloudRepository = cloudRepository,
    )
    val firstTimeSync: FirstTimeSyncUseCase = FirstTimeSyncImpl(
        uniteSmartDeviceKit = smartDeviceKit,
        cloudRepository = cloudRepository,
    )
    val firstTimeSyncAndEnableLatch: FirstTimeSyncAndEnableLatchUseCase =
        FirstTimeSyncAndEnableLatchUseCaseImpl(
            uniteSmartDeviceKit = smartDeviceKit,
            cloudRepository = cloudRepository,
        )
    /**
     * This is built from the kit alone, and its alias maps to FlowSource rather than to an
     * Operation type.
     */
    val syncAccessCodeForAllLocks: SyncAccessCodeForAllLocksUseCase =
        SyncAccessCodeForAllLocksImpl(
            uniteSmartDeviceKit = smartDeviceKit,
        )
}
