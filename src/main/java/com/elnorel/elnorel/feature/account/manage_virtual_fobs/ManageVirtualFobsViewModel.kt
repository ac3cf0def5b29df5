/*
 * Drives the screen that swaps the user's Google Wallet virtual fob: it reports whether a fob
 * already exists, turns wallet SDK callbacks into state changes and one-shot effects, and runs the
 * backend delete-and-create. State changes go through dispatcher.dispatch into reducer, while
 * one-off UI actions travel on the effects flow. A typical run is CreateWalletPassClicked emitting
 * StartGoogleWalletProvisioning, then ProvisioningPending setting CREATING_PASS, then
 * ProvisioningReady replacing the fob on the backend and emitting SaveToWallet with the returned
 * url. SDK and backend failures both end in handleFailure, which emits ShowError and puts the
 * screen back to content.
 */
package com.elnorel.elnorel.feature.account.manage_virtual_fobs

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.belberia.state.ManageVirtualFobsState
import app.support.TenantHolder
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.VirtualFobRepository
import com.galvavel.tapsdk.wallet.WlWalletType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.asSharedFlow
import logging3.AppLogger
import java.util.concurrent.CancellationException

/**
 * ViewModel for the Manage Virtual Fobs screen.
 *
 * On init, loads the current user's Google devices and shows [BottomBannerState.PASS_EXISTS]
 * when any of them already has a virtual fob.
 *
 * When a Google Wallet provisioning blob is ready, existing virtual fobs are deleted, a new one
 * is created on the backend and [ManageVirtualFobsEffect.SaveToWallet] is emitted.
 */
class ManageVirtualFobsViewModel(
    private val virtualFobRepository: VirtualFobRepository,
    private val applicationContext: Context,
) : BaseViewModel<ManageVirtualFobsState, ManageVirtualFobsEvent>(
    initialState = ManageVirtualFobsState(),
) {

    /**
     * Effects are one-shot: with replay 0 a collector that subscribes late misses earlier effects,
     * and an emit made while nobody collects is dropped. While a collector is active, up to 10
     * effects can wait in the buffer before emit suspends.
     */
    private val mutableEffects =
        MutableSharedFlow<ManageVirtualFobsEffect>(replay = 0, extraBufferCapacity = 10)
    /**
     * Read-only view for the UI, so only this class can emit effects.
     */
    val effects: SharedFlow<ManageVirtualFobsEffect> = mutableEffects.asSharedFlow()

    init {
        AppLogger.uiLogger.logInfo(TAG, "init: checking existing Google devices")
        // The device lookup runs on Dispatchers.IO; because a failed lookup returns an empty list,
        // the screen still moves to content, just without the pass-exists banner.
        viewModelScope.launch(Dispatchers.IO) {
            val deviceIds = getDeviceIdsWithVirtualFob()
            AppLogger.uiLogger.logInfo(TAG, "init: device ids with fob count=${deviceIds.size}, ids=$deviceIds")
            if (deviceIds.isNotEmpty()) {
                AppLogger.uiLogger.logInfo(TAG, "init: dispatching ShowContent(PASS_EXISTS)")
                dispatcher.dispatch(ManageVirtualFobsEvent.ShowContent(BottomBannerState.PASS_EXISTS))
            } else {
                AppLogger.uiLogger.logInfo(TAG, "init: dispatching ShowContent(NONE)")
                dispatcher.dispatch(ManageVirtualFobsEvent.ShowContent())
            }
        }
    }

    /**
     * Returns ids of the current user's Google devices that have a virtual fob,
     * or an empty list when loading the devices fails.
     */
    private suspend fun getDeviceIdsWithVirtualFob(): List<String> {
        AppLogger.uiLogger.logDebug(TAG, "getDeviceIdsWithVirtualFob: fetching current user Google devices")
        // fold maps the Result: devices A with a fob id and B with null give a list holding only
        // A's id, and any failure gives an empty list, which callers cannot tell apart from having
        // no fobs.
        return virtualFobRepository.getCurrentUserGoogleDevices().fold(
            onSuccess = { devices ->
                val deviceIdsWithFob = devices.filter { it.virtualFobId != null }.map { it.id }
                AppLogger.uiLogger.logDebug(
                    TAG,
                    "getDeviceIdsWithVirtualFob: success, devices=${devices.size}, deviceIdsWithFob=${deviceIdsWithFob.size}",
                )
                deviceIdsWithFob
            },
            onFailure = { e ->
                AppLogger.uiLogger.logWarning(e, TAG, "getDeviceIdsWithVirtualFob: failed")
                emptyList()
            },
        )
    }

    /** On failure: emit [ManageVirtualFobsEffect.ShowError] and dispatch [ManageVirtualFobsEvent.ShowContent]. */
    private fun handleFailure() {
        AppLogger.uiLogger.logWarningMessage(TAG, "handleFailure: emitting ShowError, dispatching ShowContent")
        // A new coroutine on viewModelScope, so this works when called from inside the IO
        // coroutine's catch; emitting before dispatching sends the error effect before the loading
        // state is cleared.
        viewModelScope.launch {
            mutableEffects.emit(ManageVirtualFobsEffect.ShowError)
            dispatcher.dispatch(ManageVirtualFobsEvent.ShowContent())
        }
    }

    /**
     * Handles wallet events.
     *
     * - [WalletEvent.CreateWalletPassClicked]: emit [ManageVirtualFobsEffect.StartGoogleWalletProvisioning].
     * - [WalletEvent.EligibilityResult]: store the Google Wallet eligibility.
     * - [WalletEvent.ProvisioningPending]: dispatch [ManageVirtualFobsEvent.CreateWalletPass].
     * - [WalletEvent.ProvisioningReady]: delete existing virtual fobs, create a new one on the backend,
     *   then emit [ManageVirtualFobsEffect.SaveToWallet].
     * - [WalletEvent.WalletError]: emit [ManageVirtualFobsEffect.ShowError] and reset UI.
     */
    fun handleUiEvent(event: WalletEvent) {
        when (event) {
            is WalletEvent.CreateWalletPassClicked -> {
                AppLogger.uiLogger.logInfo(TAG, "handleUiEvent: CreateWalletPassClicked, emitting StartGoogleWalletProvisioning")
                // Only an effect is emitted here; the loading state changes later, when the SDK
                // reports ProvisioningPending.
                viewModelScope.launch {
                    mutableEffects.emit(ManageVirtualFobsEffect.StartGoogleWalletProvisioning)
                }
            }
            is WalletEvent.EligibilityResult -> {
                AppLogger.uiLogger.logDebug(
                    TAG,
                    "handleUiEvent: EligibilityResult isEligible=${event.isEligible} walletType=${event.walletType}",
                )
                // Only WlWalletType.GoogleWalletType results change state. Results for other wallet types are
                // logged and ignored.
                if (event.walletType == WlWalletType.GoogleWalletType) {
                    dispatcher.dispatch(ManageVirtualFobsEvent.SetGoogleEligible(event.isEligible))
                }
            }
            is WalletEvent.ProvisioningPending -> {
                AppLogger.uiLogger.logDebug(TAG, "handleUiEvent: ProvisioningPending walletType=${event.walletType}")
                // Provisioning results for other wallet types are logged and otherwise ignored, as
                // with eligibility.
                if (event.walletType == WlWalletType.GoogleWalletType) {
                    dispatcher.dispatch(ManageVirtualFobsEvent.CreateWalletPass)
                }
            }
            is WalletEvent.ProvisioningReady -> {
                AppLogger.uiLogger.logDebug(
                    TAG,
                    "handleUiEvent: ProvisioningReady blobLength=${event.provisioningBlob.length} walletType=${event.walletType}",
                )
                // The early return skips all backend work for other wallet types and leaves state
                // untouched.
                if (event.walletType != WlWalletType.GoogleWalletType) {
                    return
                }
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        // The id under the first key is preferred and the second key is the
                        // fallback; takeIf turns a stored empty string into null so it counts as
                        // missing.
                        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        val userDeviceId = prefs
                            .getString("register_device_graphql_id_on_server", null)
                            ?.takeIf { it.isNotEmpty() }
                        val legacyDeviceId = prefs
                            .getString("register_device_id_on_server", null)
                            ?.takeIf { it.isNotEmpty() }
                        // At most one of the pair is non-null: first key "abc" and second "42"
                        // give device "abc" and legacy null, so createVirtualFob gets userDeviceId
                        // "abc" and legacyUserDeviceId ""; with only "42" stored the roles swap.
                        // Neither present throws into the catch below.
                        val (device, legacy) = when {
                            userDeviceId != null -> userDeviceId to null
                            legacyDeviceId != null -> null to legacyDeviceId
                            else -> throw Exception("No user device id found")
                        }
                        // A missing tenant also throws before any repository call, so nothing is
                        // fetched or deleted.
                        val tenantId = TenantHolder.getCurrentTenant()?.id
                            ?: throw Exception("No tenant id found")

                        // Existing fobs are deleted before the new one is created. If the delete
                        // fails, getOrThrow throws and no fob is created. If the device fetch
                        // fails, getOrThrow throws as well and no fob is created.
                        val deviceIdsWithFob = virtualFobRepository.getCurrentUserGoogleDevices().getOrThrow()
                            .filter { it.virtualFobId != null }.map { it.id }
                        // The delete call is skipped when no device has a fob, so deleteVirtualFob
                        // is only handed a non-empty list.
                        if (deviceIdsWithFob.isNotEmpty()) {
                            AppLogger.uiLogger.logDebug(
                                TAG,
                                "handleUiEvent ProvisioningReady: deleting ${deviceIdsWithFob.size} virtual fob(s) (device ids: $deviceIdsWithFob)",
                            )
                            virtualFobRepository.deleteVirtualFob(deviceIdsWithFob).getOrThrow()
                        }

                        AppLogger.uiLogger.logDebug(
                            TAG,
                            "handleUiEvent ProvisioningReady: creating virtual fob tenantId=$tenantId userDeviceId=$device legacyUserDeviceId=$legacy",
                        )
                        // getOrThrow unwraps the url that SaveToWallet carries; a failed create
                        // result is thrown and handled by the catch.
                        val url = virtualFobRepository.createVirtualFob(
                            deviceProvisioningBlob = event.provisioningBlob,
                            tenantId = tenantId,
                            userDeviceId = device.orEmpty(),
                            legacyUserDeviceId = legacy.orEmpty(),
                        ).getOrThrow()
                        AppLogger.uiLogger.logDebug(TAG, "handleUiEvent ProvisioningReady: createVirtualFob success, emitting SaveToWallet (UI will launch wallet then navigate back)")
                        mutableEffects.emit(ManageVirtualFobsEffect.SaveToWallet(url))
                        // SaveToWallet is emitted first so the UI gets the url before the loading
                        // indicator is cleared; the emit can suspend here if the effect buffer is
                        // full.
                        dispatcher.dispatch(ManageVirtualFobsEvent.ShowContent())
                    } catch (e: Throwable) {
                        // Cancellation, such as the scope being cancelled when the ViewModel is
                        // cleared, is rethrown so the coroutine ends instead of reporting an
                        // error.
                        if (e is CancellationException) throw e
                        AppLogger.uiLogger.logWarning(e, TAG, "handleUiEvent ProvisioningReady: backend or delete failed")
                        handleFailure()
                    }
                }
            }
            is WalletEvent.WalletError -> {
                AppLogger.uiLogger.logWarningMessage(
                    TAG,
                    "handleUiEvent: WalletError status=${event.status} reason=${event.reason} message=${event.message} walletType=${event.walletType}",
                )
                // Unlike the other branches, this one does not check walletType, so an error for
                // any wallet type resets the screen and shows the error.
                handleFailure()
            }
        }
    }

    /**
     * Only copies the state: SetGoogleEligible sets the flag, CreateWalletPass switches to
     * CREATING_PASS, and ShowContent switches to CONTENT, keeping the current banner when its own
     * bottomBannerState is null. The when has no else branch, so a new event subtype needs a
     * branch here.
     */
    override fun reducer(state: ManageVirtualFobsState, action: ManageVirtualFobsEvent): ManageVirtualFobsState {
        AppLogger.uiLogger.logDebug(TAG, "reducer: action=$action")
        return when (action) {
            is ManageVirtualFobsEvent.SetGoogleEligible -> state.copy(isGoogleEligible = action.isEligible)
            is ManageVirtualFobsEvent.CreateWalletPass -> state.copy(loadingState = LoadingState.CREATING_PASS)
            is ManageVirtualFobsEvent.ShowContent -> state.copy(
                loadingState = LoadingState.CONTENT,
                bottomBannerState = action.bottomBannerState ?: state.bottomBannerState,
            )
        }
    }

    private companion object {
        /**
         * Tag passed with each log call in this class.
         */
        private const val TAG = "ManageVirtualFobsVM"
    }
}
