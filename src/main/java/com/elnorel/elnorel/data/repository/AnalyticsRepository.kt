/*
 * Routes analytics events and screen views to Firebase Analytics and FullStory, and keeps both
 * platforms' collection state in step with the user's consent. Construction starts a collector on
 * the repository's own background scope. It combines the consent flows with a local readiness
 * flag: Firebase collection follows consent alone, while FullStory recording also waits for
 * markRecordingReady. Event calls funnel into logEventToPlatforms, which chooses targets from a
 * platform set, but screen views go to Firebase only. identifyUser and anonymizeUser set or clear
 * the user id on FullStory, error reporting and Firebase together.
 */
package com.elnorel.elnorel.data.repository

import android.content.Context
import android.os.Bundle
import analytics.events.toMap
import com.elnorel.elnorel.model.domain.analytics.AnalyticsPlatform
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.google.firebase.analytics.FirebaseAnalytics
import fullstory.FullStoryManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging3.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AnalyticsRepository(
    private val context: Context,
    private val consentRepository: ConsentRepository,
    private val errorReportingRepository: ErrorReportingRepository,
) : KoinComponent {
    companion object {
        private const val TAG = "AnalyticsRepository"
    }

    private val fullStory: FullStoryManager by inject()
    /**
     * Resolved on first access rather than at construction.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context)
    }
    /**
     * SupervisorJob keeps a failing child from cancelling the scope; nothing here cancels the
     * scope, so the collector runs for the repository's lifetime.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Stays false until markRecordingReady; it gates FullStory recording but not Firebase
     * collection.
     */
    private val recordingReadinessState = MutableStateFlow(false)

    init {
        observeRecordingReadiness()
    }

    private fun logFirebaseEvent(id: EventId, bundle: Bundle?) {
        val bundleAsString = bundle?.bundleToString().orEmpty()
        AppLogger.coreLogger.logDebug(TAG, "logEventToFirebase: ${id.firebaseValue} $bundleAsString")
        firebaseAnalytics.logEvent(id.firebaseValue, bundle)
    }

    private fun logFullStoryEvent(id: EventId, bundle: Bundle?) {
        val bundleAsString = bundle?.bundleToString().orEmpty()
        AppLogger.coreLogger.logDebug(TAG, "logEventToFullStory: ${id.firebaseValue} $bundleAsString")
        fullStory.logEvent(id.firebaseValue, bundle?.toMap())
    }

    /**
     * Writes the screen name and class into the caller's bundle, then sends it as Firebase's
     * screen_view event.
     */
    private fun logScreenEvent(id: ScreenId, className: String, bundle: Bundle) {
        bundle.apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, id.firebaseValue)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, className)
        }

        AppLogger.coreLogger.logDebug(TAG, "logScreen: ${id.firebaseValue} $className ${bundle.bundleToString()}")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * Used only for debug logging, producing text such as {event=signup}.
     */
    private fun Bundle.bundleToString(): String =
        keySet().joinToString(prefix = "{", postfix = "}") { key -> "$key=${get(key)}" }

    private fun observeRecordingReadiness() {
        // Explicit consent wins; without it, collection is allowed only when opt-in is not required.
        val collectionAllowed = combine(
            consentRepository.optInRequired,
            consentRepository.analyticsConsent,
        ) { optInRequired, analyticsConsent ->
            analyticsConsent ?: (optInRequired == false)
        }
        // combine emits only after every source has emitted once. For example, optInRequired true
        // with consent null disables both platforms, while consent true before login enables
        // Firebase but keeps FullStory off. After an error reaches catch, the flow completes and
        // later changes are not applied.
        combine(collectionAllowed, recordingReadinessState) { isAnalyticsEnabled, hasLoggedIn ->
            isAnalyticsEnabled to hasLoggedIn
        }.onEach { (isAnalyticsEnabled, hasLoggedIn) ->
            firebaseAnalytics.setAnalyticsCollectionEnabled(isAnalyticsEnabled)
            fullStory.setRecordingEnabled(isAnalyticsEnabled && hasLoggedIn)
        }.catch { throwable ->
            AppLogger.coreLogger.logErrorMessage(
                TAG,
                "Failed to apply analytics readiness: ${throwable.message}",
                throwable,
            )
        }.launchIn(scope)
    }

    fun logScreen(
        screenId: ScreenId,
        screenClass: Class<*>,
        eventName: String? = null,
    ) {
        // The event name is added under the EVENT param key only when one is given.
        val bundle = Bundle().apply {
            if (eventName != null) {
                putString(ParamId.EVENT.firebaseValue, eventName)
            }
        }

        // Only the simple class name is sent, so same-named classes in different packages report
        // the same screen class.
        logScreenEvent(screenId, screenClass.simpleName, bundle)
    }

    /**
     * Lets Java callers omit the bundle.
     */
    @JvmOverloads
    fun logEvent(eventId: EventId, bundle: Bundle? = null) {
        logEventToPlatforms(eventId = eventId, bundle = bundle)
    }

    fun logEvent2(eventId: EventId) {
        logEventToPlatforms(eventId = eventId, bundle = null)
    }

    fun logEventToPlatforms(
        eventId: EventId,
        bundle: Bundle? = null,
        platforms: Set<AnalyticsPlatform> = AnalyticsPlatform.Default,
    ) {
        // The two checks are independent: a set holding both platforms logs the event once to
        // each, and an empty set logs nothing.
        if (AnalyticsPlatform.Firebase in platforms) {
            logFirebaseEvent(eventId, bundle)
        }
        if (AnalyticsPlatform.FullStory in platforms) {
            logFullStoryEvent(eventId, bundle)
        }
    }

    fun identifyUser(userId: String, firstname: String?, lastname: String?) {
        // Present names are joined with a space, so ("Ann", null) gives "Ann"; with neither name
        // present the display name is null.
        fullStory.identifyUser(userId, displayName = listOfNotNull(firstname, lastname).joinToString(" ").ifEmpty { null })
        errorReportingRepository.setUserId(userId)
        firebaseAnalytics.setUserId(userId)
    }

    fun anonymizeUser() {
        fullStory.anonymizeUser()
        // This event goes to FullStory only, whatever the default platform set.
        logFullStoryEvent(EventId.FULLSTORY_USER_ANONYMIZED, null)
        errorReportingRepository.clearUserId()
        firebaseAnalytics.setUserId(null)
    }

    fun markRecordingReady() {
        // A StateFlow ignores equal values, so repeat calls have no effect, and nothing here sets
        // the flag back to false.
        recordingReadinessState.value = true
    }
}
