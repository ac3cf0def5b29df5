package com.elnorel.elnorel.data.security

import checks.RootCheck
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reports rooted if a known su file exists, or if 'which su' prints anything.
 */
class RootDetectionCheck : RootCheck {

    override val title: String = "Root Detection Check"

    // Check for the presence of common root binaries
    private fun hasSuBinaryFile(): Boolean {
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

        // Stops at the first path that exists. Paths that cannot be read count as absent.
        return paths.any { File(it).exists() }
    }

    // Check if 'su' can be located with the 'which' command
    private fun hasSuInPath(): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            // The two-second limit stops a hung 'which' from stalling the check. An unfinished
            // process counts as not found.
            val finished = process.waitFor(2, TimeUnit.SECONDS)
            if (!finished) {
                false
            } else {
                // Any output means su was located. Empty output means it was not.
                process.inputStream.bufferedReader().use { it.readText().isNotEmpty() }
            }
        } catch (_: Exception) {
            false
        } finally {
            // Runs on every path, including timeout and exceptions, so no child process is left
            // running.
            process?.destroy()
        }
    }

    // Suspend function to check if the device is rooted
    private suspend fun isDeviceRooted(): Boolean {
        // Return true if a 'su' binary is found in common paths
        if (hasSuBinaryFile()) return true

        // Switch to a background thread for the 'which su' check
        return withContext(Dispatchers.IO) {
            hasSuInPath()
        }
    }

    // Performs an asynchronous root check and returns the result
    private fun performAsyncCheck(): Boolean {
        val future = CompletableFuture<Boolean>()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = isDeviceRooted()
                future.complete(result)
            } catch (e: Exception) {
                // Forwarding the exception makes join throw, which isRooted turns into false.
                future.completeExceptionally(e)
            }
        }
        return future.join() // Wait for the asynchronous result
    }

    // Makes the synchronous check and blocks until the async result is ready
    override fun isRooted(): Boolean {
        return try {
            // The caller's thread still blocks on get() until both checks finish.
            CompletableFuture.supplyAsync {
                performAsyncCheck() // Run the async check and wait for it to finish
            }.get() // .get() blocks the current thread until the result is available
        } catch (_: Exception) {
            // Any failure or interruption counts as not rooted, so callers never see an exception.
            false // Return false if an exception occurs
        }
    }
}
