/*
 * Runs a list of integrity checks in order and logs each one. For each check that reports a
 * problem, it logs an error and sends an analytics event. The companion entry point wires in only
 * the Frida check and takes the analytics repository from Koin.
 */
package integrity

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import logging3.AppLogger
import org.koin.java.KoinJavaComponent

class IntegrityChecker(
    private val checks: List<IntegrityCheck>,
    private val analyticsRepository: AnalyticsRepository,
) {

    /**
     * Every check runs even after an earlier one fails, so one call can send several events.
     */
    fun runChecks() {
        checks.forEach { check ->
            AppLogger.getInstance().info("IntegrityChecker", "Checking: ${check.name}")
            if (check.isCompromised()) {
                AppLogger.getInstance().warning("IntegrityChecker", "${check.name} detected an issue.")
                reportIssue(check)
            }
        }
    }

    private fun reportIssue(check: IntegrityCheck) {
        AppLogger.getInstance().error("IntegrityChecker", "Integrity issue detected: ${check.name} Positive")
        // The event is chosen by the check's class: a FridaCheck sends FRIDA_DETECTED, and any
        // other check sends DEVICE_ROOTED.
        when (check) {
            is FridaCheck ->
                analyticsRepository.logEvent(EventId.FRIDA_DETECTED)

            else -> {
                analyticsRepository.logEvent(EventId.DEVICE_ROOTED)
            }
        }
    }

    companion object {
        /** Runs the app's device checks (Frida), reporting through the app's analytics. */
        fun verify() {
            // Koin must already hold an AnalyticsRepository definition, or the lookup fails before
            // any check runs.
            IntegrityChecker(listOf<IntegrityCheck>(FridaCheck()), KoinJavaComponent.get(AnalyticsRepository::class.java)).runChecks()
        }
    }
}
