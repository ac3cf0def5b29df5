/*
 * Runs the add-or-edit vehicle form: it keeps a PribeRioViewState in a store, fills the option
 * lists at creation, and validates the licence plate as it is typed. It creates or updates the
 * vehicle through the repository. UI input enters through onEvent, which dispatches
 * PribeRioActions that reduce folds into copied states, while the issuer, make and network results
 * arrive later from coroutines in viewModelScope. The tenant comes from a TenantHolder listener
 * that is registered in init and removed in onCleared, and saving does nothing while no tenant has
 * been received.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_editor

import androidx.lifecycle.viewModelScope
import app.callback.Action
import app.support.TenantHolder
import account.terms.VehicleOperationAlert
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.VehicleError
import com.elnorel.elnorel.data.repository.VehicleErrorException
import com.elnorel.elnorel.data.repository.VehicleRepository
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.dto.Vehicle
import com.elnorel.elnorel.model.dto.VehicleMake
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging3.AppLogger
import network2.DoorLogRepository
import priberio.PribeRioViewState

/**
 * A null vehicle means the form creates a new vehicle; a non-null one prefills the form and makes
 * save update that vehicle's id.
 */
class PribeRioViewModel(
    private val vehicle: Vehicle?,
    private val repository: VehicleRepository,
    private val networkMonitor: DoorLogRepository
) : BaseViewModel<PribeRioViewState, Action>(
    initialState = PribeRioViewState()
) {

    /**
     * Set only by populateFromVehicle; when non-null, onSave calls updateVehicle instead of
     * createVehicle.
     */
    private var vehicleId: String? = null
    /**
     * Holds whatever the listener last received; onSave returns early while this is null.
     */
    private var tenant: BmxTenant? = null
    /**
     * Cache of the last successful getVehicleMakes result, so a make's models can be found without
     * another request; empty until that call succeeds.
     */
    private var makes: List<VehicleMake> = emptyList()
    /**
     * The lookahead rejects all-whitespace input, and the body allows only ASCII letters, digits
     * and any whitespace, so "AB 123" matches and "AB-123" does not.
     */
    private val plateRegex = Regex("^(?=.*\\S)[A-Za-z0-9\\s]+$")

    // tenant listener
    private val tenantListener: (BmxTenant?) -> Unit = { tenant = it }

    // fixed options for vehicle types and colors
    private val vehicleTypes = listOf(
        "Sedan", "SUV", "Truck", "Motorcycle", "Other"
    )
    private val colors = listOf(
        "Black", "Blue", "Brown/Beige", "Gold", "Gray", "Green", "Orange",
        "Purple", "Red", "Silver", "White", "Yellow", "Other"
    )

    /**
     * populateFromVehicle runs before loadVehicleMakes starts, so a prefilled make first gets an
     * empty model list; loadVehicleMakes fills that list in once the makes arrive.
     */
    init {
        if (vehicle != null) populateFromVehicle()
        TenantHolder.addListener(tenantListener)
        loadStates()
        emitVehicleTypes()
        loadVehicleMakes()
        emitColors()
        observeNetwork()
    }


    /**
     * Only a connection state equal to true enables saving. This value is recomputed only by the
     * reducer branches that can change one of these four fields.
     */
    private fun isSaveEnabled(state: PribeRioViewState): Boolean =
        !state.licensePlate.isBlank() &&
                state.selectedIssuerId != null &&
                state.licensePlateError == null &&
                state.isNetworkConnected == true


    /**
     * The full issuer objects are stored first, then their names become the state list;
     * StateSelected later maps a chosen name back to an issuer id through store.value.issuers.
     */
    private fun loadStates() {
        viewModelScope.launch {
            repository.getVehicleIssuers().onSuccess { issuers ->
                store.dispatch(PribeRioAction.IssuersLoaded(issuers))
                store.dispatch(PribeRioAction.StatesLoaded(issuers.map { it.name }))
            }.onFailure {
                AppLogger.coreLogger.logErrorMessage(
                    "PribeRioViewModel",
                    "Failed to load US states",
                    it
                )
            }
        }
    }

    private fun emitColors() {
        store.dispatch(PribeRioAction.VehicleColorsLoaded(colors.toList()))
    }


    /**
     * After caching the makes, a make that is already selected and not blank gets its models
     * resolved here. Such a make comes from a prefill or from a user pick made before this call
     * finished. An exact string match is used, and an unknown make yields an empty list.
     */
    private fun loadVehicleMakes() {
        viewModelScope.launch {
            repository.getVehicleMakes().onSuccess {
                makes = it
                store.dispatch(PribeRioAction.VehicleMakesLoaded(it.map { it.make }))
                store.value.selectedMake?.takeIf { it.isNotBlank() }?.let {
                    val models = makes.find { make -> make.make == it }?.models
                    store.dispatch(PribeRioAction.VehicleModelsLoaded(models ?: emptyList()))
                }
            }
            .onFailure {
                AppLogger.coreLogger.logErrorMessage(
                    "PribeRioViewModel",
                    "Failed to load vehicle makes",
                    it
                )
            }
        }
    }


    private fun emitVehicleTypes() {
        store.dispatch(PribeRioAction.VehicleTypesLoaded(vehicleTypes.toList()))
    }

    /**
     * Each connectivity emission dispatches ConnectionChanged, which re-evaluates saveEnabled.
     * Collection is tied to viewModelScope and stops when the ViewModel is cleared.
     */
    private fun observeNetwork(){
        networkMonitor.networkConnectivity
            .onEach { isConnected ->
                store.dispatch(PribeRioAction.ConnectionChanged(isNetworkConnected = isConnected))
            }
            .launchIn(viewModelScope)
    }


    /**
     * Every action dispatched to this store must be a PribeRioAction, or this cast throws.
     */
    override fun reducer(state: PribeRioViewState, action: Action): PribeRioViewState =
        reduce(state, action as PribeRioAction)

    fun onEvent(event: PribeRioEvent) {
        when (event) {
            is PribeRioEvent.LicensePlateChanged -> {
                store.dispatch(
                    PribeRioAction.LicensePlateUpdated(
                        value = event.licensePlate,
                    )
                )
                // Validation runs on every change, after the plate update, so the second dispatch
                // recomputes saveEnabled with the error that matches the new text.
                val error = validateLicensePlate(event.licensePlate)
                store.dispatch(PribeRioAction.LicensePlateErrorUpdated(error))
            }

            is PribeRioEvent.StateSelected -> {
                store.dispatch(PribeRioAction.SelectedStateUpdated(event.state))
                // If issuers have not loaded or no name matches, selectedState still changes,
                // selectedIssuerId keeps its previous value, and an error is only logged.
                val issuer = store.value.issuers.find { it.name == event.state }
                val issuerId = issuer?.id
                if (issuerId != null) {
                    store.dispatch(PribeRioAction.SelectedIssuerUpdated(issuerId))
                } else {
                    AppLogger.coreLogger.logErrorMessage(
                        "PribeRioViewModel",
                        "Issuer not found for state: ${event.state}"
                    )
                }
            }

            is PribeRioEvent.VehicleTypeSelected -> store.dispatch(
                PribeRioAction.VehicleTypesUpdated(event.vehicleType)
            )

            is PribeRioEvent.MakeSelected -> {
                // The model list is replaced from the cached makes before the selected model is
                // cleared, because that model belonged to the previously chosen make.
                store.dispatch(PribeRioAction.VehicleMakesUpdated(event.make))
                val models = makes.find { it.make == event.make }?.models
                store.dispatch(PribeRioAction.VehicleModelsLoaded(models ?: emptyList()))
                store.dispatch(PribeRioAction.VehicleModelCleared)
            }

            is PribeRioEvent.VehicleColorSelected -> store.dispatch(
                PribeRioAction.VehicleColorUpdated(event.vehicleColor)
            )

            is PribeRioEvent.VehicleModelSelected -> store.dispatch(
                PribeRioAction.VehicleModelUpdated(event.vehicleModel)
            )

            is PribeRioEvent.Save -> onSave()

            is PribeRioEvent.SavedConsumed ->
                store.dispatch(PribeRioAction.VehicleSavedConsumed)

            is PribeRioEvent.OperationErrorConsumed ->
                store.dispatch(PribeRioAction.VehicleOperationErrorConsumed)
        }

    }

    /**
     * Unregistering the listener stops TenantHolder from calling back into this ViewModel after it
     * is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        TenantHolder.removeListener(tenantListener)
    }

    /**
     * The guards repeat the plate, error and issuer checks without reading saveEnabled, and they
     * do not check the network; when a guard fails, the method returns with no state change and no
     * message.
     */
    private fun onSave() {

        viewModelScope.launch {

            val value = store.value
            val tenantId = tenant?.id ?: return@launch
            val issuerId = value.selectedIssuerId ?: return@launch
            if(value.licensePlateError != null || value.licensePlate.isBlank()) return@launch

            // All whitespace is removed and letters are upper-cased, so "ab 12 c" is sent as
            // "AB12C".
            val normalizedPlate = value.licensePlate.filterNot { it.isWhitespace() }.uppercase()

            // Unset optional fields are sent as empty strings instead of null.
            val result = vehicleId?.let {
                repository.updateVehicle(
                    tenantId = tenantId,
                    vehicleId = it,
                    licensePlateNumber = normalizedPlate,
                    licensePlateIssuerId = issuerId,
                    color = value.selectedColor.orEmpty(),
                    type = value.selectedVehicleType.orEmpty(),
                    make = value.selectedMake.orEmpty(),
                    model = value.selectedModel.orEmpty()
                )
            } ?: repository.createVehicle(
                tenantId = tenantId,
                licensePlateNumber = normalizedPlate,
                licensePlateIssuerId = issuerId,
                type = value.selectedVehicleType.orEmpty(),
                make = value.selectedMake.orEmpty(),
                color = value.selectedColor.orEmpty(),
                model = value.selectedModel.orEmpty()
            )

            // saveSuccess stays true until SavedConsumed resets it. VehicleErrorException failures
            // keep their own VehicleError, and any other failure is reported as UNKNOWN.
            result.onSuccess {
                store.dispatch(PribeRioAction.VehicleSaved)
            }.onFailure { error ->
                if (error is VehicleErrorException) {
                    store.dispatch(PribeRioAction.VehicleOperationError(mapError(error.error)))
                } else {
                    store.dispatch(PribeRioAction.VehicleOperationError(mapError(VehicleError.UNKNOWN)))
                }
            }
        }
    }

    /**
     * Called only from init. Each call dispatches through the store, so the prefilled values pass
     * through reduce like user input does.
     */
    private fun populateFromVehicle() {
        vehicle ?: return

        vehicleId = vehicle.id
        val state = vehicle.issuer.name
        val issuerId = vehicle.issuer.id
        // The stored plate is validated as well, so an invalid prefilled plate shows its error and
        // keeps save disabled.
        val plate = validateLicensePlate(vehicle.licensePlateNumber)
        store.dispatch(
            PribeRioAction.PrefillPlateAndIssuer(
                plate = vehicle.licensePlateNumber,
                plateError = plate,
                issuerName = state,
                issuerId = issuerId,
            )
        )
        vehicle.type.takeIf { !it.isNullOrBlank() }?.let {
            store.dispatch(PribeRioAction.VehicleTypesUpdated(it))
        }
        vehicle.make.takeIf { !it.isNullOrBlank() }?.let {
            store.dispatch(PribeRioAction.VehicleMakesUpdated(it))
            // makes is still empty when init calls this, so this lookup yields an empty list at
            // this point.
            val models =
                makes.find { makesItem -> makesItem.make == vehicle.make }?.models
            store.dispatch(PribeRioAction.VehicleModelsLoaded(models ?: emptyList()))
        }

        vehicle.model.takeIf { !it.isNullOrBlank() }?.let {
            store.dispatch(PribeRioAction.VehicleModelUpdated(it))
        }
        vehicle.color.takeIf { !it.isNullOrBlank() }?.let {
            store.dispatch(PribeRioAction.VehicleColorUpdated(it))
        }

    }

    /**
     * Only VEHICLE_NOT_FOUND asks the UI to navigate back when the alert is acknowledged; every
     * other error keeps the user on the form.
     */
    private fun mapError(error: VehicleError): VehicleOperationAlert {
        return when (error) {
            VehicleError.VEHICLE_NOT_FOUND ->
                VehicleOperationAlert(
                    error = error,
                    navigateBackOnAcknowledge = true
                )

            else -> VehicleOperationAlert(
                error = error,
                navigateBackOnAcknowledge = false
            )
        }
    }

    /**
     * A blank plate returns no error, so the empty field shows no message, and isSaveEnabled alone
     * keeps save disabled.
     */
    private fun validateLicensePlate(plate: String): LicensePlateError? {
        if (plate.isBlank()) return null

        // Only plain spaces are removed before counting, so tabs allowed by the regex still count.
        // "ABC 1234 XY" has 9 characters and passes, while "ABCDE 123456" has 11 and gives
        // TOO_LONG.
        val length = plate.replace(" ", "").length

        return when {
            // only letters, digits and whitespace, with at least one non-space character
            !plateRegex.matches(plate) -> LicensePlateError.INVALID_CHARS
            // The character check comes first, so a plate that is both too long and contains a
            // hyphen reports INVALID_CHARS.
            length > 10 -> LicensePlateError.TOO_LONG
            else -> null
        }
    }

    /**
     * Each branch returns a copy. The branches that change the plate, the plate error, the issuer
     * id or the connection state recompute saveEnabled from the already updated copy. All other
     * branches leave saveEnabled unchanged.
     */
    protected fun reduce(
        state: PribeRioViewState,
        action: PribeRioAction
    ): PribeRioViewState = when (action) {

        is PribeRioAction.StatesLoaded ->
            state.copy(usStates = action.usStatesList)

        is PribeRioAction.SelectedStateUpdated ->
            state.copy(selectedState = action.state)

        is PribeRioAction.VehicleTypesLoaded ->
            state.copy(vehicleTypes = action.vehicleTypes)

        is PribeRioAction.VehicleTypesUpdated ->
            state.copy(selectedVehicleType = action.vehicleType)

        is PribeRioAction.VehicleMakesLoaded ->
            state.copy(vehicleMakes = action.vehicleMakes)

        is PribeRioAction.VehicleMakesUpdated ->
            state.copy(selectedMake = action.vehicleMake)

        is PribeRioAction.VehicleColorsLoaded ->
            state.copy(vehicleColors = action.vehicleColors)

        is PribeRioAction.VehicleColorUpdated ->
            state.copy(selectedColor = action.vehicleColor)

        is PribeRioAction.VehicleModelsLoaded ->
            state.copy(vehicleModels = action.vehicleModels)

        is PribeRioAction.VehicleModelUpdated ->
            state.copy(selectedModel = action.vehicleModel)

        is PribeRioAction.LicensePlateUpdated ->
            state.copy(licensePlate = action.value)
                .let { it.copy(saveEnabled = isSaveEnabled(it)) }

        is PribeRioAction.LicensePlateErrorUpdated ->
            state.copy(licensePlateError = action.error)
                .let { it.copy(saveEnabled = isSaveEnabled(it)) }

        is PribeRioAction.IssuersLoaded ->
            state.copy(issuers = action.issuers)

        is PribeRioAction.SelectedIssuerUpdated ->
            state.copy(selectedIssuerId = action.issuerId)
                .let { it.copy(saveEnabled = isSaveEnabled(it)) }

        is PribeRioAction.VehicleModelCleared ->
            state.copy(selectedModel = null)

        is PribeRioAction.VehicleSaved ->
            state.copy(saveSuccess = true)

        is PribeRioAction.VehicleSavedConsumed ->
            state.copy(saveSuccess = false)

        is PribeRioAction.VehicleOperationError ->
            state.copy(operationError = action.alert)

        is PribeRioAction.VehicleOperationErrorConsumed ->
            state.copy(operationError = null)

        is PribeRioAction.PrefillPlateAndIssuer ->
            state.copy(
                licensePlate = action.plate,
                licensePlateError = action.plateError,
                selectedState = action.issuerName,
                selectedIssuerId = action.issuerId
            ).let { it.copy(saveEnabled = isSaveEnabled(it)) }

        is PribeRioAction.ConnectionChanged -> {
            // Losing the connection disables save immediately, and regaining it re-enables save
            // only if the other three conditions still hold.
            state.copy(isNetworkConnected = action.isNetworkConnected)
                .let { it.copy(saveEnabled = isSaveEnabled(it)) }
        }
    }

}
