/*
 * Switches the home tab between the access-point views and two Compose location cards, driven by
 * DayOfWeekSet values. Each handled state sets all four views' visibility, so exactly one card
 * container shows. The two location states also set fresh Compose content from the state. Null and
 * any unhandled state leave the views unchanged. The allow-location card's click either opens
 * system location settings or requests permission through the view model.
 */
package com.elnorel.elnorel.feature.hometab

import analytics.events.FragmentComposeViews
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.isVisible
import app.hometab.shortcuts.AllowLocationCard
import app.hometab.shortcuts.FetchingLocationCard
import app.theme.AppTheme
import app.theme.ButterflyThemeAccessor
import kotlinx.coroutines.flow.FlowCollector

/** Shows the access points card or one of the location cards, depending on the emitted state. */
internal class UiStateCollector(private val fragment: HomeTabFragment) : FlowCollector<DayOfWeekSet?> {

    override suspend fun emit(value: DayOfWeekSet?) {
        applyState(value)
    }

    private fun applyState(state: DayOfWeekSet?) {
        when (state) {
            is DayOfWeekSet.AccessPoints -> {
                fragment.getBindingOf().apply {
                    // The edit label is visible only in the AccessPoints state.
                    labelEdit.isVisible = true
                    accessPointsCardContainer.isVisible = true
                    allowLocationCardComposeView.isVisible = false
                    fetchingLocationCardComposeView.isVisible = false
                }
            }

            is DayOfWeekSet.AllowLocation -> {
                fragment.getBindingOf().apply {
                    labelEdit.isVisible = false
                    accessPointsCardContainer.isVisible = false
                    allowLocationCardComposeView.isVisible = true
                    fetchingLocationCardComposeView.isVisible = false
                    // setContent runs on every AllowLocation emission, replacing the previous
                    // composition with this state's title.
                    allowLocationCardComposeView.setContent { composeLabelBlock(state) }
                }
            }

            is DayOfWeekSet.FetchingLocation -> {
                fragment.getBindingOf().apply {
                    labelEdit.isVisible = false
                    accessPointsCardContainer.isVisible = false
                    allowLocationCardComposeView.isVisible = false
                    fetchingLocationCardComposeView.isVisible = true
                    // As with the allow card, each FetchingLocation emission recomposes with the
                    // new title and description.
                    fetchingLocationCardComposeView.setContent { composeFetchingLocation(state) }
                }
            }

            else -> {}
        }
    }

    /**
     * Wraps the allow-location card in AppTheme.
     */
    @Composable
    private fun composeLabelBlock(state: DayOfWeekSet.AllowLocation) =
        AppTheme { composeAccessPointsList(state, fragment) }

    @Composable
    private fun composeAccessPointsList(state: DayOfWeekSet.AllowLocation, fragment: HomeTabFragment) =
        AllowLocationCard(
            title = state.title(),
            onClick = { onAccessPointAction(fragment) },
            modifier = Modifier.padding(ButterflyThemeAccessor.dimens.spacing().medium()),
        )

    /**
     * When the view model reports that permission cannot be requested, the user is sent to
     * location settings. Otherwise the view model requests the permission.
     */
    private fun onAccessPointAction(fragment: HomeTabFragment) {
        if (!fragment.viewModel.canRequestLocationPermission()) {
            FragmentComposeViews.openLocationSettings(fragment)
        } else {
            fragment.viewModel.requestLocationPermission()
        }
    }

    @Composable
    private fun composeFetchingLocation(state: DayOfWeekSet.FetchingLocation) =
        AppTheme { composeAllowLocation(state) }

    /**
     * This card has no click handler. It only shows the state's title and description with medium
     * spacing padding.
     */
    @Composable
    private fun composeAllowLocation(state: DayOfWeekSet.FetchingLocation) =
        FetchingLocationCard(
            title = state.title(),
            description = state.description(),
            modifier = Modifier.padding(ButterflyThemeAccessor.dimens.spacing().medium()),
        )
}
