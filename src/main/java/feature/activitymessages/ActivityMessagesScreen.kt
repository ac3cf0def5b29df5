/*
 * Renders an account settings screen where the user turns notification channels on or off for two
 * groups, access activity and messages, and then saves them. Screen collects three view-model
 * flows and passes the two preference lists down through ScrollableContent to the two section
 * composables. Each section seeds local toggle state from its list, flips that state on tap and
 * sends the new value to the view model right away, so the view model holds the pending edits
 * until savePreferences is called from the Save button or the popup's retry. The Save button's
 * enabled flag and the result popup are driven only by view-model state.
 */
package feature.activitymessages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elnorel.elnorel.R
import app.component.BmxSwitcherWithLabel
import app.component.HorizontalDivider
import app.support.Logger2
import app.theme.AppTheme
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxButton
import com.elnorel.elnorel.component.bottom_sheet.BmxActivityIndicatorPopup
import component.header.BackAction
import component.header.BmxDetailsActionHeader
import com.elnorel.elnorel.feature.account.activity_messages.ActivityMessagesViewModel
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum

/**
 * onBackClicked defaults to a no-op, so the header's back action does nothing unless a caller
 * passes a handler.
 */
@Composable
fun Screen(viewModel: ActivityMessagesViewModel, onBackClicked: () -> Unit = {}) {
    // The tenant list feeds the access-activity section and the account list feeds the messages
    // section, as wired in the ScrollableContent call below. collectAsStateWithLifecycle stops
    // collecting while the lifecycle is below STARTED and resumes with the latest value.
    val tenantPreferences by viewModel.tenantOptionsState.collectAsStateWithLifecycle()
    val accountPreferences by viewModel.accountOptionsState.collectAsStateWithLifecycle()
    // The save status is passed unchanged to the popup overlay below, which decides from it what
    // to show.
    val saveStatus by viewModel.saveStatusState.collectAsStateWithLifecycle()
    AppTheme {
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxSize(),
            backgroundColor = ButterflyThemeAccessor.colors.background.primary
        ) {
            // Box stacks its children, so the popup declared after the Column draws over the
            // header and content. The Scaffold's content padding is applied here.
            Box(modifier = Modifier.padding(it), contentAlignment = Alignment.TopStart) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    BmxDetailsActionHeader(
                        title = stringResource(R.string.account_option_preferences_activity_messages),
                        modifier = Modifier.fillMaxWidth(),
                        leadingAction = BackAction(onClick = onBackClicked)
                    )
                    // Arguments are positional: tenantPreferences goes to doorNotificationsPrefs
                    // and accountPreferences to messageNotificationsPrefs, so swapping them would
                    // show each list under the other heading.
                    ScrollableContent(
                        viewModel,
                        tenantPreferences,
                        accountPreferences,
                        Modifier.background(ButterflyThemeAccessor.colors.background.primary)
                    )
                }
                // Overlay showing the progress/result of saving the preferences
                BmxActivityIndicatorPopup(
                    action = saveStatus,
                    onDismiss = { viewModel.clearSaveStatus() },
                    onRetry = { viewModel.savePreferences() }
                )
            }

        }
    }
}

/**
 * Lays out the access section, a divider, the messages section and the Save button in one
 * vertically scrolling column. The caller's modifier is applied before the height and scroll
 * modifiers.
 */
@Composable
fun ScrollableContent(
    viewModel: ActivityMessagesViewModel,
    doorNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    messageNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    modifier: Modifier = Modifier
) {
    // Unlike the flows in Screen, this one is collected with collectAsState, which keeps
    // collecting regardless of lifecycle. It alone decides whether the Save button is enabled.
    val canSave by viewModel.canSaveState.collectAsState()
    Column(
        modifier = modifier
            .fillMaxHeight()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AccessActivitySettings(doorNotificationsPrefs, viewModel)
        HorizontalDivider.divider()
        MessagesSettings(messageNotificationsPrefs, viewModel)
        Spacer(modifier = Modifier.weight(1f))
        // Tapping Save calls savePreferences, the same call the popup's retry makes, so both paths
        // save through one method.
        BmxButton(
            text = stringResource(id = R.string.manage_pin_save),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 16.dp),
            enabled = canSave,
            onClick = { viewModel.savePreferences() }
        )
    }
}

/**
 * Messages section with three channels: app notification, email and SMS. Every toggle here reports
 * through updateSmsPreference, with the enum telling the view model which channel changed, while
 * the access section uses updateNotificationPreference.
 */
@Composable
fun MessagesSettings(
    messageNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    viewModel: ActivityMessagesViewModel
) {
    // Toggle states are re-seeded whenever the incoming preferences change
    var isNotificationEnabled by
        remember(messageNotificationsPrefs) { mutableStateOf(messageNotificationsPrefs.contains(TenantNotificationPreferenceEnum.NOTIFICATION)) }
    // remember compares its key with equals, so a newly emitted list with the same entries keeps
    // the current toggle values, and only a change in contents resets them. Example: prefs [EMAIL]
    // seeds notification off, email on and SMS off.
    var isEmailEnabled by
        remember(messageNotificationsPrefs) { mutableStateOf(messageNotificationsPrefs.contains(TenantNotificationPreferenceEnum.EMAIL)) }
    var isSmsEnabled by
        remember(messageNotificationsPrefs) { mutableStateOf(messageNotificationsPrefs.contains(TenantNotificationPreferenceEnum.SMS)) }
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 32.dp)
            .background(ButterflyThemeAccessor.colors.background.primary)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            Text(
                text = stringResource(R.string.account_option_preferences_messages),
                color = ButterflyThemeAccessor.colors.text.primary,
                style = ButterflyThemeAccessor.typography.titleMedium
            )
            Text(
                text = stringResource(R.string.account_option_activity_messages_copy),
                color = ButterflyThemeAccessor.colors.text.secondary,
                style = ButterflyThemeAccessor.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(24.dp))
            BmxSwitcherWithLabel(
                label = stringResource(R.string.notification_messages_activity_app_notifications),
                checked = isNotificationEnabled,
                width = 35.dp,
                height = 5.dp
            ) {
                // Local state is flipped first so the log line and the view-model call both carry
                // the new value. Example: from off, a tap makes it true and sends
                // updateSmsPreference(NOTIFICATION, true). The switch redraws from this local
                // state at once, without waiting for the view model to emit a new list.
                isNotificationEnabled = !isNotificationEnabled
                Logger2.info("ActivityMessagesScreen", "UPDATING messageNotificationsPrefs isNotificationEnabled $isNotificationEnabled")
                viewModel.updateSmsPreference(
                    TenantNotificationPreferenceEnum.NOTIFICATION,
                    isNotificationEnabled
                )
            }
            Spacer(modifier = Modifier.height(32.dp))
            BmxSwitcherWithLabel(
                label = stringResource(R.string.notification_messages_activity_emails),
                checked = isEmailEnabled,
                width = 35.dp,
                height = 5.dp
            ) {
                isEmailEnabled = !isEmailEnabled
                Logger2.info("ActivityMessagesScreen", "UPDATING messageNotificationsPrefs isEmailEnabled $isEmailEnabled")
                viewModel.updateSmsPreference(
                    TenantNotificationPreferenceEnum.EMAIL,
                    isEmailEnabled
                )
            }
            Spacer(modifier = Modifier.height(32.dp))
            // Only this section has an SMS switch. With prefs [EMAIL], a tap sets isSmsEnabled to
            // true and sends updateSmsPreference(SMS, true).
            BmxSwitcherWithLabel(
                label = stringResource(R.string.account_option_acitivity_sms_text),
                checked = isSmsEnabled,
                width = 35.dp,
                height = 5.dp
            ) {
                isSmsEnabled = !isSmsEnabled
                Logger2.info("ActivityMessagesScreen", "UPDATING messageNotificationsPrefs isSmsEnabled $isSmsEnabled")
                viewModel.updateSmsPreference(TenantNotificationPreferenceEnum.SMS, isSmsEnabled)
            }
        }
    }
}

/**
 * Access-activity section with two channels, app notification and email, and no SMS switch. Its
 * toggles report through updateNotificationPreference.
 */
@Composable
fun AccessActivitySettings(
    doorNotificationsPrefs: List<TenantNotificationPreferenceEnum>,
    viewModel: ActivityMessagesViewModel
) {
    // Toggle states are re-seeded whenever the incoming preferences change
    var isEmailEnabled by
        remember(doorNotificationsPrefs) { mutableStateOf(doorNotificationsPrefs.contains(TenantNotificationPreferenceEnum.EMAIL)) }
    // With doorNotificationsPrefs empty, both switches start off. A list holding only SMS also
    // leaves both off, because this section never reads SMS.
    var isNotificationEnabled by
        remember(doorNotificationsPrefs) { mutableStateOf(doorNotificationsPrefs.contains(TenantNotificationPreferenceEnum.NOTIFICATION)) }
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 32.dp)
            .background(ButterflyThemeAccessor.colors.background.primary)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            Text(
                text = stringResource(R.string.recent_content_activity_door_release),
                color = ButterflyThemeAccessor.colors.text.primary,
                style = ButterflyThemeAccessor.typography.titleMedium
            )
            Text(
                text = stringResource(R.string.account_option_access_activity_copy),
                color = ButterflyThemeAccessor.colors.text.secondary,
                style = ButterflyThemeAccessor.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(24.dp))
            BmxSwitcherWithLabel(
                label = stringResource(R.string.notification_messages_activity_app_notifications),
                checked = isNotificationEnabled,
                width = 35.dp,
                height = 5.dp
            ) {
                // Same flip-then-send order as the messages section, so the logged and sent value
                // is the state after the tap.
                isNotificationEnabled = !isNotificationEnabled
                Logger2.info("ActivityMessagesScreen", "UPDATING Door isNotificationEnabled $isNotificationEnabled")
                // Only the enum argument tells the view model which channel changed. Here a tap
                // from off sends updateNotificationPreference(NOTIFICATION, true).
                viewModel.updateNotificationPreference(
                    TenantNotificationPreferenceEnum.NOTIFICATION,
                    isNotificationEnabled
                )
            }
            Spacer(modifier = Modifier.height(32.dp))
            BmxSwitcherWithLabel(
                label = stringResource(R.string.notification_messages_activity_emails),
                checked = isEmailEnabled,
                width = 35.dp,
                height = 5.dp
            ) {
                // Example: with doorNotificationsPrefs [EMAIL], the switch starts on, and a tap
                // sets it off and sends updateNotificationPreference(EMAIL, false).
                isEmailEnabled = !isEmailEnabled
                Logger2.info("ActivityMessagesScreen", "UPDATING Door isEmailEnabled $isEmailEnabled")
                viewModel.updateNotificationPreference(
                    TenantNotificationPreferenceEnum.EMAIL,
                    isEmailEnabled
                )
            }
        }
    }
}
