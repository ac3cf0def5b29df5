/*
 * Builds the Compose navigation graph for the fob flow, running from tenant list to fob list to
 * programming a fob, then on to choosing or selecting locks. A single
 * LornenoFobNavigationViewModel is shared across all destinations. Callbacks record each choice on
 * it with handleEvent before navigating. Later screens' view models receive that same instance
 * through Koin parametersOf, so they can read what earlier steps set. Routes are the names of
 * FobFlowStep values.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun LornenoFobNavHost(
    navController: NavHostController,
) {
    // Obtained outside any destination, so it comes from the owner around the NavHost rather than
    // a back stack entry, and every destination gets the same instance.
    val model: LornenoFobNavigationViewModel = koinViewModel()
    val startDestination = FobFlowStep.TenantList.name
    NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        composable(route = FobFlowStep.TenantList.name) {
            // Read during composition because the onBack lambda below is not composable and cannot
            // read LocalContext itself.
            val context = LocalContext.current
            LornenoFobTenantListScreen(
                onTenantNavigate = {
                    model.handleEvent(FobAction.SetTenant(it))
                    navController.navigate(FobFlowStep.TenantFobList.name)
                },
                onBack = {
                    // Leave the hosting activity when there is nothing left to pop
                    if (navController.previousBackStackEntry == null || navController.popBackStack().not()) {
                        (context as? ComponentActivity)?.finish()
                    }
                })
        }
        composable(route = FobFlowStep.TenantFobList.name) {
            // Scoped to this destination's back stack entry, but built with the shared model so it
            // can use the chosen tenant.
            val viewModel: LornenoFobListViewModel =
                koinViewModel(parameters = { parametersOf(model) })
            LornenoFobListScreen(
                onNewFobSelected = {
                    model.handleEvent(FobAction.SetProgramMode(ProgramFobMode.NEW, it))
                    navController.navigate(FobFlowStep.ProgramFob.name)
                },
                onEditFobSelected = {
                    model.handleEvent(FobAction.SetProgramMode(ProgramFobMode.EDIT, it))
                    navController.navigate(FobFlowStep.ProgramFob.name)
                },
                onBlockFobSelected = {
                    model.handleEvent(FobAction.SetProgramMode(ProgramFobMode.BLOCK, it))
                    navController.navigate(FobFlowStep.ProgramFob.name)
                },
                onDismiss = {
                    navController.popBackStack()
                },
                viewModel = viewModel,
            )
        }
        // The NEW, EDIT and BLOCK paths all land here, and only the mode stored on the shared
        // model just before navigating tells them apart.
        composable(route = FobFlowStep.ProgramFob.name) {
            val viewModel: LornenoFobProgramViewModel = koinViewModel(parameters = { parametersOf(model) })
            // The fob is copied from this screen's current state into the shared model before
            // going to ChooseLock, so that screen sees the fob being programmed.
            LornenoFobProgramScreen(
                onSecondaryAction = {
                    model.handleEvent(FobAction.SetFob(viewModel.state.value.fob))
                    navController.navigate(FobFlowStep.ChooseLock.name)
                },
                onTertiaryAction = {
                    navController.navigate(FobFlowStep.SelectLocks.name)
                },
                onBackClick = {
                    model.handleEvent(FobAction.ClearFobSelection)
                    navController.popBackStack()
                },
                model = viewModel
            )
        }
        // Only pops back and writes nothing to the shared model from here.
        composable(route = FobFlowStep.SelectLocks.name) {
            val viewModel: LornenoFobSelectLocksViewModel = koinViewModel(parameters = { parametersOf(model) })
            LornenoFobSelectLocksScreen(
                onNavigateBack = {
                    navController.popBackStack()
                },
                viewModel = viewModel
            )
        }
        // Both exits pop back to ProgramFob, and only onLockSelected first stores the chosen lock
        // on the shared model.
        composable(route = FobFlowStep.ChooseLock.name) {
            val viewModel: LornenoFobChooseLockViewModel = koinViewModel(parameters = { parametersOf(model) })
            LornenoFobChooseLockScreen(
                onComplete = {
                    navController.popBackStack()
                },
                onLockSelected = {
                    model.handleEvent(FobAction.SetSelectedLock(it))
                    navController.popBackStack()
                },
                model = viewModel
            )
        }
    }
}
