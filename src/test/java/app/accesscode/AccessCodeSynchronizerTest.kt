/*
 * Builds the synchronizer from the recording cloud fake, a key store in memory and objects made by
 * unused for the other collaborators. The test therefore only passes if clearing a dropped code
 * needs none of them. The fake answers every list request with nothing and throws on every page
 * call, so the sync must reach its result from the list alone.
 */
package app.accesscode

import android.app.Application
import app.accesscode2.AccessCodeRepository
import app.accesscode2.RemoteClientAccessCode
import app.device.DeviceInstanceManager
import app.handshake.SyncState
import app.lock.keys.LockKeyManager
import com.assaabloy.smartdevicekit.shared.services.pairing.DeviceAccessCodeSyncResult
import groups.DeviceGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.MapStorage
import testing.unused

/**
 * The access code sync: a Unite lock whose stored access code the cloud no longer lists for this
 * client loses it, and the sync reports it removed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessCodeSynchronizerTest {

    /** The cloud lists no access code for this client. */
    private val cloud = object : AccessCodeRepository {
        // Gathers the client id of each list request, so the test can check which client was asked
        // and how many times.
        val clients = mutableListOf<String>()
        // The page calls throw, so a sync that tried to fetch, make or confirm a page would fail
        // the test.
        override suspend fun generateAccessCodePage(deviceId: String) = throw UnsupportedOperationException()
        override suspend fun getAccessCodePage(deviceId: String) = throw UnsupportedOperationException()
        override suspend fun confirmSavingResult(accessCodePageBundle: app.accesscode2.SupervisedAccessCodePageBundle, deviceId: String) =
            throw UnsupportedOperationException()
        override suspend fun getBleAccessCodeListByClientId(clientId: String): Result<List<RemoteClientAccessCode>> {
            clients += clientId
            return Result.success(emptyList())
        }
    }

    @Test
    fun aStoredAccessCodeThatTheCloudNoLongerListsIsCleared() = runBlocking {
        val keys = LockKeyManager("user", "client", MapStorage()).apply {
            // A counter of 7 stands for a stored code on lock-1, and the UNITE group marks the
            // lock as a Unite lock.
            setAccessCodeCounter("lock-1", 7L)
            addDeviceToGroup("lock-1", DeviceGroup.UNITE)
        }
        // The first argument is cast to security.Challenger from an object made for
        // DeviceMutualAuthenticator.
        val synchronizer = AccessCodeSynchronizer(
            unused(authentication.DeviceMutualAuthenticator::class.java) as security.Challenger,
            unused(mutualauth.DeviceCertVerificator::class.java),
            unused(app.welviren.DeviceCertSource::class.java),
            unused(securechannel.SecureChannelProvider::class.java),
            cloud,
            keys,
            unused(DeviceInstanceManager::class.java),
        )

        // getOrThrow turns a failed sync into an exception, so the test fails with its cause.
        val result = synchronizer.syncAccessCodes().getOrThrow()

        // The removal is reported as a partial sync that names lock-1 with REMOVED_ACCESS_CODE.
        assertEquals(SyncState.PartiallySync(listOf("lock-1" to DeviceAccessCodeSyncResult.REMOVED_ACCESS_CODE)), result)
        // The cloud is asked once, with the client id given to LockKeyManager rather than the user
        // id.
        assertEquals(listOf("client"), cloud.clients)
        // The counter is back at 0, so the stored code is gone.
        assertEquals(0L, keys.getAccessCodeCounter("lock-1"))
    }
}
