/*
 * Builds the account tab. It shows a greeting header, then either a permission banner or a
 * profile-photo banner, then a scrollable list of menu options, an about section and a sign-out
 * row, with a loader, an error toast and a consent dialog layered on top. AccountScreen collects
 * flows from the preferences view model and the consent view model. Every row click becomes an
 * AccountDestination passed up through onEvent, except data-collection management, which opens the
 * consent dialog on this screen. Permission prompts come from CheckForPermissions, which runs on
 * each composition and rebuilds the list of missing permissions. Menu rows are mapped to
 * destinations by their category and title resource in onAccountOptionClick.
 */
package com.elnorel.elnorel.feature.account

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.banner.NotificationBanner
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.consent.ConsentDialogAction
import com.elnorel.elnorel.feature.consent.ConsentViewModel
import com.elnorel.elnorel.model.domain.MenuCategory
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.dto.NotificationData
import com.elnorel.elnorel.utils.PermissionChecker
import com.fullstory.compose.fsMask
import app.consent.showConsentDialog
import app.component.HorizontalDivider
import app.ui.compose.BmxCircleLoader
import logging3.AppLogger
import app.bmx.BmxMenuOption
import app.theme.ButterflyThemeAccessor

/**
 * Root of the account screen. The two view models supply all state, and onEvent receives every
 * destination this screen cannot handle itself.
 */
@Composable
fun AccountScreen(
    viewModel: AccountPreferencesViewModel,
    consentViewModel: ConsentViewModel,
    modifier: Modifier = Modifier,
    onEvent: (AccountDestination) -> Unit
) {
    // Drives the overlay below the column: a loader while loading, a log line on success, and a
    // logged error with a toast on failure.
    val accountUserState by viewModel.accountState.collectAsStateWithLifecycle()
    // Holds a Result, so the greeting row appears only once a user is present and is simply left
    // out on failure.
    val userInfoResult by viewModel.currentUser.collectAsState()
    val displayInfoResults by viewModel.menuOptions.collectAsState()
    val showAddImageBanner by viewModel.showAddPhotoBanner.collectAsState()
    val consentViewState by consentViewModel.state.collectAsStateWithLifecycle()
    // Captured once here so that the permission checks, the toast and the string lookups all use
    // the same context.
    val context = LocalContext.current
    // This value survives recomposition but not recreation.
    val pendingNotifications = remember { mutableStateOf<List<NotificationData>>(emptyList()) }

    // Runs during every composition of AccountScreen, not once. Each pass replaces the pending
    // list with a freshly built one, so a permission granted outside the app drops off on the next
    // recomposition.
    CheckForPermissions(viewModel = viewModel, context = context) { missingPermissions ->
        pendingNotifications.value = missingPermissions
    }

    // The key passed in is the same preference name that CheckForPermissions reads. Once the view
    // model reads it back as true, the rebuilt list also leaves that prompt out.
    fun handleGrantSelected(permissionKey: String) {
        viewModel.setBooleanPreference(permissionKey, true)
        // Steps through the pending prompts one at a time. The granted prompt leaves the list, so
        // the next one comes first, and the last grant hides the banner.
        pendingNotifications.value = pendingNotifications.value.filterNot { it.permissionKey == permissionKey }
    }
    // Routes row clicks. Only ManageDataCollection is handled locally; every other destination is
    // forwarded unchanged.
    fun handleEvent(event: AccountDestination) {
        when (event) {
            // The consent settings are shown as a dialog on this screen
            AccountDestination.ManageDataCollection ->
                consentViewModel.onAction(ConsentDialogAction.ShowConsentDialog.INSTANCE)
            else -> onEvent(event)
        }
    }

    // The Box lets the loader and the consent dialog draw over the column instead of pushing it
    // down.
    Surface(modifier = modifier.fillMaxSize()) {
        Box {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ButterflyThemeAccessor.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                userInfoResult.getOrNull()?.let { user ->
                    UserInfoRow(user)
                }
                // Show permission prompt banners or profile photo banner
                val notification = pendingNotifications.value.firstOrNull()
                // The permission banner shows as long as there is something to ask for
                if (notification != null) {
                    // Only the first pending prompt is shown. Its order comes from
                    // CheckForPermissions, so the microphone and camera prompt comes before the
                    // notification prompt when both are missing. The button grants by writing the
                    // preference, and a tap on the banner body opens the app permissions screen.
                    NotificationBanner(
                        title = notification.title,
                        description = notification.message,
                        buttonText = notification.buttonText,
                        colors = ButterflyThemeAccessor.colors.banner,
                        icon = notification.icon,
                        isDismissible = false,
                        onGrantClick = { handleGrantSelected(notification.permissionKey) },
                        onClickClick = { onEvent(AccountDestination.AppPermissions) }
                    )
                } else if (showAddImageBanner) {
                    // Shown only when no permission prompt is pending, so the two banners never
                    // appear together. The button only dismisses the banner through the view
                    // model, while a tap on the banner body opens account details.
                    NotificationBanner(
                        title = stringResource(R.string.add_profile_photo_banner_title),
                        description = stringResource(R.string.add_profile_photo_banner_message),
                        buttonText = stringResource(R.string.add_photo),
                        colors = ButterflyThemeAccessor.colors.banner,
                        icon = Icons.Filled.AccountCircle,
                        isDismissible = false,
                        onGrantClick = { viewModel.dismissAddPhotoBanner() },
                        onClickClick = { onEvent(AccountDestination.AccountDetailsScreen) }
                    )
                }

                // Release status is read directly from the view model on each composition and only
                // controls whether the extra build text appears in the version row.
                ScrollableContentBelowUserInfo(
                    options = displayInfoResults,
                    isRelease = viewModel.isReleaseBuild(),
                    showConsentSettings = consentViewState.showConsentSettings,
                    onEvent = { handleEvent(it) }
                )
            }
            // This is evaluated in composition, so the Success log call runs again whenever this
            // Box recomposes in that state. The Error log and toast come once per error state.
            when (val accountState = accountUserState) {
                is AccountUserState.Loading -> {
                    // Fills the Box and centres the spinner over the content, which stays composed
                    // underneath.
                    BmxCircleLoader(modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center))
                }

                is AccountUserState.Success -> {
                    AppLogger.coreLogger.get().info("AccountScreen", "BmxUser successfully loaded")
                }

                is AccountUserState.Error -> {
                    // Looked up outside the effect because stringResource needs composition and
                    // cannot be called inside the coroutine.
                    val message = stringResource(R.string.account_preferences_error_contact_support)
                    // Keyed on the error state object, so the log and toast repeat only when a
                    // different, unequal Error value arrives, not on every recomposition.
                    LaunchedEffect(accountState) {
                        AppLogger.coreLogger.get().error(
                            "AccountScreen",
                            accountState.error.stackTraceToString()
                        )
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Dialog visibility is owned by the consent view model. Both buttons report back
            // through onAction, and that state hides the dialog again.
            if (consentViewState.showDialog) {
                showConsentDialog(
                    onOptOut = { consentViewModel.onAction(ConsentDialogAction.DeclineConsent.INSTANCE) },
                    onOptIn = { consentViewModel.onAction(ConsentDialogAction.AcceptConsent.INSTANCE) },
                )
            }
        }
    }
}

/**
 * Holds everything below the header and banner in one scrolling column, so the header and banner
 * stay fixed while the options scroll.
 */
@Composable
fun ScrollableContentBelowUserInfo(
    options: List<BmxMenuOption>,
    isRelease: Boolean,
    showConsentSettings: Boolean,
    onEvent: (AccountDestination) -> Unit
) {
    // Remembered here, so the scroll position survives recomposition of this column.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier.verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The order here is the on-screen order: menu options, divider, about section, divider,
        // sign out.
        AccountOptionsList(options, showConsentSettings, onEvent)
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        AboutSection(isRelease) { onEvent(it) }
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        SignOutRow { onEvent(it) }
        // Leaves empty space below sign out so that the last row can scroll clear of the bottom
        // edge.
        Spacer(modifier = Modifier.height(72.dp))
    }
}

/**
 * Renders the view model's options in the order given. Entries titled with the preferences
 * resource become a section header instead of a clickable row.
 */
@Composable
fun AccountOptionsList(
    options: List<BmxMenuOption>,
    showConsentSettings: Boolean,
    onEvent: (AccountDestination) -> Unit
) {
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title resource id doubles as the row's identity. Two options with the same title id
        // render identically and navigate to the same place.
        options.forEach { option ->
            if (option.titleResId == R.string.account_option_preferences) {
                PreferencesOptionRow(option)
            } else {
                AccountOptionRow(option, onEvent)
            }
        }
        // Added after all view model options, so the consent row always comes last in this list
        // when it is enabled.
        if (showConsentSettings) {
            AccountOptionRow(
                text = stringResource(R.string.consent_settings_row_title),
                onClick = { onEvent(AccountDestination.ManageDataCollection) }
            )
        }
    }
}

/**
 * Draws a divider and a non-clickable section title, so the preference options after it read as a
 * separate group.
 */
@Composable
fun PreferencesOptionRow(option: BmxMenuOption) {
    val text = stringResource(option.titleResId)
    // Any other title draws nothing at all, because the divider and the text are both inside this
    // check.
    if (option.titleResId == R.string.account_option_preferences) {
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            color = ButterflyThemeAccessor.colors.content.sectionTitle,
            style = ButterflyThemeAccessor.typography.sectionTitle
        )
    }
}

/**
 * Public clickable row for a view model option. The click goes through onAccountOptionClick, which
 * decides the destination from the option itself.
 */
@Composable
fun AccountOptionRow(option: BmxMenuOption, onEvent: (AccountDestination) -> Unit) {
    val text = stringResource(option.titleResId)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onAccountOptionClick(option, onEvent) }
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = ButterflyThemeAccessor.colors.content.primary,
            style = ButterflyThemeAccessor.typography.body
        )
        Icon(
            painter = painterResource(id = R.drawable.ic_chevron_right_unselected),
            contentDescription = "Chevron Icon",
            tint = ButterflyThemeAccessor.colors.icon.secondary
        )
    }
}

/**
 * Private overload for rows that carry only a text and their own click action, as used by the
 * consent row and the about section. Its layout matches the option row.
 */
@Composable
private fun AccountOptionRow(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = ButterflyThemeAccessor.colors.content.primary,
            style = ButterflyThemeAccessor.typography.body
        )
        Icon(
            painter = painterResource(id = R.drawable.ic_chevron_right_unselected),
            contentDescription = "Chevron Icon",
            tint = ButterflyThemeAccessor.colors.icon.secondary
        )
    }
}

/**
 * Two-level lookup, first on category and then on title resource. For example, a PREFERENCES
 * option titled account_option_appearance sends AppearanceScreen, while an option whose title has
 * no branch here sends nothing.
 */
private fun onAccountOptionClick(
    option: BmxMenuOption,
    onEvent: (AccountDestination) -> Unit
) {
    when (option.category) {
        // Only these five titles navigate within the account category. Any other title in ACCOUNT
        // is silently ignored.
        MenuCategory.ACCOUNT -> when (option.titleResId) {
            R.string.account_option_account -> onEvent(AccountDestination.AccountDetailsScreen)
            R.string.account_option_my_access -> onEvent(AccountDestination.MyPinScreen)
            R.string.account_option_my_vehicles -> onEvent(AccountDestination.MyVehiclesScreen)
            R.string.account_option_salto_ks_lock -> onEvent(AccountDestination.RalvaTiaScreen)
            R.string.account_option_manage_virtual_fobs -> onEvent(AccountDestination.ManageVirtualFobsScreen)
        }

        // The preferences section header is never routed here, because AccountOptionsList renders
        // it with PreferencesOptionRow instead.
        MenuCategory.PREFERENCES -> when (option.titleResId) {
            R.string.account_option_preferences_calls -> onEvent(AccountDestination.Calls)
            R.string.account_option_preferences_activity_messages -> onEvent(AccountDestination.ActivityMessagesScreen)
            R.string.account_option_preferences_away_message -> onEvent(AccountDestination.AwayMessageScreen)
            R.string.account_option_appearance -> onEvent(AccountDestination.AppearanceScreen)
        }
    }
}

/**
 * Greeting header built by formatting the user's first name into a string resource. The text is
 * limited to one line and ends with an ellipsis when the name is long.
 */
@Composable
fun UserInfoRow(currentUser: BmxUser) {
    Box(
        modifier = Modifier
            .background(ButterflyThemeAccessor.colors.content.headerBackground)
            .fillMaxWidth()
    ) {
        // fsMask marks the greeting, which contains the user's name, for masking by the FullStory
        // session capture library.
        Text(
            text = stringResource(R.string.account_header_hello_user, currentUser.firstName),
            modifier = Modifier
                .padding(start = 24.dp, end = 32.dp, top = 22.dp, bottom = 14.dp)
                .fillMaxWidth()
                .fsMask(),
            color = ButterflyThemeAccessor.colors.content.onHeader,
            style = ButterflyThemeAccessor.typography.headline.copy(
                fontSize = 22.sp,
                lineHeight = 28.sp
            ),
            textAlign = TextAlign.Start,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Fixed links that do not depend on the view model's option list, followed by the version row.
 */
@Composable
private fun AboutSection(isRelease: Boolean, onEvent: (AccountDestination) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.about),
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            color = ButterflyThemeAccessor.colors.content.sectionTitle,
            style = ButterflyThemeAccessor.typography.sectionTitle
        )
        AccountOptionRow(text = stringResource(R.string.account_preferences_contact_support)) {
            onEvent(AccountDestination.ContactSupportEvent)
        }
        AccountOptionRow(text = stringResource(R.string.privacy_policy)) {
            onEvent(AccountDestination.PrivacyPolicyEvent)
        }
        AccountOptionRow(text = stringResource(R.string.terms_of_service)) {
            onEvent(AccountDestination.TermsOfServiceEvent)
        }
        // The build text is shown only when isRelease is false.
        AppVersionRow(isRelease)
    }
}

/**
 * The label takes all remaining width through its weight, which pushes the version text to the end
 * of the row.
 */
@Composable
private fun AppVersionRow(isRelease: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Version",
            modifier = Modifier.weight(1f),
            color = ButterflyThemeAccessor.colors.content.primary,
            style = ButterflyThemeAccessor.typography.body
        )
        Text(
            text = "1.62.0",
            color = ButterflyThemeAccessor.colors.content.secondary,
            style = ButterflyThemeAccessor.typography.caption
        )
        // Extra build text that appears beside the version only when the build is not a release
        // build.
        if (!isRelease) {
            Text(
                text = "(1914136292)",
                modifier = Modifier.padding(start = 8.dp),
                color = ButterflyThemeAccessor.colors.content.secondary,
                style = ButterflyThemeAccessor.typography.caption
            )
        }
    }
}

/**
 * Rendered as a single clickable text with the error colour, not as a chevron row. Sign-out itself
 * is handled by whoever receives LogOutEvent.
 */
@Composable
private fun SignOutRow(onEvent: (AccountDestination) -> Unit) {
    Text(
        text = stringResource(R.string.account_preferences_sign_out),
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onEvent(AccountDestination.LogOutEvent) }
            .padding(horizontal = 24.dp, vertical = 12.dp),
        color = ButterflyThemeAccessor.colors.content.error,
        style = ButterflyThemeAccessor.typography.action
    )
}

/**
 * Marked composable only because the button text uses stringResource. It starts no effect and
 * reports its result synchronously during composition. An empty list is sent when nothing is
 * missing, which clears the banner.
 */
@Composable
fun CheckForPermissions(
    viewModel: AccountPreferencesViewModel,
    context: Context,
    onPermissionsChecked: (List<NotificationData>) -> Unit // Callback to send the list of notifications
) {
    // A new checker is created on every composition, and the permission state is read again each
    // time.
    val permissionChecker = PermissionChecker()
    // Checks are added in a fixed order, microphone and camera first and then notifications. That
    // order decides which banner the screen shows first.
    val notifications = mutableListOf<NotificationData>()

    // Skip the prompt if the user chose not to be asked again
    if (!viewModel.getBooleanPreference("do_not_ask_again_camera_mic", false)) {
        // Check microphone and camera permissions
        if (!permissionChecker.hasMicrophoneAndCameraPermissions(context)) {
            // The permissionKey stored here is the same preference name read just above. Granting
            // from the banner writes it, which stops this prompt from being added again.
            notifications.add(
                NotificationData(
                    title = context.getString(R.string.permission_title_allow_microphone_camera),
                    message = context.getString(R.string.permission_microphone_camera_reason),
                    icon = Icons.Filled.Mic,
                    permissionKey = "do_not_ask_again_camera_mic",
                    buttonText = stringResource(R.string.permission_allow_access)
                )
            )
        }
    }
    // Checked separately from the camera and microphone prompt, so either one, both or neither can
    // be pending.
    if (!viewModel.getBooleanPreference("do_not_ask_again_notifications", false)) {
        // Check notification permissions
        if (!permissionChecker.hasNotificationPermission(context)) {
            // Here the button text reuses the notification title resource, unlike the camera and
            // microphone prompt, which has its own allow-access label.
            notifications.add(
                NotificationData(
                    title = context.getString(R.string.permission_title_allow_notifications),
                    message = context.getString(R.string.permission_notifications_reason),
                    icon = Icons.Filled.Notifications,
                    permissionKey = "do_not_ask_again_notifications",
                    buttonText = stringResource(R.string.permission_title_allow_notifications)
                )
            )
        }
    }
    // Send the list of notifications to the parent composable
    onPermissionsChecked(notifications)
}
