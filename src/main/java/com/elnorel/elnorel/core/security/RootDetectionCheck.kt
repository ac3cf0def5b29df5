package com.elnorel.elnorel.core.security

import integrity.IntegrityCheck
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This class is an implementation of [IntegrityCheck]. It checks if the device has been rooted or not.
 * When we say "rooted" we mean it's a device that has the 'su' binary available on it.
 *
 * The method [isDeviceCompromised] accomplishes this by performing the following checks in the given order:
 *       1. If one of the known su binary files exists,
 *       2. If `which su` finds the su binary.
 *  The first check that finds su stops the rest of the checks and the method returns `true`,
 *  meaning the device is compromised. A failure while checking is treated as not compromised.
 */
class RootDetectionCheck : IntegrityCheck {

    override val name: String
        get() = "Root Detection Check"

    // Check for known su binary locations
    private fun hasSuBinary(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        )
        // any stops at the first path that exists, so later paths are not checked once one is
        // found.
        return paths.any { path ->
            File(path).exists()
        }
    }

    // Check if 'which su' finds su in PATH (with timeout)
    private fun hasWhichSu(): Boolean {
        var process: Process? = null
        try {
            // which is called by absolute path, so PATH is not used to find it; if it is absent,
            // exec throws and the catch returns false.
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            // Wait at most 2 seconds
            if (!process.waitFor(2, TimeUnit.SECONDS)) {
                // A lookup that takes longer than two seconds is treated as not rooted.
                process.destroy()
                return false
            }
            val result = BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8), 8192).use { it.readText() }
            // Any output at all counts as finding su; the exit code is not read.
            return result.isNotEmpty()
        } catch (e: Exception) {
            return false
        } finally {
            // Runs on every path, so the process is destroyed even after a normal return.
            process?.destroy()
        }
    }

    // Suspend function for safe coroutine usage.
    private suspend fun isDeviceRooted(): Boolean {
        // suBinary check is fast and synchronous
        if (hasSuBinary()) return true
        // hasWhichSu contains a possibly blocking call (waitFor with timeout), run it off the main thread
        return withContext(Dispatchers.IO) {
            hasWhichSu()
        }
    }

    // Blocks until the coroutine-based check completes.
    private fun performAsyncCheck(): Boolean {
        val job = CompletableFuture<Boolean>()
        // join blocks the calling thread until this coroutine completes the future; a failure in
        // the check completes it exceptionally.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = isDeviceRooted()
                job.complete(result)
            } catch (e: Exception) {
                job.completeExceptionally(e)
            }
        }
        return job.join()
    }

        override fun isDeviceCompromised(): Boolean {
                // Any exception from the wait or the check gives false, meaning a failure reads as
                // not compromised.
                return try {
            // run the async wrapper on CompletableFuture
            CompletableFuture.supplyAsync { performAsyncCheck() }.get()
                } catch (ex: Exception) {
                        false
                }
        }
}
