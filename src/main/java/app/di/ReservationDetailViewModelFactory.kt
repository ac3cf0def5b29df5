/*
 * Creates a ReservationDetailViewModel from a dispatcher provider and three reservation types,
 * each resolved by type from the Koin scope and passed by name.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import app.logging2.DispatcherProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.ReservationFilter
import account.terms.ReservationRepository
import account.terms.ReservationStore

internal class ReservationDetailViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val dispatcherProvider = scope.get<DispatcherProvider>()
        val reservationRepository = scope.get<ReservationRepository>()
        val reservationFilter = scope.get<ReservationFilter>()
        val reservationStore = scope.get<ReservationStore>()
        // ReservationFilter fills androidContactsRepository and ReservationStore fills
        // virtualKeysRepository, while DispatcherProvider and ReservationRepository go to
        // dispatchers and reservationRepository; any missing definition makes get throw before
        // this call.
        return ReservationDetailViewModel(
            dispatchers = dispatcherProvider,
            reservationRepository = reservationRepository,
            androidContactsRepository = reservationFilter,
            virtualKeysRepository = reservationStore
        )
    }
}
