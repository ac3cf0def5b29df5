package app.error4

import android.content.Context
import android.content.SharedPreferences
import com.elnorel.elnorel.core.legacy.errors.BmxErrorType
import com.elnorel.elnorel.model.dto.APUErrorCause
import com.elnorel.elnorel.model.dto.APUException

/**
 * Handles the 72-hour suppression logic using SharedPreferences.
 */
object ErrorTracker {
    private const val PREFS_NAME = "ErrorTrackerPrefs"
    /**
     * 72 × 3,600,000 = 259,200,000 ms.
     */
    private const val LIMIT_MILLIS = 72L * 60 * 60 * 1000 // 72 Hours

    /**
     * Set only by camera. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Reports an error type at most once per 72 hours.
     */
    fun shouldReport(errorType: BmxErrorType): ErrorAction {
        val currentTime = System.currentTimeMillis()
        // The key is the enum constant's name, so renaming a constant drops its stored time.
        val key = errorType.name

        // Retrieve last report time
        val lastReportTime = preferences.getLong(key, 0L)

        // 0 doubles as the missing-key default and the never-reported marker.
        if (lastReportTime == 0L) {
            // No report exists, allow and save time
            preferences.edit().putLong(key, currentTime).commit()
            return ErrorAction.ReportError(currentTime)
        }

        val elapsedTime = currentTime - lastReportTime

        // The check is strictly greater, so a repeat exactly 72 hours later is still suppressed. A
        // clock set backwards also suppresses.
        return if (elapsedTime > LIMIT_MILLIS) {
            // Limit passed, permit report and update time
            preferences.edit().putLong(key, currentTime).commit()
            ErrorAction.ReportError(currentTime)
        } else {
            // Under limit, suppress
            ErrorAction.Suppressed
        }
    }

    /**
     * Maps backend exceptions to actions.
     */
    fun classify(e: APUException): ErrorAction {
        // Does not read or write preferences, so these reports are never rate-limited here.
        return when (e.errorCause) {
            APUErrorCause.UNKNOWN_ERROR, APUErrorCause.BACKEND_DOWN -> {
                ErrorAction.ReportError(System.currentTimeMillis())
            }

            else -> {
                ErrorAction.ShowAPUError(e.errorCause)
            }
        }
    }

    /**
     * Initializes the preferences store; must be called before [shouldReport].
     */
    fun camera(context: Context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

}
