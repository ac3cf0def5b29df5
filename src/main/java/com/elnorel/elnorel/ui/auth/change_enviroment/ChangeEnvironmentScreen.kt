/*
 * Renders a screen for picking which account environment the app uses, entirely from a passed-in
 * ChangeEnvironmentState. Every user action becomes a ChangeEnvironmentEvent sent through one
 * onStateChange callback, so the caller owns all state changes and recomposes the screen with new
 * state. The screen holds no state of its own. The credential fields, the fetch button and the
 * review-app list appear only when the custom account type is selected. Closing the header
 * requests a save rather than a plain dismissal.
 */
package com.elnorel.elnorel.ui.auth.change_enviroment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.ui.auth.change_enviroment.components.ReviewAppItem
import com.elnorel.elnorel.ui.compose.components.button.Button
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsHeader
import com.elnorel.elnorel.ui.compose.components.segmented.segmentedControl

import environment.ChangeEnvironmentState
import segments.Channel
import theme.AppTheme
import theme.InactiveColor

/**
 * Stateless entry point: each event lambda forwards to onStateChange, whose default no-op lets
 * previews render without a handler.
 */
@Composable
fun ChangeEnvironmentScreen(
    state: ChangeEnvironmentState,
    modifier: Modifier = Modifier,
    onStateChange: (ChangeEnvironmentEvent) -> Unit = {},
) {
    Surface(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .background(AppTheme.current.colors.background)
        ) {
            // The close button sends SaveEnvironmentRequested, so leaving the screen is tied to
            // persisting the choice; changing this event changes what closing does.
            ChangeEnvironmentScreenHeader(
                onCloseClick = {
                    onStateChange(ChangeEnvironmentEvent.SaveEnvironmentRequested)
                }
            )

            Spacer(modifier = Modifier.height(20.dp))
            
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
            ) {
                // Builds one segment per AccountType in declaration order, so adding an enum
                // constant adds a segment automatically.
                segmentedControl(
                    channels = AccountType.values().map {
                        // Exactly one segment is active, the one equal to state.accountType; the
                        // segments carry only names, so the active flag is the only link to the
                        // enum.
                        Channel(name = it.uiName, isActive = it == state.accountType)
                    },
                    onChannelSelect = { selected ->
                        val accountType = AccountType.values().first { it.uiName == selected.name }
                        onStateChange(ChangeEnvironmentEvent.EnvironmentSelected(accountType))
                    },
                    modifier = Modifier.fillMaxWidth()
                )

                // Credentials and review apps only matter for CUSTOM; switching to another type
                // removes this whole subtree, but the typed values stay in state.
                if (state.accountType == AccountType.CUSTOM) {
                    Spacer(modifier = Modifier.height(20.dp))

                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        // The inputs, button and divider sit in one lazy item so they scroll
                        // together with the review-app list below them.
                        item {
                            Column {
                                ChangeEnvironmentInputField(
                                    label = "Username",
                                    value = state.username,
                                    onValueChange = {
                                        onStateChange(ChangeEnvironmentEvent.UsernameChanged(it))
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                )

                                Spacer(modifier = Modifier.height(6.dp))
                                ChangeEnvironmentInputField(
                                    label = "Password",
                                    value = state.password,
                                    onValueChange = {
                                        onStateChange(ChangeEnvironmentEvent.PasswordChanged(it))
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                )
                                Spacer(modifier = Modifier.height(20.dp))
                                // Enablement comes from state.canSubmit, so the rule for when
                                // credentials are complete lives in the state, not here.
                                Button(
                                    text = "Get environments",
                                    onClick = {
                                        onStateChange(ChangeEnvironmentEvent.LoadCustomEnvironments)
                                    },
                                    enabled = state.canSubmit,
                                    modifier = Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .width(180.dp)
                                        .height(45.dp)
                                )
                                Divider(
                                    modifier = Modifier
                                        .padding(vertical = 16.dp),
                                    color = AppTheme.current.colors.divider
                                )
                            }
                        }

                        // One row per entry in state.reviewApps; an empty list shows only the form
                        // above. A row is highlighted when it equals selectedReviewApp by ==, so
                        // equality on the app type decides the highlight.
                        items(state.reviewApps) { reviewApp ->
                            ReviewAppItem(
                                app = reviewApp,
                                selected = state.selectedReviewApp == reviewApp,
                                onClick = {
                                    onStateChange(ChangeEnvironmentEvent.ReviewAppSelected(reviewApp))
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                            // Added after every row, including the last, giving an 8 dp gap at the
                            // end of the list.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ChangeEnvironmentInputField(
    modifier: Modifier = Modifier,
    label: String = "",
    value: String = "",
    onValueChange: (String) -> Unit = {},
) {
    // Single-line pill-shaped field whose label and placeholder both show the same text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(text = label) },
        placeholder = { Text(text = label) },
        singleLine = true,
        shape = RoundedCornerShape(30.dp),
        colors = TextFieldDefaults.textFieldColors(
            textColor = AppTheme.current.colors.text,
            cursorColor = AppTheme.current.colors.text,
            backgroundColor = AppTheme.current.colors.background,
            focusedIndicatorColor = AppTheme.current.colors.accent,
            unfocusedIndicatorColor = InactiveColor,
            focusedLabelColor = AppTheme.current.colors.accent,
            unfocusedLabelColor = InactiveColor
        ),
        modifier = modifier
    )
}

@Composable
private fun ChangeEnvironmentScreenHeader(
    modifier: Modifier = Modifier,
    onCloseClick: () -> Unit = {},
) {
    // Puts the close button in the header's left slot; the header performs no other action.
    BmxDetailsHeader(
        headerText = "Change Environment",
        leftIcon = {
            IconButton(
                modifier = Modifier.padding(end = 24.dp).size(20.dp),
                onClick = onCloseClick
            ) { closeIcon() }
        },
        modifier = modifier
    )
}
