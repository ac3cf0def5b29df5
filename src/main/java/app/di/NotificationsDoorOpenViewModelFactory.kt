/*
 * Creates NotificationsDoorOpenViewModel from the notification settings repository and the
 * analytics repository, both resolved from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.notification.viewmodel.NotificationsDoorOpenViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import user.notifications.NotificationSettingsRepository

class NotificationsDoorOpenViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * It resolves the same two dependencies as NotificationsMessagesViewModelFactory, and only the
     * view model it constructs differs.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val notificationSettingsRepository = scope.get<NotificationSettingsRepository>()
        val repository = scope.get<AnalyticsRepository>()
        return NotificationsDoorOpenViewModel(notificationSettingsRepository, repository)
    }
}
