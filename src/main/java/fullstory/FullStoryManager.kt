package fullstory

import app.camera.EnvironmentProvider
import com.elnorel.elnorel.constant.RemoteConfigParams
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.UUID
import logging3.AppLogger

/**
 * FullStoryManager - Session Recording Service Manager
 *
 * This manager controls session recording functionality based on:
 * - RemoteConfig enabled flag (feature enablement)
 * - Production environment check (FullStory only initializes in production)
 * - Per-session sampling against the RemoteConfig sampling percentage
 *
 * Features:
 * - RemoteConfig control: Enable/disable recording via Firebase Remote Config
 * - Sampling: Session decisions with per-session randomization (0-100%)
 * - Session tagging: Identified users are tagged with session and sampling info
 * - Production-only: FullStory only initializes in production environment
 */
class FullStoryManager(
    private val recordingService: SessionRecorder,
    private val remoteConfig: FirebaseRemoteConfig,
    private val environmentProvider: EnvironmentProvider
) {
    // State - only the setRecordingEnabled() method is synchronized
    private var initialized = false
    /**
     * Fixed for the life of this manager. A new instance gets a new id and a new sampling
     * decision.
     */
    private val sessionId: String = UUID.randomUUID().toString()

    // Session sampling decision (makes recording on or off)
    // Lazy delegate ensures decision is made only once
    private val samplingDecision: Boolean by lazy {
        // Runs on the first isSampled() call and reads Remote Config at that moment. Later config
        // changes never change this session's outcome.
        makeSamplingDecision(sessionId)
    }

    /**
     * Reads the current sampling percentage from Firebase Remote Config
     * @return Percentage value (0-100) used for the sampling decision
     */
    private fun readSamplingPercentage(): Int {
        // The value is not clamped. A value of 0 or less never samples, and 100 or more always
        // samples.
        return remoteConfig.getLong(RemoteConfigParams.FULLSTORY_SAMPLING_PERCENTAGE_KEY.paramName).toInt()
    }

    private fun isSampled(): Boolean = samplingDecision

    /**
     * Makes a sampling decision for the current session
     * Uses random number generation to determine if session should be sampled
     *
     * @param sessionId Unique session identifier (used for logging)
     * @return true if session should be sampled, false otherwise
     */
    private fun makeSamplingDecision(sessionId: String): Boolean {
        val samplingPercentage = readSamplingPercentage()
        // Inclusive range of 100 values, so each value is 1% of sessions.
        val randomValue = (0..99).random()
        // With 25, the values 0..24 sample, which is 25 of 100. Strict less-than makes 0 sample
        // nothing.
        val shouldSample = randomValue < samplingPercentage

        AppLogger.getCoreLogger().logInfo(
            TAG,
            "Sampling decision for session $sessionId: $shouldSample (random: $randomValue, threshold: $samplingPercentage%)"
        )
        return shouldSample
    }


    /**
     * Logs the sampling decision
     *
     * @param sampled Whether this session was sampled for Full Story
     */
    private fun logSamplingDecision(sampled: Boolean) {
        // This only logs; nothing here sends the decision anywhere else.
        AppLogger.getCoreLogger().logInfo(TAG, "Logged sampling decision to analytics: sampled=$sampled")
    }

    /**
     * Initializes FullStory SDK for this session
     * Only initializes for sampled sessions
     * FullStory only initializes in production environment
     */
    private fun initializeFullStory() {
        // FullStory only initializes in production environment
        if (environmentProvider.getEnvironment() != AccountType.PROD) {
            AppLogger.getCoreLogger().logInfo(TAG, "Skipping FullStory initialization in non-production environment")
            return
        }

        // Checked after the environment, so non-production never reaches the flag or sampling
        // reads.
        if (initialized) {
            AppLogger.getCoreLogger().logWarningMessage(TAG, "Already initialized")
            return
        }

        // Check if FullStory is enabled via RemoteConfig
        val enabled = remoteConfig.getBoolean(RemoteConfigParams.FULLSTORY_ENABLED_KEY.paramName)
        // Sampling is only evaluated after this passes, so a disabled flag never triggers or fixes
        // the decision.
        if (!enabled) {
            AppLogger.getCoreLogger().logInfo(TAG, "FullStory disabled via RemoteConfig")
            return
        }

        // Only initialize FullStory SDK if this session was sampled
        if (!isSampled()) {
            AppLogger.getCoreLogger().logInfo(
                TAG,
                "Session not sampled, skipping initialization"
            )
            logSamplingDecision(false)
            return
        }

        AppLogger.getCoreLogger().logInfo(TAG, "Initializing FullStory for sampled session")

        // The flag is set only after this returns; if it throws, initialized stays false and a
        // later enable retries.
        recordingService.initialize()

        // Mark as initialized
        initialized = true
        logSamplingDecision(true)

        AppLogger.getCoreLogger().logInfo(TAG, "FullStory initialized successfully")
    }

    /**
     * Clears the flag so a later setRecordingEnabled(true) initializes again, reusing the same
     * sampling decision.
     */
    private fun stopRecording() {
        if (!initialized) {
            AppLogger.getCoreLogger().logDebug(TAG, "Not initialized, skipping stop")
            return
        }

        AppLogger.getCoreLogger().logInfo(TAG, "Stopping session recording")

        // Stop Full Story session recording and shutdown SDK
        recordingService.shutdown()

        initialized = false
    }

    /**
     * Anonymizes the current user in Full Story
     * Does nothing if not initialized
     */
    fun anonymizeUser() {
        if (!initialized) {
            AppLogger.getCoreLogger().logDebug(TAG, "Not initialized, skipping anonymize")
            return
        }

        AppLogger.getCoreLogger().logInfo(TAG, "Anonymizing user")
        recordingService.anonymizeUser()
    }

    /**
     * Identifies a user in Full Story
     * Only attempts to identify if initialized
     *
     * @param userId Unique user identifier
     * @param email Optional user email
     * @param displayName Optional user display name
     * @param properties Optional additional user properties
     */
    fun identifyUser(
        userId: String,
        email: String? = null,
        displayName: String? = null,
        properties: Map<String, Any>? = null
    ) {
        if (!initialized) {
            AppLogger.getCoreLogger().logDebug(TAG, "Not initialized, skipping identify")
            return
        }

        // Merge order: email and displayName, then session keys, then caller properties last,
        // which override any key of the same name.
        val userProps = mutableMapOf<String, Any>()

        // Add basic user info
        email?.let { userProps["email"] = it }
        displayName?.let { userProps["displayName"] = it }

        // Add session tracking properties
        userProps.putAll(
            mapOf(
                "session_id" to sessionId,
                "sampling_percentage" to readSamplingPercentage(),  // Represents desired sampling percentage (0-100)
                "app_version" to "1.62.0",
                "build_number" to 1914136292
            )
        )

        // Add custom properties
        properties?.let { userProps.putAll(it) }

        AppLogger.getCoreLogger().logInfo(TAG, "Identifying user: $userId")

        recordingService.identifyUser(
            userId = userId,
            properties = userProps.ifEmpty { null }
        )
    }

    /**
     * Events are dropped when not initialized: outside production, when disabled by config, or
     * when the session is unsampled.
     */
    fun logEvent(eventId: String, map: Map<String, Any>?) {
        if (!initialized) {
            AppLogger.getCoreLogger()
                .logDebug(TAG, "Not initialized, skipping event: $eventId")
            return
        }

        AppLogger.getCoreLogger().logDebug(TAG, "Logging event: $eventId")

        recordingService.logEvent(eventId, map)
    }

    /**
     * Enables or disables session recording dynamically
     * Can be called at runtime to stop recording if feature is disabled, or start if sampled
     * The sampling decision is made once and persists for the entire session
     *
     * This method is synchronized and can be called from any thread.
     *
     * @param enabled Whether to enable recording (true) or disable it (false)
     */
    @Synchronized
    fun setRecordingEnabled(enabled: Boolean) {
        // Locked on this instance. Repeated true calls are no-ops once initialized, and false is a
        // no-op when not initialized.
        if (enabled) {
            initializeFullStory()
        } else {
            stopRecording()
        }
    }

    companion object {
        private const val TAG = "FullStoryManager"
    }
}
