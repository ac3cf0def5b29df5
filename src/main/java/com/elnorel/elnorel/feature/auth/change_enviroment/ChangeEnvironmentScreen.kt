/*
 * Draws a screen for choosing the app environment from a `ChangeEnvironmentState` it is given, and
 * keeps no state of its own. Each user action becomes a `ChangeEnvironmentEvent` passed to the
 * caller's `onEvent`, and the caller must send back an updated state for the screen to change. The
 * segmented control picks an `AccountType`. Only `CUSTOM` adds credential fields, a button that
 * asks for review apps, and a selectable list of them. The close icon in the header sends
 * `OnCancelReview`.
 */
package com.elnorel.elnorel.feature.auth.change_enviroment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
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

import com.elnorel.elnorel.feature.legacy.preferences.AccountType

import environment.ChangeEnvironmentSingletons
import environment.ChangeEnvironmentState

import app.theme.ButterflyThemeAccessor
import app.theme.inactiveColor

import app.component.SegmentedControl
import app.component.SegmentedItem

import app.ui.button.BmxButton

import component.header.DetailsHeader as BmxDetailsHeader

import com.elnorel.elnorel.ui.auth.change_enviroment.components.ReviewAppItem

/**
 * Entry point for the screen; `onEvent` defaults to a no-op, so a call without a handler shows the
 * state but drops every interaction.
 */
@Composable
fun ChangeEnvironmentScreen(
    state: ChangeEnvironmentState,
    modifier: Modifier = Modifier,
    onEvent: (ChangeEnvironmentEvent) -> Unit = {}
) {
    Surface(modifier = modifier) {
        // `onEvent` is passed first here, the reverse of this function's own parameter order,
        // which matches `ScreenContent`'s signature.
        ScreenContent(onEvent, state)
    }
}

@Composable
private fun ScreenContent(
    onEvent: (ChangeEnvironmentEvent) -> Unit,
    state: ChangeEnvironmentState
) {
    Column(
        modifier = Modifier.background(ButterflyThemeAccessor.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ChangeEnvironmentScreenHeader(
            onBackClick = { onBackClick(onEvent) }
        )
        Spacer(modifier = Modifier.height(20.dp))
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SegmentedControl(
                items = AccountType.values().map {
                    // Each `AccountType` constant becomes one segment, in declaration order, and
                    // the segment equal to `selectedEnvironment` is highlighted.
                    SegmentedItem(text = it.uiName, isSelected = it == state.selectedEnvironment)
                },
                modifier = Modifier.fillMaxWidth(),
                onSelect = { selectAccountType(onEvent, it) },
            )
            // Review-app credentials and the environment list are only shown for the custom environment
            if (state.selectedEnvironment == AccountType.CUSTOM) {
                Spacer(modifier = Modifier.height(20.dp))
                // The credential fields and the review apps share this one lazy list, so they
                // scroll together.
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    buildEnvironmentList(state, onEvent)
                }
            }
        }
    }
}

private fun onBackClick(
    onEvent: (ChangeEnvironmentEvent) -> Unit
) {
    // Closing the screen is reported as `OnCancelReview`; no separate back event exists.
    onEvent(ChangeEnvironmentEvent.OnCancelReview)
}

private fun selectAccountType(
    onEvent: (ChangeEnvironmentEvent) -> Unit,
    selected: SegmentedItem
) {
    // The clicked segment carries only its text, so the enum constant is found again by `uiName`.
    // If two constants shared a `uiName`, the first declared would always win. `first` throws
    // `NoSuchElementException` if none matches, which cannot happen for segments built from
    // `AccountType.values()` above.
    val type = AccountType.values().first { it.uiName == selected.text }
    onEvent(ChangeEnvironmentEvent.OnEnvironmentChanged(type))
}

private fun LazyListScope.buildEnvironmentList(
    state: ChangeEnvironmentState,
    onEvent: (ChangeEnvironmentEvent) -> Unit
) {
    // The fields sit in one leading item, so they stay first and scroll away with the list.
    item {
        customEnvironmentFields(state, onEvent)
    }
    // Items have no explicit key, so list state follows position rather than identity when
    // `reviewApps` changes. An entry is marked selected by equality with `selectedApp`, so it
    // relies on the review-app type's `equals`.
    items(state.reviewApps) {
        ReviewAppItem(
            item = it,
            selected = state.selectedApp == it,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                onEvent(ChangeEnvironmentEvent.SelectReviewApp(it))
            }
        )
        // The spacer is inside each item, so the last entry is also followed by 8dp.
        Spacer(modifier = Modifier.height(8.dp))
    }
}

@Composable
private fun LazyItemScope.customEnvironmentFields(
    state: ChangeEnvironmentState,
    onEvent: (ChangeEnvironmentEvent) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Both fields show exactly the text held in state. Typing only sends an event, so the text
        // changes only once the caller feeds the new value back.
        ChangeEnvironmentInputField(
            modifier = Modifier.fillMaxWidth(),
            label = "Username",
            value = state.reviewUsername,
            onValueChange = { onUsernameChanged(onEvent, it) }
        )
        Spacer(modifier = Modifier.height(6.dp))
        ChangeEnvironmentInputField(
            modifier = Modifier.fillMaxWidth(),
            label = "Password",
            value = state.reviewPassword,
            onValueChange = { onPasswordChanged(onEvent, it) }
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Disabled while `reviewAppsLoading` is true, so `OnSubmitReview` cannot be sent again
        // until the state reports loading has finished.
        BmxButton(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .width(180.dp)
                .height(45.dp),
            text = "Get environments",
            enabled = !state.reviewAppsLoading,
            onClick = { onGetEnvironmentsClick(onEvent) }
        )
        Divider(
            modifier = Modifier.padding(vertical = 16.dp),
            color = ButterflyThemeAccessor.colors.divider
        )
    }
}

private fun onUsernameChanged(
    onEvent: (ChangeEnvironmentEvent) -> Unit,
    username: String
) {
    onEvent(ChangeEnvironmentEvent.OnReviewUserNameChanged(username))
}

private fun onPasswordChanged(
    onEvent: (ChangeEnvironmentEvent) -> Unit,
    password: String
) {
    onEvent(ChangeEnvironmentEvent.OnReviewPasswordChanged(password))
}

private fun onGetEnvironmentsClick(
    onEvent: (ChangeEnvironmentEvent) -> Unit
) {
    // Fetching review apps is requested with `OnSubmitReview`; the credentials are not sent here
    // and must already be held by the receiver.
    onEvent(ChangeEnvironmentEvent.OnSubmitReview)
}

@Composable
private fun ChangeEnvironmentScreenHeader(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit = {}
) {
    BmxDetailsHeader(
        modifier = modifier,
        title = "Change Environment",
        endContent = {
            IconButton(
                modifier = Modifier
                    .padding(end = 24.dp)
                    .size(20.dp),
                content = ChangeEnvironmentSingletons.closeIconLambda,
                onClick = onBackClick
            )
        }
    )
}

@Composable
private fun ChangeEnvironmentInputField(
    modifier: Modifier = Modifier,
    label: String = "",
    value: String = "",
    onValueChange: (String) -> Unit = {},
) {
    // The label also serves as the placeholder, and `singleLine` keeps Enter from adding a
    // newline. Unfocused label and indicator use `inactiveColor`; focused ones use the theme's
    // primary color.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        placeholder = { Text(label) },
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            textColor = ButterflyThemeAccessor.colors.text.primary,
            cursorColor = ButterflyThemeAccessor.colors.text.primary,
            backgroundColor = ButterflyThemeAccessor.colors.background.primary,
            focusedIndicatorColor = ButterflyThemeAccessor.colors.primary,
            unfocusedIndicatorColor = inactiveColor,
            focusedLabelColor = ButterflyThemeAccessor.colors.primary,
            unfocusedLabelColor = inactiveColor
        ),
        shape = RoundedCornerShape(30.dp)
    )
}
