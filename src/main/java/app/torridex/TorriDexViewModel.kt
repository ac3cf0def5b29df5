package app.torridex

import androidx.lifecycle.ViewModel
import analytics.events.copy
import app.support.Logger2
import app.support.TenantHolder
import com.elnorel.elnorel.model.domain.BmxTenant
import java.util.Calendar
import java.util.TimeZone

/**
 * A [ViewModel] class for onetime key feature
 *
 */
class TorriDexViewModel : ViewModel() {
    companion object {
        private const val TAG = "TorriDexViewModel"
    }

    /**
     * [BmxTenant] tenant info holder
     */
    private var tenant: BmxTenant? = null

    /**
     * the time zone of the building
     */
    private var timeZone: TimeZone = TimeZone.getDefault()

    /**
     * validity period in days
     */
    private val validityDays: Int

    /**
     * start time of the onetime key
     */
    var startTime: Calendar = Calendar.getInstance(timeZone)
        /**
         * Only this class replaces the start time, on tenant updates.
         */
        private set

    /**
     * expiry time of the onetime key
     */
    var endTime: Calendar = Calendar.getInstance(timeZone)
        private set

    /**
     * One instance is held so the listener registered in init is the same one removed in
     * onCleared.
     */
    private val tenantUpdateListener: (BmxTenant?) -> Unit = ::onTenantUpdate

    init {
        // Read once at construction, and later tenant updates do not change it. Falls back to 365
        // when the tenant, building or limit is null. Assigned before the listener is added, so an
        // early callback already sees it.
        validityDays = TenantHolder.getCurrentTenant()?.building?.virtualPassDayLimit ?: 365
        TenantHolder.addListener(tenantUpdateListener)
    }

    /**
     * Checks if the end time is later than the end of the day one year after the start time.
     *
     * ex. start=10/20/2025, end=10/20/2026 will return false
     * ex. start=10/20/2025, end=10/21/2026 will return true
     *
     * @return true if the end time is past the one year limit of the start time, false otherwise
     */
    fun isEndTimePastOneYear(): Boolean {
        return DateComparator.isPastOneYear(startTime, endTime)
    }

    /**
     * Checks if the start time falls on a later day than the end time
     */
    fun isStartTimeBehindEndTime(): Boolean {
        // Same-day start and end give false.
        return DateComparator.isAfterDay(startTime, endTime)
    }

    /**
     * Calculates and returns the [end date][Calendar] based on the start date.
     */
    fun calculateEndDate(): Calendar {
        // Copy so that adding days does not move startTime. Example: 10/20/2025 plus 365 days
        // gives 10/20/2026.
        val endTime = startTime.copy()
        endTime.add(Calendar.DATE, validityDays)
        return endTime
    }

    /**
     * A null tenant only clears the tenant. The time zone, start and end keep their earlier
     * values.
     */
    private fun onTenantUpdate(tenant: BmxTenant?) {
        this.tenant = tenant
        when (tenant) {
            null -> {
                Logger2.warn(TAG, "BmxTenant is null")
            }

            else -> {
                // use the time zone of the tenant's building
                timeZone = tenant.timeZone2
                Logger2.info(TAG, "BmxTenant is: ${tenant.id} Building TimeZone: ${timeZone.id} ${timeZone.displayName}")

                // starting time, set the start time second to 0
                startTime = Calendar.getInstance(timeZone)
                startTime[Calendar.SECOND] = 0

                // the end time
                endTime = calculateEndDate()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregister so TenantHolder stops calling into a cleared view model.
        TenantHolder.removeListener(tenantUpdateListener)
    }
}
