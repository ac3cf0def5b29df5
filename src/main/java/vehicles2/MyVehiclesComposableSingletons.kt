/*
 * Holds composable lambdas created once so callers reuse the same instances: a populated sample
 * screen, an empty default-state screen and a lazy-list item showing the property-managed notice.
 */
package vehicles2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.feature.vehicles.my_vehicles.MyVehiclesScaffold as MyVehiclesBody
import com.elnorel.elnorel.feature.vehicles.my_vehicles.VehiclesPropertyManaged as renderPropertyManagedNotice
import com.elnorel.elnorel.model.dto.Vehicle

internal object MyVehiclesComposableSingletons {
    /**
     * Each lambda is built when the object initializes and just calls its private composable.
     */
    val emptyScreenLambda: @Composable () -> Unit = { emptyScreenContent() }

    val sampleScreenLambda: @Composable () -> Unit = { sampleScreenContent() }

    @Composable
    private fun sampleScreenContent() {
        val issuer1 = Vehicle.LicensePlateIssuer("issuer1", "Issuer One", "USA")
        val issuer2 = Vehicle.LicensePlateIssuer("issuer2", "Issuer Two", "USA")
        val vehicles = listOf(
            Vehicle("1", "ABC123", issuer1, "Toyota", "Camry"),
            Vehicle("2", "XYZ987", issuer2, "Honda", "Civic")
        )
        // The sample marks the vehicle limit as reached while addEnabled stays true, and leaves
        // vehicleAccessToolLimit and currentVehicleCount at 0 despite holding two vehicles.
        val viewState = MyVehicleViewState(
            vehicles = vehicles,
            isVehicleAccessToolsEnabled = true,
            isAllowedToAddVehicle = true,
            atVehicleLimit = true,
            addEnabled = true,
            hasLoaded = true
        )
        // Both callbacks are no-ops, so taps on this screen do nothing.
        MyVehiclesBody(viewState, { }, { })
    }

    @Composable
    private fun emptyScreenContent() {
        // Uses the default state, so the body gets isLoading true, hasLoaded false and an empty
        // list.
        MyVehiclesBody(MyVehicleViewState(), { }, { })
    }

    /**
     * An extension lambda on LazyItemScope, so it runs only inside a lazy list item; it forwards
     * that scope to itemContent.
     */
    val itemLambda: @Composable LazyItemScope.() -> Unit = { itemContent(this) }

    @Composable
    private fun itemContent(itemScope: LazyItemScope) {
        renderPropertyManagedNotice()
    }
}
