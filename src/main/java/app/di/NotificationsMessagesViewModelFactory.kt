/*
 * Builds NotificationsMessagesViewModel with the notification settings repository and the
 * analytics repository taken from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import kotlin.jvm.functions.Function2
import app.notifications.NotificationsMessagesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import user.notifications.NotificationSettingsRepository

class NotificationsMessagesViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Each invoke constructs a new view model instance, with the settings repository first and the
     * analytics repository second, matching the constructor.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val notificationSettingsRepository = scope.get<NotificationSettingsRepository>()
        val repository = scope.get<AnalyticsRepository>()
        return NotificationsMessagesViewModel(notificationSettingsRepository, repository)
    }
}
