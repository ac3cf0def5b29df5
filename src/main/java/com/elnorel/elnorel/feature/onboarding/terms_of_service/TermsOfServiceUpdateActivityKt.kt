/*
 * Renders the screen shown when the terms of service change. It collects the view model's UI state
 * with lifecycle awareness and passes it down as a plain TermsOfServiceUpdateUiState. User actions
 * go back up through a dispatch lambda to handleUiEvent. The screen shows the logo and app name, a
 * description, one row each for viewing the terms and the privacy policy, and an acknowledge
 * button at the bottom. While isLoading is true, the button is disabled and a dimmed overlay
 * covers the whole screen and takes every touch.
 */
package com.elnorel.elnorel.feature.onboarding.terms_of_service

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import button.PrimaryButton
import com.elnorel.elnorel.R
import state.TermsOfServiceUpdateUiState
import app.theme.ButterflyThemeAccessor
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

@Composable
fun TermsOfServiceUpdateScreen(model: TermsOfServiceUpdateViewModel) {
    renderTermsOfServiceUpdateScreen(model)
}

@Composable
private fun renderTermsOfServiceUpdateScreen(model: TermsOfServiceUpdateViewModel) {
    // collectAsStateWithLifecycle collects the state only while the lifecycle is at least STARTED.
    // Reading the value during composition makes this function recompose each time a new state is
    // emitted.
    val state = unwrapUiState(model.state.collectAsStateWithLifecycle())
    // Every action is forwarded unchanged, so the view model alone decides what each action does.
    TermsOfServiceUpdateScreenContent(state) { model.handleUiEvent(it) }
}

/**
 * This runs during composition, so reading value here still counts as a state read in the calling
 * composable's scope.
 */
private fun unwrapUiState(state: State<TermsOfServiceUpdateUiState>): TermsOfServiceUpdateUiState = state.value

/**
 * The opt-in is needed because the loading overlay uses pointerInteropFilter.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun TermsOfServiceUpdateScreenContent(state: TermsOfServiceUpdateUiState, dispatch: (TermsOfServiceAction) -> Unit) {

    // A Box stacks its children in order, so the loading overlay declared after the Column is
    // drawn on top of it. The background comes before the insets padding, so the colour also fills
    // the area behind the system bars while the content stays clear of them.
    Box(
        modifier = Modifier
            .background(ButterflyThemeAccessor.colors.background.primary)
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BmxTopBarWithBackAndClose(null, title = stringResource(R.string.terms_update))

            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(ButterflyThemeAccessor.dimens.spacing.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // app logo
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {

                    Image(
                        painter = painterResource(id = R.drawable.ic_butterfly),
                        contentDescription = null
                    )
                    Spacer(modifier = Modifier.width(ButterflyThemeAccessor.dimens.spacing.small))
                    Text(
                        text = stringResource(R.string.app_name),
                        color = ButterflyThemeAccessor.colors.textPrimary,
                        style = ButterflyThemeAccessor.typography.titleLarge
                    )
                }
                // update description text
                Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.medium))
                Text(
                    text = stringResource(R.string.tos_update_description),
                    color = ButterflyThemeAccessor.colors.textPrimary,
                    style = ButterflyThemeAccessor.typography.bodyMedium
                )

                // view tos
                ViewPolicyRow(stringResource(R.string.terms_of_service)) {
                    dispatch(
                        TermsOfServiceAction.ViewTermsOfService.INSTANCE
                    )
                }
                // view privacy policy
                ViewPolicyRow(stringResource(R.string.privacy_policy)) {
                    dispatch(
                        TermsOfServiceAction.ViewPrivacyPolicy.INSTANCE
                    )
                }

                // This weighted spacer takes all the height the other children leave free, which
                // pushes the acknowledge row to the bottom. It needs a bounded height, which
                // fillMaxHeight on this Column provides.
                Spacer(modifier = Modifier.weight(1f))

                // acknowledge button
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // In the button row, the weighted spacer pushes the button to the end edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // Disabling the button while isLoading is true keeps a second accept action
                    // from being dispatched while the overlay is shown.
                    PrimaryButton(
                        stringResource(R.string.acknowledge_and_agree),
                        { dispatch(TermsOfServiceAction.AcceptTermsOfService.INSTANCE) },
                        modifier = Modifier.padding(
                            top = ButterflyThemeAccessor.dimens.spacing.small
                        ),
                        enabled = !state.isLoading
                    )
                }
            }
        }

        // pointerInteropFilter { true } reports every motion event as consumed. Taps therefore
        // never reach the rows or the button underneath until isLoading turns false.
        if (state.isLoading) {

            // loading indicator; swallows all touches while shown
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .pointerInteropFilter { true },
                contentAlignment = Alignment.Center
            ) {
                // The spinner is white so it stands out against the 60 percent black scrim.
                CircularProgressIndicator(color = Color.White)
            }
        }
    }
}

@Composable
private fun ViewPolicyRow(text: String, dispatch: () -> Unit = {}) {
    Column(
        modifier = Modifier.clickable(onClick = dispatch),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(ButterflyThemeAccessor.dimens.spacing.medium),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted label takes the width left over once the view text is measured. A long
            // title then wraps instead of pushing the view text off screen.
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = ButterflyThemeAccessor.colors.textPrimary,
                style = ButterflyThemeAccessor.typography.bodyLarge
            )
            Text(
                text = stringResource(R.string.view),
                color = ButterflyThemeAccessor.colors.textAccent,
                style = ButterflyThemeAccessor.typography.bodyMedium
            )
        }
        // The divider reuses the primary text colour at 12 percent alpha, so it follows the
        // theme's text colour.
        HorizontalDivider(
            color = ButterflyThemeAccessor.colors.textPrimary.copy(alpha = 0.12f)
        )
    }
}
