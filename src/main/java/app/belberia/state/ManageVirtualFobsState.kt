/*
 * Immutable screen state for managing virtual fobs; by default it starts with full-screen loading,
 * no bottom banner, and Google eligibility off.
 */
package app.belberia.state

import com.elnorel.elnorel.feature.account.manage_virtual_fobs.BottomBannerState
import com.elnorel.elnorel.feature.account.manage_virtual_fobs.LoadingState

data class ManageVirtualFobsState(
    val loadingState: LoadingState = LoadingState.SCREEN_LOADING,
    val bottomBannerState: BottomBannerState = BottomBannerState.NONE,
    val isGoogleEligible: Boolean = false
)
