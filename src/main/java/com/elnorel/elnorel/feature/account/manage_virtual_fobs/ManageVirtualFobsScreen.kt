/*
 * Shows a screen for adding a virtual fob pass to Google Wallet, with the view model owning state
 * and decisions and the composables only rendering and forwarding. The entry composable resolves
 * the view model through Koin and passes three things down: its state, its event handler and its
 * one-time effects flow. Wallet router callbacks are turned into WalletEvent values for the view
 * model. The effects collector reacts to the view model by starting provisioning, saving the blob
 * and leaving, or opening an error sheet. The wallet button and the error sheet's retry both send
 * the same CreateWalletPassClicked event, so a retry restarts the whole flow.
 */
package com.elnorel.elnorel.feature.account.manage_virtual_fobs

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.support.getActivity
import app.theme.ButterflyThemeAccessor
import app.ui.compose.BmxCircleLoader
import bottomsheet.ConfigurableBottomSheet
import bottomsheet.BmxLoadingBottomSheet
import com.elnorel.elnorel.R
import com.google.wallet.button.WalletButton
import com.galvavel.tapsdk.wallet.WalletRouter
import com.galvavel.tapsdk.wallet.WlWalletErrorReason
import com.galvavel.tapsdk.wallet.WlWalletStatus
import com.galvavel.tapsdk.wallet.WlWalletType
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose
import kotlinx.coroutines.flow.SharedFlow
import app.belberia.state.ManageVirtualFobsState
import org.koin.androidx.compose.koinViewModel
import listeners.WalletCallback

@Composable
fun ManageVirtualFobsScreen(
    onBack: () -> Unit = {},
) {
    // Resolved through Koin, and the bound reference viewModel::handleUiEvent is the single entry
    // point for every WalletEvent raised below, from UI clicks and from wallet callbacks alike.
    val viewModel: ManageVirtualFobsViewModel = koinViewModel()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED by
    // default, so state pushed while the screen is in the background shows up on return.
    val state by viewModel.state.collectAsStateWithLifecycle()

    ManageVirtualFobsScreenContent(
        state = state,
        onBack = onBack,
        onEvent = viewModel::handleUiEvent,
        effects = viewModel.effects,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ManageVirtualFobsScreenContent(
    state: ManageVirtualFobsState,
    onBack: () -> Unit = {},
    onEvent: (WalletEvent) -> Unit = {},
    effects: SharedFlow<ManageVirtualFobsEffect>? = null,
) {
    val context = LocalContext.current

    // Wallet callbacks + connectWallets/refreshWallets registered for the full screen lifetime
    RegisterWalletCallbackEffect(context, onEvent)

    // The error flag lives only in this composition, not in the view model: a ShowError effect
    // sets it, and both actions of the error sheet clear it. Because it uses remember rather than
    // rememberSaveable, it resets to false after a configuration change.
    val showErrorDialog = remember { mutableStateOf(false) }
    // This one scroll state drives the outer scrolling column in ScrollableContent and is also
    // handed to the top bar, so both work from the same scroll position.
    val scrollState = rememberScrollState()

    // One-time effects: add card, save to wallet and go back, show error
    SetupTimeEvents(effects = effects, context = context, onBack = onBack, showErrorDialog = showErrorDialog)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ButterflyThemeAccessor.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BmxTopBarWithBackAndClose(
            state = scrollState,
            title = stringResource(R.string.manage_virtual_fobs_title),
            onBackClick = onBack,
        )

        // weight(1f) gives this box all the height left below the top bar, which is the area the
        // loader centres in and the creating-pass sheet is stacked over.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // SCREEN_LOADING replaces the body with a spinner; any other loading state keeps the
            // body visible.
            if (state.loadingState == LoadingState.SCREEN_LOADING) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    BmxCircleLoader()
                }
            } else {
                ScrollableContent(
                    scrollState = scrollState,
                    state = state,
                    onEvent = onEvent,
                )
            }

            // CREATING_PASS keeps the body rendered underneath and stacks the loading sheet on
            // top, so the screen does not jump when pass creation ends.
            if (state.loadingState == LoadingState.CREATING_PASS) {
                BmxLoadingBottomSheet(
                    title = stringResource(R.string.manage_virtual_fobs_creating_pass_title),
                    message = stringResource(R.string.manage_virtual_fobs_creating_pass_message),
                )
            }
        }
    }

    // Drawn after the Column so the sheet is emitted last and sits above both the body and the
    // creating-pass sheet.
    if (showErrorDialog.value) {
        // Retry hides the sheet first and then sends the same event as the wallet button, so the
        // flow starts over from the view model's side.
        ConfigurableBottomSheet(
            title = stringResource(R.string.manage_virtual_fobs_error_title),
            primaryLabel = stringResource(R.string.try_again),
            onPrimary = {
                showErrorDialog.value = false
                onEvent(WalletEvent.CreateWalletPassClicked)
            },
            onDismiss = { showErrorDialog.value = false }
        )
    }
}

@Composable
private fun ManageVirtualFobsBottomBanner(
    modifier: Modifier = Modifier,
    state: BottomBannerState,
    walletEnabled: Boolean = true,
    onWalletClick: () -> Unit,
) {
    val colors = ButterflyThemeAccessor.colors
    val dimens = ButterflyThemeAccessor.dimens
    val typography = ButterflyThemeAccessor.typography
    Column(
        modifier = modifier
            .shadow(16.dp)
            .fillMaxWidth()
            .background(colors.background.primary)
            .padding(dimens.spacing.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The when is exhaustive over the three banner states; NONE gives null, and then no
        // warning row is drawn at all.
        val bannerText = when (state) {
            BottomBannerState.NONE -> null
            BottomBannerState.NOT_ENOUGH_KEYS -> stringResource(R.string.manage_virtual_fobs_banner_not_enough_keys)
            BottomBannerState.PASS_EXISTS -> stringResource(R.string.manage_virtual_fobs_banner_pass_exists)
        }
        if (bannerText != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(dimens.spacing.small),
                modifier = Modifier.padding(bottom = dimens.spacing.medium),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Warning,
                    contentDescription = stringResource(R.string.warning),
                    tint = colors.warning,
                )
                Text(
                    text = bannerText, color = colors.text.primary, style = typography.body
                )
            }
        }
        // The button shows for NONE and PASS_EXISTS only when Google eligibility is true. For
        // example, PASS_EXISTS with eligibility true draws the warning row and the button, while
        // NOT_ENOUGH_KEYS draws only the warning, whatever the eligibility.
        if (state != BottomBannerState.NOT_ENOUGH_KEYS && walletEnabled) {
            WalletButton(onClick = onWalletClick)
        }
    }
}

@Composable
private fun ScrollableContent(
    scrollState: ScrollState,
    state: ManageVirtualFobsState,
    onEvent: (WalletEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = ButterflyThemeAccessor.dimens
    val colors = ButterflyThemeAccessor.colors
    val typography = ButterflyThemeAccessor.typography

    // The outer column scrolls with the shared state, so its position is what the top bar
    // receives.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The text and image block has its own remembered scroll state, separate from the one
        // given to the top bar, and the banner follows it inside the outer column.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.manage_virtual_fobs_subtitle),
                    style = typography.titleMedium,
                    color = colors.text.primary,
                    modifier = Modifier.padding(dimens.spacing.medium)
                )
                Image(
                    painter = painterResource(R.drawable.google_wallet),
                    contentDescription = stringResource(R.string.manage_virtual_fobs_google_wallet_image_content_description)
                )
            }

            Text(
                text = stringResource(R.string.manage_virtual_fobs_body),
                style = typography.body,
                color = colors.text.primary,
                modifier = Modifier.padding(dimens.spacing.medium)
            )
        }

        // Eligibility comes straight from state.isGoogleEligible and decides, with the banner
        // state, whether the wallet button appears.
        ManageVirtualFobsBottomBanner(
            state = state.bottomBannerState,
            walletEnabled = state.isGoogleEligible,
            onWalletClick = { onEvent(WalletEvent.CreateWalletPassClicked) },
        )
    }
}

@Composable
private fun SetupTimeEvents(
    effects: SharedFlow<ManageVirtualFobsEffect>?,
    context: Context,
    onBack: () -> Unit,
    showErrorDialog: MutableState<Boolean>,
) {
    // With a null flow, which is the default of the content composable, no collector is launched
    // and no effect is ever handled.
    effects?.let { flow ->
        LaunchedEffect(flow, context) {
            flow.collect { event ->
                when (event) {
                    is ManageVirtualFobsEffect.StartGoogleWalletProvisioning -> {
                        // When getActivity returns null, the add-card request is skipped without
                        // any event or error being reported.
                        context.getActivity()?.let { WalletRouter.addCard(it, WlWalletType.GoogleWalletType) }
                    }

                    is ManageVirtualFobsEffect.SaveToWallet -> {
                        context.getActivity()?.let {
                            WalletRouter.saveToWallet(it, event.blob, WlWalletType.GoogleWalletType)
                        }
                        // onBack runs right after the save request, whether or not an activity was
                        // found, so the screen always closes once a SaveToWallet effect arrives.
                        onBack()
                    }

                    is ManageVirtualFobsEffect.ShowError -> {
                        // This only raises the flag; the sheet itself is drawn by the content
                        // composable on its next recomposition.
                        showErrorDialog.value = true
                    }
                }
            }
        }
    }
}

/**
 * Registers wallet callbacks and initializes the wallet router for the full lifetime
 * of [ManageVirtualFobsScreenContent]. The cleanup [DisposableEffectResult] calls
 * [WalletRouter.refreshWallets] when the screen leaves composition.
 */
@Composable
private fun RegisterWalletCallbackEffect(
    context: Context,
    onEvent: (WalletEvent) -> Unit,
) {
    // The activity is a key of the effect below, so a change of activity disposes the old
    // registration and connects again with the new one.
    val activity = context.getActivity()
    DisposableEffect(activity, onEvent) {
        // Without an activity nothing is connected, and the dispose block does nothing.
        if (activity == null) return@DisposableEffect onDispose { }
        // Every callback except the launch request is only turned into a WalletEvent for the view
        // model. The launch request is handled here because it needs the activity directly.
        val callback = object : WalletCallback {
            override fun onWalletStatusChanged(
                status: WlWalletStatus,
                reason: WlWalletErrorReason,
                message: String,
                walletType: WlWalletType,
            ) {
                onEvent(
                    WalletEvent.WalletError(status, reason, message, walletType)
                )
            }

            override fun onWalletAdded(walletType: WlWalletType) {
                onEvent(WalletEvent.ProvisioningPending(walletType))
            }

            override fun onProvisioningBlob(provisioningBlob: String, walletType: WlWalletType) {
                onEvent(WalletEvent.ProvisioningReady(provisioningBlob, walletType))
            }

            override fun onCardEligibilityChanged(isEligible: Boolean, walletType: WlWalletType) {
                onEvent(WalletEvent.EligibilityResult(isEligible, walletType))
            }

            override fun onWalletLaunchRequested(shouldBeProvisioned: Boolean, walletType: WlWalletType) {
                // The wallet opens only when the SDK asks for the Google type and says
                // provisioning is wanted; every other combination is ignored.
                if (walletType == WlWalletType.GoogleWalletType && shouldBeProvisioned) {
                    WalletRouter.openWallet(activity, WlWalletType.GoogleWalletType)
                }
            }
        }
        // Only the Google wallet type is connected, the same single type that every later
        // WalletRouter call in this file uses.
        WalletRouter.connectWallets(
            activity,
            callback,
            listOf(WlWalletType.GoogleWalletType),
            true
        )
        // This also runs before the effect re-runs with new keys, so each reconnect is preceded by
        // a refresh for the Google type.
        onDispose {
            WalletRouter.refreshWallets(activity, listOf(WlWalletType.GoogleWalletType))
        }
    }
}
