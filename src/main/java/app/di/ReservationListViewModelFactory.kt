/*
 * Creates a ReservationListViewModel from the reservation repository and a dispatcher provider,
 * both resolved by type from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationListViewModel
import app.logging2.DispatcherProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.ReservationRepository

internal class ReservationListViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val reservationRepository = scope.get<ReservationRepository>()
        val dispatcherProvider = scope.get<DispatcherProvider>()
        // Arguments are passed by position, so the repository first and the dispatcher provider
        // second must match the constructor's parameter order.
        return ReservationListViewModel(reservationRepository, dispatcherProvider)
    }
}
