/*
 * Renders a settings screen with two groups of delivery-channel switches and a save button, all
 * driven by one ActivityMessagesViewModel. ActivityMessagesScreen collects availableChannels,
 * notificationChannels and saveStatus and passes the two lists down. Each section seeds its
 * switches from whether its list contains NOTIFICATION, EMAIL or SMS. A tap flips a local switch
 * state and reports the new value to the view model: setDoorDeliveryPreference for the first
 * group, setDeliveryPreference for the second. The save button is enabled from hasChanges and
 * calls savePreferences, and the resulting saveStatus drives a popup.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.activity_messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.account.DividerComponent
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ActivityIndicatorPopup
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.ui.compose.theme.BmxTheme
import com.elnorel.elnorel.widgets.composables.BmxSwitcher
import com.elnorel.gql.type.TenantNotificationPreferenceEnum

import logging.Logger

import theme.AppTheme

/**
 * Top-level screen that wires the view model's flows into the layout. The three flows are
 * collected with collectAsStateWithLifecycle, so collection stops while the lifecycle is below
 * STARTED. onBack defaults to a no-op, so the header's back action does nothing unless a caller
 * supplies it.
 */
@Composable
fun ActivityMessagesScreen(
    viewModel: ActivityMessagesViewModel,
    onBack: () -> Unit = {}
) {
    // availableChannels feeds the first (door) section. Each new emission re-keys that section's
    // switch states.
    val doorNotificationsPrefs by viewModel.availableChannels.collectAsStateWithLifecycle()
    // notificationChannels feeds the messages section in the same way.
    val messageNotificationsPrefs by viewModel.notificationChannels.collectAsStateWithLifecycle()
    val activityIndicatorState by viewModel.saveStatus.collectAsStateWithLifecycle()
    BmxTheme {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxSize(),
            backgroundColor = AppTheme.colors.base.background
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .padding(innerPadding)
            ) {
                // The header sits above the scrolling content. The popup is declared after this
                // Column in the Box, so it draws on top of both.
                Column {
                    BmxDetailsActionHeader(
                        title = stringResource(R.string.account_option_preferences_activity_messages),
                        modifier = Modifier.fillMaxWidth(),
                        backAction = BackAction(remember(onBack) { { onBack() } })
                    )
                    ActivityMessagesScrollableContent(
                        viewModel = viewModel,
                        doorNotificationsPrefs = doorNotificationsPrefs,
                        messageNotificationsPrefs = messageNotificationsPrefs,
                        modifier = Modifier.background(AppTheme.colors.base.surface)
                    )
                }

                // The popup follows saveStatus. Dismissing it or accepting it clears the status.
                ActivityIndicatorPopup(
                    activityIndicatorState = activityIndicatorState,
                    onDismiss = { viewModel.clearSaveStatus() },
                    onAcceptSuccess = { viewModel.clearSaveStatus() }
                )
            }
        }
    }
}

/**
 * Lays out both preference sections, a divider and the save button in one vertically scrolling
 * column. It reads hasChanges itself rather than taking it as a parameter.
 */
@Composable
fun ActivityMessagesScrollableContent(
    viewModel: ActivityMessagesViewModel,
    doorNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    messageNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    modifier: Modifier = Modifier,
) {
    // collectAsState follows hasChanges without lifecycle awareness. While it is false the save
    // button is disabled.
    val isSaveEnabled by viewModel.hasChanges.collectAsState()
    val scrollableState = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxHeight()
            .verticalScroll(scrollableState)
    ) {
        AccessActivitySettingsScreen(doorNotificationsPrefs = doorNotificationsPrefs, viewModel = viewModel)
        DividerComponent()
        MessagesSettingsScreen(messageNotificationsPrefs = messageNotificationsPrefs, viewModel = viewModel)
        Spacer(modifier = Modifier.weight(1f))
        BmxButton(
            buttonText = stringResource(R.string.manage_pin_save),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 16.dp),
            isButtonEnabled = isSaveEnabled,
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp)
        ) {
            // Saving is left entirely to the view model. Its outcome comes back through
            // saveStatus, which ActivityMessagesScreen shows in the popup.
            viewModel.savePreferences()
        }
    }
}

/**
 * Door section with two switches, app notifications and email. An SMS entry in
 * doorNotificationsPrefs has no switch here and is ignored.
 */
@Composable
fun AccessActivitySettingsScreen(
    doorNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    viewModel: ActivityMessagesViewModel
) {
    // Both switch states are remembered with the list as key, so a new list resets them. remember
    // compares keys with equals, so an equal list keeps any local edits. Example: prefs [EMAIL]
    // gives email on and app notifications off.
    val doorToggleEmailState = remember(doorNotificationsPrefs) { mutableStateOf(doorNotificationsPrefs.contains(TenantNotificationPreferenceEnum.EMAIL)) }
    val doorToggleAppNotificationState = remember(doorNotificationsPrefs) { mutableStateOf(doorNotificationsPrefs.contains(TenantNotificationPreferenceEnum.NOTIFICATION)) }
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 32.dp)
            .background(AppTheme.colors.base.surface)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            Text(
                text = stringResource(R.string.recent_content_activity_door_release),
                color = AppTheme.colors.text.primaryText,
                style = AppTheme.typography.heading
            )
            Text(
                text = stringResource(R.string.account_option_access_activity_copy),
                color = AppTheme.colors.base.secondaryText,
                style = AppTheme.typography.body
            )
            Spacer(modifier = Modifier.height(24.dp))

            // The switch shows the local state, not the view model's list. The two can differ
            // until the view model emits a new list.
            BmxSwitcher(
                stringResource(R.string.notification_messages_activity_app_notifications),
                doorToggleAppNotificationState.value,
                height = 35.dp,
                padding = 5.dp,
                onClick = {
                    doorToggleAppNotificationState.value = !doorToggleAppNotificationState.value
                    Logger.e("ActivityMessagesScreen", "UPDATING Door isNotificationEnabled ${doorToggleAppNotificationState.value}")
                    viewModel.setDoorDeliveryPreference(TenantNotificationPreferenceEnum.NOTIFICATION, doorToggleAppNotificationState.value)
                }
            )
            Spacer(modifier = Modifier.height(32.dp))
            BmxSwitcher(
                stringResource(R.string.notification_messages_activity_emails),
                doorToggleEmailState.value,
                height = 35.dp,
                padding = 5.dp,
                onClick = {
                    doorToggleEmailState.value = !doorToggleEmailState.value
                    Logger.e("ActivityMessagesScreen", "UPDATING Door isEmailEnabled ${doorToggleEmailState.value}")
                    viewModel.setDoorDeliveryPreference(TenantNotificationPreferenceEnum.EMAIL, doorToggleEmailState.value)
                }
            )
        }
    }
}

/**
 * Messages section with three switches: app notifications, email and SMS. It reports changes
 * through setDeliveryPreference, not setDoorDeliveryPreference, so the two groups never write to
 * the same setter.
 */
@Composable
fun MessagesSettingsScreen(
    messageNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    viewModel: ActivityMessagesViewModel
) {
    // These three states are keyed on messageNotificationsPrefs and reset together on a new,
    // unequal list. Example: [NOTIFICATION, SMS] gives app notifications on, email off and SMS on.
    val messagesToggleAppNotificationState = remember(messageNotificationsPrefs) { mutableStateOf(messageNotificationsPrefs.contains(TenantNotificationPreferenceEnum.NOTIFICATION)) }
    val messagesToggleEmailState = remember(messageNotificationsPrefs) { mutableStateOf(messageNotificationsPrefs.contains(TenantNotificationPreferenceEnum.EMAIL)) }
    val messagesToggleSmsState = remember(messageNotificationsPrefs) { mutableStateOf(messageNotificationsPrefs.contains(TenantNotificationPreferenceEnum.SMS)) }
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 32.dp)
            .background(AppTheme.colors.base.surface)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            Text(
                text = stringResource(R.string.account_option_preferences_messages),
                color = AppTheme.colors.text.primaryText,
                style = AppTheme.typography.heading
            )
            Text(
                text = stringResource(R.string.account_option_activity_messages_copy),
                color = AppTheme.colors.base.secondaryText,
                style = AppTheme.typography.body
            )
            Spacer(modifier = Modifier.height(24.dp))

            BmxSwitcher(
                stringResource(R.string.notification_messages_activity_app_notifications),
                messagesToggleAppNotificationState.value,
                height = 35.dp,
                padding = 5.dp,
                onClick = {
                    messagesToggleAppNotificationState.value = !messagesToggleAppNotificationState.value
                    Logger.e("ActivityMessagesScreen", "UPDATING messageNotificationsPrefs isNotificationEnabled ${messagesToggleAppNotificationState.value}")
                    viewModel.setDeliveryPreference(TenantNotificationPreferenceEnum.NOTIFICATION, messagesToggleAppNotificationState.value)
                }
            )
            Spacer(modifier = Modifier.height(32.dp))
            BmxSwitcher(
                stringResource(R.string.notification_messages_activity_emails),
                messagesToggleEmailState.value,
                height = 35.dp,
                padding = 5.dp,
                onClick = {
                    messagesToggleEmailState.value = !messagesToggleEmailState.value
                    Logger.e("ActivityMessagesScreen", "UPDATING messageNotificationsPrefs isEmailEnabled ${messagesToggleEmailState.value}")
                    viewModel.setDeliveryPreference(TenantNotificationPreferenceEnum.EMAIL, messagesToggleEmailState.value)
                }
            )
            Spacer(modifier = Modifier.height(32.dp))
            BmxSwitcher(
                stringResource(R.string.account_option_acitivity_sms_text),
                messagesToggleSmsState.value,
                height = 35.dp,
                padding = 5.dp,
                onClick = {
                    messagesToggleSmsState.value = !messagesToggleSmsState.value
                    Logger.e("ActivityMessagesScreen", "UPDATING messageNotificationsPrefs isSmsEnabled ${messagesToggleSmsState.value}")
                    viewModel.setDeliveryPreference(TenantNotificationPreferenceEnum.SMS, messagesToggleSmsState.value)
                }
            )
        }
    }
}
