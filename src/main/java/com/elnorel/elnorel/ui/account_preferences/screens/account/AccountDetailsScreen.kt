/*
 * Builds the account-details screen: a scrolling list of email, name, phone, password, MFA and
 * delete-account sections, placed inside a modal bottom sheet layout. User data and the active
 * sheet both come from the view model as collected state. Edit buttons call setCallPreference with
 * an AccountSheet value, and three effects keep that value and the sheet's visible state in step.
 * The chosen AccountSheet draws its own sheet content through its sheet function. Resetting the
 * value to HiddenSheet, either through onDismiss or by swiping the sheet away, closes the sheet.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.account_preferences.AccountSheet
import com.elnorel.elnorel.ui.compose.components.button.ComposeButton
import com.elnorel.elnorel.ui.compose.theme.ComposeTheme
import com.elnorel.elnorel.widgets.composables.BmxSwitcher

import extensions.maskPassword
import extensions.maskPhoneNumber

import designsystem.AppTheme

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AccountDetailsScreen(viewModel: AccountPreferencesViewModel, navController: NavController) {
    // Collecting as state recomposes the screen whenever the view model emits a new user value;
    // getOrNull() below reads it as nullable.
    val currentUser by viewModel.currentUserFlow.collectAsState()
    // The one value that says which sheet is open; HiddenSheet means none, and any other
    // AccountSheet opens the sheet with that variant's content.
    val callPreferenceState by viewModel.callPreferenceState.collectAsState()

    // skipHalfExpanded = true asks the sheet to go straight between Hidden and Expanded rather
    // than stopping at half height.
    val sheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // Given to the sheet content as its close action. It only resets the view model state, and the
    // first effect below then hides the sheet.
    val onDismiss = { viewModel.resetCallPreferenceState() }

    // Control sheet state
    LaunchedEffect(callPreferenceState) {
        // The effect is keyed on the state, so it restarts on each change. For example,
        // EditNameSheet shows the sheet, and a later HiddenSheet hides it.
        if (callPreferenceState == AccountSheet.HiddenSheet) {
            sheetState.hide()
        } else {
            sheetState.show()
        }
    }

    // Handle the sheet state
    LaunchedEffect(sheetState.currentValue) {
        // If the phone sheet ever settles at HalfExpanded, it is hidden instead of staying at half
        // height. Hiding then triggers the reset effect below.
        if (callPreferenceState == AccountSheet.EditPhoneSheet && sheetState.currentValue == ModalBottomSheetValue.HalfExpanded) {
            sheetState.hide()
        }
    }

    LaunchedEffect(sheetState.currentValue) {
        // Handles a user swipe or scrim tap: the sheet reaches Hidden while the state still names
        // a sheet, so the state is reset. Without this step, tapping the same Edit button again
        // would set an unchanged value. The keyed effect above would not restart, and the sheet
        // would not reopen.
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden && callPreferenceState != AccountSheet.HiddenSheet) {
            viewModel.resetCallPreferenceState()
        }
    }

    // ComposeTheme wraps the content; colors and typography below are read from AppTheme.
    ComposeTheme {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            backgroundColor = AppTheme.colors.surface.page,
        ) {
            // The sheet layout wraps the page body, so an open sheet covers the account content
            // rather than replacing it.
            ModalBottomSheetLayout(
                sheetState = sheetState,
                sheetBackgroundColor = AppTheme.colors.surface.page,
                sheetContent = {
                    callPreferenceState
                        .sheet(
                            viewModel,
                            onDismiss,
                            childNavController = navController,
                            currentUser = currentUser.getOrNull(),
                            changePreferenceState = callPreferenceState,
                        )
                },
            ) {
                // The body is drawn only when getOrNull() gives a user. While it is null the page
                // stays empty, but the sheet content still runs and gets a null currentUser.
                currentUser.getOrNull()?.let { user ->
                    ScrollableContent(
                        currentUser = user,
                        modifier = Modifier,
                        viewModel = viewModel,
                    )
                }
            }
        }
    }
}

/**
 * Stacks the four sections with a divider between each pair. verticalScroll lets the column grow
 * past the screen height instead of being clipped.
 */
@Composable
fun ScrollableContent(
    currentUser: BmxUser,
    viewModel: AccountPreferencesViewModel,
    modifier: Modifier = Modifier,
) {
    // The scroll state is remembered here, so the scroll position survives recomposition but is
    // not kept when ScrollableContent leaves the composition.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The email section only displays data; unlike the sections below, it has no view model
        // and no edit action.
        EmailView(currentUser = currentUser)
        DividerComponent()
        NamePhonePasswordView(currentUser = currentUser, viewModel = viewModel)
        // Security & MFA view
        DividerComponent()
        SecurityView(currentUser = currentUser, viewModel = viewModel)
        // Delete account component
        DividerComponent()
        DeleteAccountView(viewModel)
    }
}

/**
 * Shows a heading, a disclaimer and the user's email with no way to edit it.
 */
@Composable
fun EmailView(currentUser: BmxUser) {
    // Padding comes before background in the chain, so the background fills only the inner area
    // and a 24dp margin on each side keeps the page color.
    Box(
        modifier = Modifier
            .padding(
                start = 24.dp,
                top = 32.dp,
                end = 24.dp,
                bottom = 16.dp,
            )
            .background(color = AppTheme.colors.surface.background)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.account_details),
                color = AppTheme.colors.text.title,
                style = AppTheme.typography.heading,
            )

            Text(
                text = stringResource(R.string.account_details_email_disclaimer),
                color = AppTheme.colors.surface.secondaryText,
                style = AppTheme.typography.caption,
            )

            Text(
                modifier = Modifier.padding(top = 24.dp),
                text = stringResource(R.string.notifications_messages_activity_summary_email),
                color = AppTheme.colors.surface.secondaryText,
                style = AppTheme.typography.label,
            )

            // The email is shown as stored on the user, with no masking, unlike the phone and
            // password rows.
            Text(
                text = currentUser.email,
                color = AppTheme.colors.text.title,
                style = AppTheme.typography.label,
                textAlign = TextAlign.Start,
            )
        }
    }
}

/**
 * Three label-and-value rows, each with an Edit button that selects a different AccountSheet for
 * the bottom sheet.
 */
@Composable
fun NamePhonePasswordView(
    currentUser: BmxUser,
    viewModel: AccountPreferencesViewModel,
) {
    Box(
        modifier = Modifier
            .padding(
                start = 24.dp,
                top = 16.dp,
                end = 24.dp,
                bottom = 16.dp,
            )
            .background(color = AppTheme.colors.surface.background)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all width the button does not need, which
                // pushes each Edit button to the end of its row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.name),
                        color = AppTheme.colors.surface.secondaryText,
                        style = AppTheme.typography.label,
                    )

                    // First and last name are joined with one space. If the last name is empty,
                    // the text simply ends in a space.
                    Text(
                        text = "${currentUser.firstName} ${currentUser.lastName}",
                        color = AppTheme.colors.surface.primaryText,
                        style = AppTheme.typography.body,
                    )
                }

                // Opens the name sheet only by changing view model state; the sheet opens through
                // the effect in AccountDetailsScreen.
                ComposeButton(
                    text = stringResource(R.string.edit),
                    modifier = Modifier.padding(end = 8.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.surface.buttonBackground,
                        contentColor = AppTheme.colors.surface.buttonContent,
                    ),
                    onClick = { viewModel.setCallPreference(AccountSheet.EditNameSheet) },
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.phone),
                        color = AppTheme.colors.surface.secondaryText,
                        style = AppTheme.typography.label,
                    )

                    // A null phoneNumber shows the not-defined string; any other value, even an
                    // empty one, goes through maskPhoneNumber.
                    Text(
                        text = currentUser.phoneNumber?.maskPhoneNumber() ?: stringResource(R.string.account_phone_number_not_defined),
                        color = AppTheme.colors.surface.primaryText,
                        style = AppTheme.typography.body,
                    )
                }

                ComposeButton(
                    text = stringResource(R.string.edit),
                    modifier = Modifier.padding(end = 8.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.surface.buttonBackground,
                        contentColor = AppTheme.colors.surface.buttonContent,
                    ),
                    onClick = { viewModel.setCallPreference(AccountSheet.EditPhoneSheet) },
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.password),
                        color = AppTheme.colors.surface.secondaryText,
                        style = AppTheme.typography.label,
                    )

                    // The password row masks a fixed literal, not a value taken from currentUser.
                    Text(
                        text = "dummypa".maskPassword(),
                        color = AppTheme.colors.surface.primaryText,
                        style = AppTheme.typography.body,
                    )
                }

                // Selects the password sheet the same way as the other Edit buttons, through
                // setCallPreference.
                ComposeButton(
                    text = stringResource(R.string.edit),
                    modifier = Modifier.padding(end = 8.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.surface.buttonBackground,
                        contentColor = AppTheme.colors.surface.buttonContent,
                    ),
                    onClick = { viewModel.setCallPreference(AccountSheet.EditPasswordSheet) },
                )
            }
        }
    }
}

/**
 * Each divider takes 16 + 2 + 16 = 34dp of height, because its padding sits around the 2dp line.
 */
@Composable
fun DividerComponent() {
    Divider(
        color = AppTheme.colors.text.divider,
        thickness = 2.dp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 16.dp),
    )
}

/**
 * Shows the MFA switch, plus a change-method button that appears only while MFA is enabled.
 * mfaConfig is read once per recomposition from the passed user.
 */
@Composable
fun SecurityView(
    currentUser: BmxUser,
    viewModel: AccountPreferencesViewModel,
) {
    // Both the switch state and the button's visibility come from this one config, so they change
    // together when a new user is emitted.
    val mfaConfig = currentUser.mfaConfig
    Box(
        modifier = Modifier
            .padding(
                start = 24.dp,
                top = 16.dp,
                end = 24.dp,
                bottom = 16.dp,
            )
            .background(color = AppTheme.colors.surface.background)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The heading and disclaimer always show, even when the switch is locked.
            Text(
                text = stringResource(R.string.preferences_security),
                color = AppTheme.colors.text.title,
                style = AppTheme.typography.heading,
            )

            Text(
                text = stringResource(R.string.account_security_disclaimer),
                color = AppTheme.colors.surface.secondaryText,
                style = AppTheme.typography.caption,
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted column keeps the switch at the end of the row, whatever the label's
                // length.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = stringResource(R.string.mfa_preference),
                        color = AppTheme.colors.surface.primaryText,
                        style = AppTheme.typography.subheading,
                    )
                }

                // Here display switch horizontal
                BmxSwitcher(
                    checked = mfaConfig.enabled,
                    enabled = !mfaConfig.required,
                    trackWidth = 35.dp,
                    spacing = 5.dp,
                ) { viewModel.requestMfaSetup() }
            }

            // Request to change MFA method
            if (mfaConfig.enabled) {
                // Only present while mfaConfig.enabled is true; turning MFA off removes the button
                // on the next recomposition.
                ComposeButton(
                    text = stringResource(R.string.mfa_preference_change_method),
                    modifier = Modifier.padding(
                        top = 16.dp,
                        end = 8.dp,
                    ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.surface.buttonBackground,
                        contentColor = AppTheme.colors.surface.buttonContent,
                    ),
                    onClick = { viewModel.requestChangeMfaMethod() },
                )
            }
        }
    }
}

/**
 * The delete entry point is the title text itself, not a button. The 180dp minimum height reserves
 * space below the disclaimer.
 */
@Composable
fun DeleteAccountView(viewModel: AccountPreferencesViewModel) {
    // bottom = 32.dp matches EmailView's top padding, so the scroll content has equal outer
    // spacing at both ends.
    Box(
        modifier = Modifier
            .padding(
                start = 24.dp,
                top = 16.dp,
                end = 24.dp,
                bottom = 32.dp,
            )
            .background(color = AppTheme.colors.surface.background)
            .fillMaxWidth()
            .sizeIn(minHeight = 180.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // clickable covers only this title's bounds; the disclaimer below does not react to
            // taps.
            Text(
                text = stringResource(R.string.account_delete),
                color = AppTheme.colors.text.error,
                style = AppTheme.typography.title,
                modifier = Modifier.clickable {
                    // Opens the delete sheet the same way as the Edit buttons, through view model
                    // state.
                    viewModel.setCallPreference(AccountSheet.DeleteAccountSheet)
                },
            )

            // The disclaimer sits 16dp below the clickable title and adds no action of its own.
            Text(
                text = stringResource(R.string.account_delete_disclaimer),
                modifier = Modifier.padding(top = 16.dp),
                color = AppTheme.colors.surface.secondaryText,
                style = AppTheme.typography.caption,
            )
        }
    }
}
