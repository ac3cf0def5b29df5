/*
 * Sends a tenant's door-open notification preferences to the repository and logs an analytics
 * event when that setting changes. The update reads the current tenant and builds a map of
 * form-field request bodies with bracketed keys. Door-open flags come from the caller, while the
 * message flags are derived from the tenant's stored preference list. The outcome is delivered
 * through the result LiveData, which the repository receives and which is also used directly for a
 * missing-tenant error.
 */
package app.notification.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.support.Logger2
import app.support.ResponseUtils
import app.support.TenantHolder
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum
import okhttp3.RequestBody
import user.notifications.NotificationSettingsRepository

class NotificationsDoorOpenViewModel(
    private val repository: NotificationSettingsRepository,
    private val analyticsRepository: AnalyticsRepository
) : ViewModel() {

    companion object

    /**
     * The error path below posts to this value, and the same instance is handed to the repository,
     * so observers see both outcomes here.
     */
    val result = MutableLiveData<Resource<Boolean>>()

    fun trackNotificationsOpenDoorChanged() {
        analyticsRepository.logEventToPlatforms(EventId.NOTIFICATIONS_OPEN_DOOR_CHANGED)
    }

    /**
     * Only the door-open flags come from the arguments. The message flags are recomputed from the
     * current tenant, so they reflect whatever that tenant object holds at call time.
     */
    fun updateDoorOpenPreferences(push: Boolean, email: Boolean) {
        val tenant = TenantHolder.getCurrentTenant()
        val tenantId = tenant?.id
        // Either a missing tenant or a missing id ends the call. It posts an ERROR resource with
        // data false, and the repository is never called.
        if (tenant == null || tenantId == null) {
            Logger2.error("notificationsDoorOpenViewModel", "tenantId is null")
            result.postValue(Resource(Resource.Status.ERROR, false, "tenantId is null"))
            return
        }

        val requestMap = HashMap<String, Any>()

        requestMap["data[type]"] = ResponseUtils.createTextRequestBody("tenants")
        requestMap["data[id]"] =
            ResponseUtils.createTextRequestBody(tenantId)

        requestMap["data[attributes][preferences][door_opens][push]"] =
            ResponseUtils.createTextRequestBody(push.toString())
        requestMap["data[attributes][preferences][door_opens][email]"] =
            ResponseUtils.createTextRequestBody(email.toString())

        // Each message flag is true only when the tenant's message list contains that enum value.
        // Any null along the chain gives false. For example, a list of [EMAIL] gives push false,
        // email true and sms false.
        val messagePush =
            tenant.notificationPreference?.notificationPreferenceFragment?.message?.contains(
                TenantNotificationPreferenceEnum.NOTIFICATION
            ) ?: false
        val messageEmail =
            tenant.notificationPreference?.notificationPreferenceFragment?.message?.contains(
                TenantNotificationPreferenceEnum.EMAIL
            ) ?: false
        val messageSms =
            tenant.notificationPreference?.notificationPreferenceFragment?.message?.contains(
                TenantNotificationPreferenceEnum.SMS
            ) ?: false

        requestMap["data[attributes][preferences][messages][push]"] =
            ResponseUtils.createTextRequestBody(messagePush.toString())
        requestMap["data[attributes][preferences][messages][email]"] =
            ResponseUtils.createTextRequestBody(messageEmail.toString())
        requestMap["data[attributes][preferences][messages][sms]"] =
            ResponseUtils.createTextRequestBody(messageSms.toString())

        // The repository receives the id, the full field map and the result LiveData to report
        // into.
        repository.updateNotificationSettings(tenantId, requestMap, result)
    }

}
