/*
 * Runs the cleaner against a key store in memory and a repository whose one working call returns a
 * fixed server list. The lock's access code counter shows whether the code is kept: 42 before the
 * run, 0 once cleared. clearStaleAccessCode answers false when it cleared the code and true when
 * it kept it.
 */
package app.access.code

import android.app.Application
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.accesscode2.RemoteClientAccessCode
import app.accesscode2.SupervisedAccessCodePageBundle
import app.lock.keys.LockKeyManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.MapStorage

/** A lock's stored access code is cleared once the server no longer lists it for the client, and kept while the list cannot be fetched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessCodeCleanerTest {

    /** A cleaner for lock-1 whose server lists the client's access codes as [serverList]. */
    private fun cleaner(store: LockKeyManager, serverList: Result<List<RemoteClientAccessCode>>): AccessCodeCleaner {
        val repository = object : AccessCodeRepository {
            override suspend fun generateAccessCodePage(deviceId: String) = TODO()
            override suspend fun getAccessCodePage(deviceId: String) = TODO()
            override suspend fun confirmSavingResult(accessCodePageBundle: SupervisedAccessCodePageBundle, deviceId: String) = TODO()
            override suspend fun getBleAccessCodeListByClientId(clientId: String) = serverList
        }
        // The verifier grants access on every call, so the server list alone decides the outcome.
        val verifier = object : AccessVerifier {
            override suspend fun verifyAccess(deviceId: String) = Result.success(true)
        }
        // An empty anonymous subclass gives a cleaner bound to lock-1; the last argument is a
        // lambda that returns null.
        return object : AccessCodeCleaner(store, verifier, repository, "lock-1", { null }) {}
    }

    @Test
    fun codeMissingFromTheServerListIsCleared() = runBlocking {
        // A counter of 42 stands for a stored code, so a reset to 0 shows that it was cleared.
        val store = LockKeyManager("user", "client", MapStorage()).apply { setAccessCodeCounter("lock-1", 42) }
        val cleaner = cleaner(store, Result.success(emptyList()))

        // An empty list means the server no longer has the code, so it is removed.
        assertFalse(cleaner.clearStaleAccessCode())
        assertEquals(0L, store.getAccessCodeCounter("lock-1"))
    }

    @Test
    fun codeIsKeptWhenTheServerListCannotBeFetched() = runBlocking {
        val store = LockKeyManager("user", "client", MapStorage()).apply { setAccessCodeCounter("lock-1", 42) }
        // A failed fetch does not count as an empty list: the counter stays at 42.
        val cleaner = cleaner(store, Result.failure(java.io.IOException("offline")))

        assertTrue(cleaner.clearStaleAccessCode())
        assertEquals(42L, store.getAccessCodeCounter("lock-1"))
    }
}
