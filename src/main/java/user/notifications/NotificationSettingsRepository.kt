/*
 * A repository layer for notification settings that hands each update straight to the injected
 * NotificationApiDataSource, which posts every status change into the caller's LiveData.
 */
package user.notifications

import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.feature.legacy.Resource

class NotificationSettingsRepository(
    private val apiDataSource: NotificationApiDataSource
) {

    fun updateNotificationSettings(
        tenantId: String,
        body: HashMap<String, Any>,
        liveData: MutableLiveData<Resource<Boolean>>
    ) {
        apiDataSource.updateNotificationSettings(tenantId, body, liveData)
    }

    companion object Factory
}
