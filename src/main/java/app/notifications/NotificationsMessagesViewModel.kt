/*
 * Builds a form-style request that updates the current tenant's message notification preferences,
 * and reports the result through resultLiveData. The same request also sends the tenant's existing
 * door-open preferences, so the server keeps them as they are. The tenant is read once, when the
 * view model is created. updatePreferences gives the request body and resultLiveData to the
 * repository, which fills that LiveData. If there is no tenant id, it posts an ERROR resource with
 * data false and does not call the repository.
 */
package app.notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.support.Logger2
import app.support.TenantHolder
import app.support.Response2.createTextRequestBody
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum
import user.notifications.NotificationSettingsRepository

/**
 * View model for updating the tenant's notification preferences for messages.
 */
internal class NotificationsMessagesViewModel(
    private val repository: NotificationSettingsRepository,
    private val analyticsRepository: AnalyticsRepository,
) : ViewModel() {

    /**
     * Result of the preferences update.
     */
    val resultLiveData = MutableLiveData<Resource<Boolean>>()

    companion object {
        // log tag
        private const val TAG = "notificationsMessagesViewModel"
    }

    /**
     * The tenant is taken once, at construction, and every later call to updatePreferences reuses
     * it.
     */
    private val tenant = TenantHolder.getCurrentTenant()

    fun logNotificationsChanged() {
        analyticsRepository.logEventToPlatforms(EventId.NOTIFICATIONS_MESSAGES_CHANGED)
    }

    /**
     * Each flag is sent as the text "true" or "false" under its bracketed form key.
     */
    fun updatePreferences(
        push: Boolean,
        email: Boolean,
        sms: Boolean,
    ) = tenant?.id?.let { tenantId ->
        val oldRequestBody: HashMap<String, Any> = hashMapOf()
        oldRequestBody["data[type]"] = createTextRequestBody("tenants")
        oldRequestBody["data[id]"] = createTextRequestBody(tenantId)
        // messages settings
        oldRequestBody["data[attributes][preferences][messages][push]"] =
            createTextRequestBody(push.toString())
        oldRequestBody["data[attributes][preferences][messages][email]"] =
            createTextRequestBody(email.toString())
        oldRequestBody["data[attributes][preferences][messages][sms]"] =
            createTextRequestBody(sms.toString())
        // NOTE: don't change door opens settings
        val doorOpensPush =
            tenant?.notificationPreference
                ?.notificationPreferenceFragment?.doorOpen
                ?.contains(TenantNotificationPreferenceEnum.NOTIFICATION) ?: false
        // Door-open values come from the tenant's stored preference list, so they are sent back as
        // they already are. A missing fragment or list gives false: for example, doorOpen holding
        // only EMAIL sends push false and email true.
        val doorOpensEmail =
            tenant?.notificationPreference
                ?.notificationPreferenceFragment?.doorOpen
                ?.contains(TenantNotificationPreferenceEnum.EMAIL) ?: false
        oldRequestBody["data[attributes][preferences][door_opens][push]"] =
            createTextRequestBody(doorOpensPush.toString())
        oldRequestBody["data[attributes][preferences][door_opens][email]"] =
            createTextRequestBody(doorOpensEmail.toString())
        // The repository receives resultLiveData and publishes the outcome there, so observers of
        // that LiveData see the result.
        repository.updateNotificationSettings(
            tenantId = tenantId,
            body = oldRequestBody,
            liveData = resultLiveData,
        )
    } ?: run {
        // Reached when there is no tenant or its id is null; posting ERROR lets observers stop
        // waiting for a result.
        Logger2.error(TAG, "tenantId is null")
        resultLiveData.postValue(
            Resource(
                status = Resource.Status.ERROR,
                data = false,
                message = "tenantId is null",
            ),
        )
    }
}
