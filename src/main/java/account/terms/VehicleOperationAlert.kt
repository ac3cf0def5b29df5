/*
 * Pairs a vehicle error with whether acknowledging it should navigate back.
 */
package account.terms

import com.elnorel.elnorel.data.repository.VehicleError

data class VehicleOperationAlert(
    val error: VehicleError,
    val navigateBackOnAcknowledge: Boolean
)
