package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationListViewModel
import app.logging2.DispatcherProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.ReservationRepository

/**
 * Factory for ReservationListViewModel.
 */
internal class ReservationListViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ViewModel {
        val reservationRepository = p1.get<ReservationRepository>()
        val dispatcherProvider = p1.get<DispatcherProvider>()
        // The arguments are positional, with the repository first and the dispatcher provider
        // second.
        return ReservationListViewModel(reservationRepository, dispatcherProvider)
    }
}
