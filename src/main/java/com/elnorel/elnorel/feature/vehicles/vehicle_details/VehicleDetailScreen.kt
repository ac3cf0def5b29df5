/*
 * Shows one vehicle's details and lets the user edit or remove it, coordinating with neighbouring
 * back-stack entries through SavedStateHandle keys. The public composable gets a Koin view model
 * built with the vehicle, collects its state and passes it to a private stateless overload that
 * draws the top bar, action bar, body and dialogs. User actions go back to the view model as
 * VehicleDetailUiEvent values through onEvent. The "vehicles:shouldRefresh" flag on this entry
 * triggers a reload. After a removal, the screen clears the previous entry's "vehicle" key, sets
 * that entry's refresh flag and navigates up.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.theme.AppTheme
import app.ui.button.BmxPrimaryButton as PrimaryButton
import app.vehicle.detail.VehicleDetailLambdas
import app.vehicle.detail.VehicleDetailViewState
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.VehicleError
import com.elnorel.elnorel.model.dto.Vehicle
import component.topbar.AppTopBar
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Stateful entry point that passes the vehicle to the view model's Koin factory through
 * parametersOf, then reacts to navigation flags and to removal before handing rendering to the
 * stateless overload below.
 */
@Composable
fun VehicleDetailScreen(
  navController: NavController,
  vehicle: Vehicle,
  modifier: Modifier = Modifier,
  model: VehicleDetailViewModel =
  koinViewModel(parameters = { parametersOf(vehicle) })
) {
  // Collection follows the lifecycle, so state updates are not collected while the screen is below
  // the started state.
  val uiState by model.state.collectAsStateWithLifecycle()

  // Refresh the details whenever the shouldRefresh flag is set on this entry
  LaunchedEffect(navController) {
    // The effect is keyed on navController, so the entry is read once when the effect starts and
    // not again on each recomposition.
    val backstackEntry = navController.currentBackStackEntry ?: return@LaunchedEffect
    val handle = backstackEntry.savedStateHandle ?: return@LaunchedEffect

    // getStateFlow emits the stored value first and then every change, so a flag set while this
    // screen was off top is handled as soon as collection starts.
    handle
      .getStateFlow("vehicles:shouldRefresh", false)
      .collect { shouldRefresh ->
        if (shouldRefresh) {
          model.onEvent(VehicleDetailUiEvent.Retry)
          // Writing false back matters because a StateFlow only emits on change; if the flag
          // stayed true, a later request to refresh would set the same value and never reach the
          // collector.
          handle["vehicles:shouldRefresh"] = false
        }
      }
  }

  // Keyed on removed, so this runs again only when the flag flips, and the body acts only on the
  // true case.
  LaunchedEffect(uiState.removed) {
    if (uiState.removed) {
      // Clear saved vehicle from previous screen's handle
      navController.previousBackStackEntry
        ?.savedStateHandle
        ?.remove<Vehicle>("vehicle")
      // Asks the previous screen to reload so the removed vehicle drops out of its data.
      navController.previousBackStackEntry
        ?.savedStateHandle
        ?.set("vehicles:shouldRefresh", true)

      // Navigate back to the previous screen
      navController.navigateUp()
    }
  }

  // Once removed, nothing more is drawn while the navigate-up from the effect above is carried
  // out.
  if (uiState.removed) {
    return
  }

  AppTheme {
    VehicleDetailScreen(
      navController = navController,
      uiState = uiState,
      onEvent = model::onEvent,
      onBack = { navController.navigateUp() },
      modifier = modifier
    )
  }
}

/**
 * Stateless content to render the vehicle detail screen.
 */
@Composable
private fun VehicleDetailScreen(
  navController: NavController,
  uiState: VehicleDetailViewState,
  onEvent: (VehicleDetailUiEvent) -> Unit,
  onBack: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Taken from the view model state; may be null while loading or when the vehicle is missing.
  val vehicle = uiState.vehicle
  // Dialog state lives in plain remember, so it does not survive a configuration change.
  var showDeleteDialog by remember { mutableStateOf(false) }
  // Holds the vehicle captured at tap time, so confirming deletes that snapshot even if the state
  // changes while the dialog is open.
  var vehicleToDelete by remember { mutableStateOf<Vehicle?>(null) }

  Scaffold(
    modifier = modifier
      .fillMaxSize(),
    topBar = {
      AppTopBar(
        title = vehicle?.licensePlateNumber
          ?: if (uiState.isVehicleMissing) {
            // The title uses the plate when a vehicle exists. With no vehicle, it uses the
            // not-found text when the state marks the vehicle missing, and an empty string
            // otherwise, for example during loading.
            stringResource(R.string.my_vehicle_not_found_title)
          } else "",
        onBackButtonClick = { onBack() }
      )
    },
    bottomBar = {
      if (uiState.isVehicleAccessToolsEnabled) {
        // The edit and remove actions appear only when the state enables vehicle access tools, and
        // are greyed out unless controlsEnabled is true.
        Surface(
          modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
          color = app.theme.ThemeAccessor.colors.surface,
        ) {
          Column(
            modifier = Modifier
              .fillMaxWidth()
              .padding(
                horizontal = app.theme.ThemeAccessor.dimens.spacing.medium,
                vertical = app.theme.ThemeAccessor.dimens.spacing.small
              ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            // Before navigating, the edit action stores the current vehicle under the "vehicle"
            // key on this entry for the editor to read.
            PrimaryButton(
              text = stringResource(R.string.edit_vehicle),
              enabled = uiState.controlsEnabled,
              onClick = {
                if(uiState.controlsEnabled) {
                  // Set initial vehicle in savedStateHandle before navigating
                  navController.currentBackStackEntry?.savedStateHandle?.set("vehicle", vehicle)

                  // Navigate to the editor with launchSingleTop
                  navController.navigate("vehicles/editor") {
                    // launchSingleTop keeps the navigation from stacking a second editor when the
                    // editor route is already on top.
                    launchSingleTop = true
                  }
                }
              }
            )

            TextButton(
              enabled = uiState.controlsEnabled,
              onClick = {
                if(uiState.controlsEnabled) {
                  // Removal happens only through the confirmation dialog; the tap just records the
                  // target and opens it.
                  vehicleToDelete = vehicle
                  showDeleteDialog = true
                }
              }
            ) {
              VehicleDetailLambdas.removeVehicleTitleButtonLambda(this)
            }
          }
        }
      }
    },
    backgroundColor = app.theme.ThemeAccessor.colors.surface,
  ) { innerPadding ->
    Box(
      modifier = modifier
        .fillMaxSize()
        .padding(innerPadding),
      contentAlignment = Alignment.TopStart,
    ) {
      // Loading takes priority over an error, and an error over content. If none apply and the
      // vehicle is null, the body stays empty.
      when {
        uiState.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        uiState.errorMessage != null -> Text(
          text = uiState.errorMessage,
          modifier = Modifier
            .align(Alignment.Center)
            .padding(app.theme.ThemeAccessor.dimens.spacing.small),
          style = app.theme.ThemeAccessor.typography.body,
          color = app.theme.ThemeAccessor.colors.onSurface,
        )

        vehicle != null -> {
          // The issuer's name fills the State row.
          val displayState = vehicle.issuer.name
          // Null or blank optional fields show a dash; for example, a make of "  " becomes "—".
          val displayType = vehicle.type?.takeIf { it.isNotBlank() } ?: "—"
          val displayMake = vehicle.make?.takeIf { it.isNotBlank() } ?: "—"
          val displayModel = vehicle.model?.takeIf { it.isNotBlank() } ?: "—"
          val displayColor = vehicle.color?.takeIf { it.isNotBlank() } ?: "—"

          Column(
            modifier = Modifier
              .fillMaxSize()
              .verticalScroll(rememberScrollState())
              .padding(horizontal = app.theme.ThemeAccessor.dimens.spacing.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
          ) {
            Text(
              text = stringResource(R.string.my_vehicle_add_vehicle_information),
              modifier = Modifier
                .fillMaxWidth()
                .padding(
                  top = app.theme.ThemeAccessor.dimens.spacing.sectionSpacing,
                  bottom = app.theme.ThemeAccessor.dimens.spacing.medium
                ),
              style = app.theme.ThemeAccessor.typography.title,
              color = app.theme.ThemeAccessor.colors.onSurface,
            )
            // DetailField takes the value first and the label second.
            DetailField(vehicle.licensePlateNumber, stringResource(R.string.license_plate))
            DetailField(displayState, stringResource(R.string.state))
            DetailField(displayType, stringResource(R.string.vehicle_type))
            DetailField(displayMake, stringResource(R.string.make))
            DetailField(displayModel, stringResource(R.string.model))
            DetailField(displayColor, stringResource(R.string.color))
            Spacer(modifier = Modifier.height(app.theme.ThemeAccessor.dimens.spacing.bottomGap))
          }
        }
      }
    }

    // Confirm reads the target, then clears both dialog fields before sending RemoveVehicle.
    // Dismiss hides the dialog but leaves the old target, which the next remove tap overwrites.
    if (showDeleteDialog) {
      AlertDialog(
        onDismissRequest = { showDeleteDialog = false },
        text = {
          VehicleDetailLambdas.messageLambda()
        },
        confirmButton = {
          TextButton(
            onClick = {
              val target = vehicleToDelete
              showDeleteDialog = false
              vehicleToDelete = null
              if (target != null) {
                // Sent only when a target was recorded, so a null vehicle at tap time sends
                // nothing.
                onEvent(VehicleDetailUiEvent.RemoveVehicle(target))
              }
            },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.error)
          ) {
            VehicleDetailLambdas.removeButtonLambda(this)
          }
        },
        dismissButton = {
          TextButton(
            onClick = {
              showDeleteDialog = false
            },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.primary)
          ) {
            VehicleDetailLambdas.cancelButtonLambda(this)
          }
        },
        title = {
          VehicleDetailLambdas.titleLambda()
        },
      )
    }

    // Error dialog
    uiState.operationAlert?.let { alert ->
      val (titleRes, messageRes) = when (alert.error) {
        // Not-found and unknown errors each get their own string pair. The else branch gives every
        // other error value the unknown-error texts.
        VehicleError.VEHICLE_NOT_FOUND -> R.string.my_vehicle_not_found_title to R.string.my_vehicle_not_found_message
        VehicleError.UNKNOWN -> R.string.my_vehicle_error_unknown_title to R.string.my_vehicle_error_unknown_message
        else -> R.string.my_vehicle_error_unknown_title to R.string.my_vehicle_error_unknown_message
      }
      // The empty onDismissRequest means tapping outside does nothing; only OK closes this dialog.
      // OK clears the alert, asks the previous screen to refresh and navigates up.
      AlertDialog(
        onDismissRequest = { },
        text = {
          Text(
            text = stringResource(messageRes),
            style = app.theme.ThemeAccessor.typography.body,
          )
        },
        title = {
          Text(
            text = stringResource(titleRes),
            style = app.theme.ThemeAccessor.typography.title,
          )
        },
        confirmButton = {
          TextButton(onClick = {
            onEvent(VehicleDetailUiEvent.DismissOperationAlert)
            navController.previousBackStackEntry?.savedStateHandle?.set("vehicles:shouldRefresh", true)
            navController.navigateUp()
          }) {
            VehicleDetailLambdas.okButtonLambda(this)
          }
        },
      )
    }
  }
}

/**
 * Draws one read-only row with the value above its smaller caption label, padded vertically to
 * space the rows.
 */
@Composable
private fun DetailField(value: String, label: String, modifier: Modifier = Modifier) {
  Column(
    modifier = modifier
      .fillMaxWidth()
      .padding(vertical = app.theme.ThemeAccessor.dimens.spacing.small),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Text(
      text = value,
      color = app.theme.ThemeAccessor.colors.onSurfaceVariant,
      style = app.theme.ThemeAccessor.typography.bodyLarge,
    )
    Text(
      text = label,
      color = app.theme.ThemeAccessor.colors.onSurface,
      style = app.theme.ThemeAccessor.typography.caption,
    )
  }
}
