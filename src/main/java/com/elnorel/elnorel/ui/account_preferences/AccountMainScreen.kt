/*
 * Draws the account preferences screen in Compose: a greeting for the loaded user, an optional
 * permission prompt, the account options, an About section and a sign-out row. All user choices
 * leave the screen as AccountEvent values through one onEvent callback. AccountScreen collects
 * three view-model flows and runs CheckForPermissions on every composition to rebuild the list of
 * pending permission prompts. That list, a show flag and an index live in remembered state.
 * Dismissing a prompt writes its key through saveBooleanPreference, and CheckForPermissions reads
 * those same keys with getBooleanPreference to decide which prompts to build.
 */
package com.elnorel.elnorel.ui.account_preferences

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import com.elnorel.elnorel.domain.model.MenuCategory
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.ui.compose.components.HorizontalDivider
import com.elnorel.elnorel.ui.compose.components.loading.CircleLoader
import com.elnorel.elnorel.utils.PendingIntentFlags
import com.elnorel.elnorel.widgets.composables.InAppNotification
import com.elnorel.elnorel.R
import logging.Logger
import menu.AccountOption
import permissions.PermissionRequest
import theme.AppTheme

/**
 * Stacks a content column and a loading overlay in one Box. The overlay is drawn after the column,
 * so the loader sits on top of the options while loading.
 */
@Composable
fun AccountScreen(viewModel: AccountPreferencesViewModel, modifier: Modifier = Modifier, onEvent: (AccountEvent) -> Unit) {
    /* LOGIC */
    val loadingState = viewModel.loadingFlow.collectAsStateWithLifecycle()
    // getOrNull on this value decides whether the greeting row appears: a null result skips
    // UserInfoRow entirely, and the rest of the column still draws.
    val currentUserState = viewModel.currentUserFlow.collectAsState()
    val accountOptionsState = viewModel.accountOptionsFlow.collectAsState()

    /* BEHAVIOUR METHODS */
    val context = LocalContext.current
    // Holds the pending permission prompts across recompositions. currentPermissionIndex points
    // into this list.
    val permissionRequests = remember { mutableStateOf<List<PermissionRequest>>(emptyList()) }
    // Set to true during composition whenever the request list is non-empty. Only onDialogDismiss
    // sets it back to false, and only after the last request is removed.
    val showPermissionDialog = remember { mutableStateOf(false) }
    // Starts at 0 and is not written anywhere in this file, so the request shown is always the
    // head of the list.
    val currentPermissionIndex = remember { mutableStateOf(0) }
    // Persists the request's "do not ask again" key as true, then moves to the next pending
    // request. The dismissed request leaves the list, so the next one takes its place at the same
    // index, and the last dismissal hides the notification.
    fun onDialogDismiss(key: String) {
        // Stores true under the request's key. CheckForPermissions reads that key with a default
        // of false, so only an explicit dismissal marks a prompt as not to be asked again.
        viewModel.saveBooleanPreference(key, true)
        // Matching by key removes every request with that key. With the two keys built in
        // CheckForPermissions, at most one entry goes each time.
        val remaining = permissionRequests.value.filterNot { it.key == key }
        permissionRequests.value = remaining
        if (remaining.isEmpty()) {
            showPermissionDialog.value = false
        }
    }

    // Has no remember or effect around it, so it runs on each recomposition. Each run replaces the
    // whole list with a freshly built result, which may be empty.
    CheckForPermissions(viewModel, context) { result ->
        permissionRequests.value = result
    }
    // Once the flag is true, an empty list here does not reset it. The size check at the branch
    // below keeps the index inside the list.
    if (permissionRequests.value.isNotEmpty()) {
        showPermissionDialog.value = true
    }

    /* CONTENT */
    Surface(
        modifier = modifier.fillMaxSize(),
    ) {
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.base.background()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A null user just omits the greeting row. The prompt and options below still
                    // render.
                    currentUserState.value.getOrNull()?.let {
                        val bmxUser = it

                        UserInfoRow(currentUser = bmxUser)
                    }
                    // Both conditions must hold. For example, with two pending requests and index
                    // 0, the first request is drawn and the content goes below it. With an empty
                    // list, the else branch draws the options directly under the greeting.
                    if (showPermissionDialog.value && currentPermissionIndex.value < permissionRequests.value.size) {
                        val permissionRequest = permissionRequests.value[currentPermissionIndex.value]
                        InAppNotification(
                            title = permissionRequest.title,
                            message = permissionRequest.message,
                            buttonText = permissionRequest.buttonText,
                            painter = permissionRequest.painter,
                            isPrimary = showPermissionDialog.value,
                            onDismiss = { onDialogDismiss(permissionRequest.key) },
                            onConfirm = { onEvent(AccountEvent.AllowPermissions) },
                        )
                        // ScrollableContentBelowNotification has the same body as
                        // ScrollableContentBelowUserInfo. The branch only decides whether the
                        // notification sits above the scrolling content.
                        ScrollableContentBelowNotification(options = accountOptionsState.value, isProdEnvironment = viewModel.isProdEnvironment(), onEvent)
                    } else {
                        ScrollableContentBelowUserInfo(options = accountOptionsState.value, isProdEnvironment = viewModel.isProdEnvironment(), onEvent)
                    }
                }
                // Only Loading draws anything here. Error and Success produce a log line, and
                // Error also shows a toast; Error's log and toast come once per error state. Any
                // other state shows nothing.
                when (val state = loadingState.value) {
                    is UserState.Error -> {
                        // Read here rather than inside LaunchedEffect, because stringResource is a
                        // composable call and cannot run inside the effect's coroutine.
                        val message = stringResource(R.string.account_preferences_error_contact_support)
                        LaunchedEffect(state) {
                            Logger.get().error("AccountScreen", state.throwable.stackTraceToString())
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    is UserState.Loading -> CircleLoader(
                        modifier = Modifier
                            .fillMaxSize()
                            .wrapContentSize(Alignment.Center),
                    )
                    is UserState.Success -> {
                        // This runs in composition, not in an effect, so it logs again on every
                        // recomposition while Success holds.
                        Logger.get().info("AccountScreen", "BmxUser successfully loaded")
                    }
                    else -> {}
                }
            }
    }
}

/**
 * Builds the prompt list in a fixed order: camera and microphone first, then notifications. A
 * prompt is added only when its do-not-ask key is false and the matching permission is missing.
 * For example, an unset camera key with the camera permission denied, plus notifications already
 * granted, yields a one-item list.
 */
@Composable
fun CheckForPermissions(viewModel: AccountPreferencesViewModel, context: Context, onPermissionsChecked: (List<PermissionRequest>) -> Unit) {
    // A new helper is created on each call, and only its two permission checks are used here.
    val permissionsHelper = PendingIntentFlags()
    val permissions = mutableListOf<PermissionRequest>()
    // The key literal must match the PermissionRequest key below, since onDialogDismiss saves
    // whatever key the request carries.
    if (!viewModel.getBooleanPreference("do_not_ask_again_camera_mic", false) && !permissionsHelper.hasMicrophoneAndCameraPermissions(context)) {
        permissions.add(
            PermissionRequest(
                title = context.getString(R.string.permission_title_allow_microphone_camera),
                message = context.getString(R.string.permission_microphone_camera_reason),
                painter = painterResource(R.drawable.ic_microphone),
                key = "do_not_ask_again_camera_mic",
                buttonText = stringResource(R.string.permission_allow_access),
            ),
        )
    }
    // Checked independently of the first prompt, so both, either or neither may be added.
    if (!viewModel.getBooleanPreference("do_not_ask_again_notifications", false) && !permissionsHelper.hasNotificationPermission(context)) {
        permissions.add(
            PermissionRequest(
                title = context.getString(R.string.permission_title_allow_notifications),
                message = context.getString(R.string.permission_notifications_reason),
                painter = painterResource(R.drawable.ic_notifications),
                key = "do_not_ask_again_notifications",
                buttonText = stringResource(R.string.permission_title_allow_notifications),
            ),
        )
    }
    // Called synchronously during composition, with an empty list when nothing is pending.
    onPermissionsChecked(permissions)
}

@Composable
fun UserInfoRow(currentUser: BmxUser) {
    Box(
        modifier = Modifier
            .background(AppTheme.colors.surface.background())
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The first name fills the string resource's placeholder. maxLines = 1 with Ellipsis cuts
        // a long name at the end instead of wrapping it.
        Text(
            text = stringResource(R.string.account_header_hello_user, currentUser.getFirstName()),
            modifier = Modifier
                .padding(start = 24.dp, end = 32.dp, top = 22.dp, bottom = 14.dp)
                .fillMaxWidth(),
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Start,
            style = AppTheme.typography.headline.copy(fontSize = 22.sp, lineHeight = 28.sp),
            maxLines = 1,
            color = AppTheme.colors.surface.onBackground(),
        )
    }
}

@Composable
fun ScrollableContentBelowUserInfo(options: List<AccountOption>, isProdEnvironment: Boolean, onEvent: (AccountEvent) -> Unit) {
    // The scroll state is remembered inside this composable, so switching between the two content
    // variants starts each with its own state.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AccountOptionsList(options, onEvent)
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        AboutSection(isProdEnvironment) { onEvent(it) }
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        SignOutRow { onEvent(it) }
        // Leaves 72 dp of empty space at the end of the scroll.
        Spacer(modifier = Modifier.height(72.dp))
    }
}

@Composable
fun ScrollableContentBelowNotification(options: List<AccountOption>, isProdEnvironment: Boolean, onEvent: (AccountEvent) -> Unit) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AccountOptionsList(options, onEvent)
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        AboutSection(isProdEnvironment) { onEvent(it) }
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        SignOutRow { onEvent(it) }
        Spacer(modifier = Modifier.height(72.dp))
    }
}

@Composable
fun AccountOptionsList(options: List<AccountOption>, onEvent: (AccountEvent) -> Unit) {
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows follow the list order. The option whose label is account_option_preferences becomes
        // a section header instead of a clickable row.
        options.forEach { option ->
            if (option.labelRes() == R.string.account_option_preferences) {
                PreferencesOptionRow(option)
            } else {
                AccountOptionRow(option = option, onEvent = onEvent)
            }
        }
    }
}

/**
 * Dispatches on category first, then on label. A label only fires an event under its own category.
 * For example, account_option_appearance with category ACCOUNT sends nothing, and any unmatched
 * pair produces a click with no event.
 */
@Composable
fun AccountOptionRow(option: AccountOption, onEvent: (AccountEvent) -> Unit) {
    val option1 = stringResource(id = option.labelRes())
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                when (option.category()) {
                    MenuCategory.ACCOUNT -> {
                        when (option.labelRes()) {
                            R.string.account_option_account -> onEvent(AccountEvent.Account)
                            R.string.account_option_my_access -> onEvent(AccountEvent.MyAccess)
                            // The salto_ks_lock label maps to the ElsaNixLock event.
                            R.string.account_option_salto_ks_lock -> onEvent(AccountEvent.ElsaNixLock)
                        }
                    }

                    MenuCategory.PREFERENCES -> {
                        when (option.labelRes()) {
                            R.string.account_option_preferences_calls -> onEvent(AccountEvent.Calls)
                            R.string.account_option_preferences_activity_messages -> onEvent(AccountEvent.ActivityMessages)
                            R.string.account_option_preferences_away_message -> onEvent(AccountEvent.AwayMessage)
                            R.string.account_option_appearance -> onEvent(AccountEvent.Appearance)
                        }
                    }

                    else -> {}
                }
            }
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = option1,
            color = AppTheme.colors.surface.onSurface(),
            style = AppTheme.typography.body,
        )
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right_unselected),
            contentDescription = "Chevron Icon",
            tint = AppTheme.colors.icon.tint(),
        )
    }
}

/**
 * Draws a divider plus a non-clickable subtitle. For any label other than
 * account_option_preferences it draws nothing, which repeats the check made by AccountOptionsList.
 */
@Composable
fun PreferencesOptionRow(option: AccountOption) {
    val title = stringResource(id = option.labelRes())
    if (option.labelRes() == R.string.account_option_preferences) {
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 12.dp),
            style = AppTheme.typography.subtitle,
            color = AppTheme.colors.surface.onSurfaceVariant(),
        )
    }
}

/**
 * All three link rows use the private String overload of AccountOptionRow, which takes a label and
 * a click lambda rather than an AccountOption.
 */
@Composable
private fun AboutSection(isProdEnvironment: Boolean, onEvent: (AccountEvent) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.about),
            style = AppTheme.typography.subtitle,
            color = AppTheme.colors.surface.onSurfaceVariant(),
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        )
        // The trailing lambda is the onClick parameter. Overload resolution picks the private
        // version because the first argument is a String.
        AccountOptionRow(stringResource(R.string.account_preferences_contact_support)
        ) {
            onEvent(AccountEvent.ContactSupport)
        }
        AccountOptionRow(stringResource(R.string.privacy_policy)
        ) {
            onEvent(AccountEvent.PrivacyPolicy)
        }
        AccountOptionRow(stringResource(R.string.terms_of_service)
        ) {
            onEvent(AccountEvent.TermsOfService)
        }

        // Not clickable; it only shows version text.
        AppVersionRow(isProdEnvironment)
    }
}

@Composable
private fun AppVersionRow(isProdEnvironment: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes the label take all the free width, pushing the version captions to the
        // right end of the row.
        Text(
            text = "Version",
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.surface.onSurface(),
            style = AppTheme.typography.body,
        )
        Text(
            text = "1.53.0",
            color = AppTheme.colors.surface.onSurfaceMuted(),
            style = AppTheme.typography.caption,
        )
        // The bracketed caption appears only when isProdEnvironment is false, with 8 dp of space
        // before it.
        if (!isProdEnvironment) {
            Text(
                text = "(1914135728)",
                color = AppTheme.colors.surface.onSurfaceMuted(),
                modifier = Modifier.padding(start = 8.dp),
                style = AppTheme.typography.caption,
            )
        }
    }
}

@Composable
private fun SignOutRow(onEvent: (AccountEvent) -> Unit) {
    val title = stringResource(R.string.account_preferences_sign_out)
    // Drawn as plain clickable text in the error color, without the chevron used by option rows.
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onEvent(AccountEvent.SignOut) }
            .padding(horizontal = 24.dp, vertical = 12.dp),
        color = AppTheme.colors.surface.error(),
        style = AppTheme.typography.label,
    )
}

/**
 * Same layout as the public AccountOptionRow, but the click runs the supplied lambda instead of
 * mapping category and label to an event.
 */
@Composable
private fun AccountOptionRow(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick.invoke() }
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = AppTheme.colors.surface.onSurface(),
            style = AppTheme.typography.body,
        )
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right_unselected),
            contentDescription = "Chevron Icon",
            tint = AppTheme.colors.icon.tint(),
        )
    }
}
