/*
 * Wraps the FullStory SDK's static FS calls behind the SessionRecorder interface and receives the
 * SDK's status callbacks. A private initialized flag gates every recording call. initialize must
 * run before identifyUser, anonymizeUser or logEvent do anything, and shutdown clears the flag so
 * initialize can run again. Calls made in the wrong state only log a warning and return. The
 * status callbacks only write log lines.
 */
package fullstory

import com.fullstory.FS
import com.fullstory.FSReason
import com.fullstory.FSSessionData
import com.fullstory.FSStatusListener
import logging3.AppLogger

/**
 * Implementation of SessionRecorder using Full Story SDK
 *
 * This implementation wraps the Full Story SDK and implements the SessionRecorder interface.
 */
class FullStoryServiceImpl : SessionRecorder, FSStatusListener {

    /**
     * Set only after FS.restart and listener registration return normally, and cleared only after
     * FS.shutdown returns.
     */
    private var initialized = false

    init {
        AppLogger.getCoreLogger().logInfo(TAG, "$PREFIX Service implementation created")
    }

    override fun shutdown() {
        if (!initialized) {
            AppLogger.getCoreLogger().logWarningMessage(TAG, "$PREFIX Not initialized, cannot shutdown")
            return
        }

        AppLogger.getCoreLogger().logInfo(TAG, "$PREFIX Shutting down")

        FS.shutdown()

        initialized = false
    }

    override fun initialize() {

        if (initialized) {
            AppLogger.getCoreLogger().logWarningMessage(TAG, "$PREFIX Already initialized, skipping")
            return
        }

        AppLogger.getCoreLogger().logInfo(TAG, "$PREFIX Initializing...")

        // Paired with FS.shutdown in shutdown, so one instance can cycle through shutdown and
        // initialize more than once.
        FS.restart()

        // Registers this object so the four status callbacks below receive SDK notifications. The
        // registration runs again on each initialize that follows a shutdown.
        FS.registerStatusListener(this)
        initialized = true

        AppLogger.getCoreLogger().logInfo(TAG, "$PREFIX Successfully initialized")
    }

    override fun identifyUser(userId: String, properties: Map<String, Any>?) {
        if (!initialized) {
            AppLogger.getCoreLogger().logWarningMessage(TAG, "$PREFIX Not initialized, cannot identify user")
            return
        }

        AppLogger.getCoreLogger().logInfo(TAG, "$PREFIX Identifying user")

        FS.identify(userId, properties)

        // A null properties map is reported as zero properties in this debug line.
        AppLogger.getCoreLogger().logDebug(TAG, "$PREFIX User identified with ${properties?.size ?: 0} properties")
    }

    override fun anonymizeUser() {
        if (!initialized) {
            AppLogger.getCoreLogger().logWarningMessage(TAG, "$PREFIX Not initialized, cannot anonymize")
            return
        }

        AppLogger.getCoreLogger().logInfo(TAG, "$PREFIX Anonymizing user")

        FS.anonymize()
    }

    override fun logEvent(name: String, properties: Map<String, Any>?) {
        if (!initialized) {
            AppLogger.getCoreLogger().logWarningMessage(TAG, "$PREFIX Not initialized, cannot log event")
            return
        }

        AppLogger.getCoreLogger().logDebug(TAG, "$PREFIX Logging event: $name")

        // A null map is replaced by an empty mutable map, so FS.event always receives a non-null
        // map.
        FS.event(name, properties ?: mutableMapOf())
    }

    override fun onFSError(reason: FSReason?) {
        AppLogger.getCoreLogger().logErrorMessage(TAG, "FullStory terminated with error: $reason")
    }

    override fun onFSDisabled(reason: FSReason?) {
        AppLogger.getCoreLogger().logInfo(TAG, "onFSDisabled")
    }

    override fun onSessionDisabled(reason: FSReason?) {
        AppLogger.getCoreLogger().logInfo(TAG, "onSessionDisabled")
    }

    override fun onSession(data: FSSessionData?) {
        AppLogger.getCoreLogger().logInfo(TAG, "onSession")
    }


    private companion object {
        private const val TAG = "FullStory"
        private const val PREFIX = "[FullStory]"
    }
}
