/*
 * Actions for the virtual-fob screen: start pass creation, show content with an optional banner
 * state, or record eligibility.
 */
package com.elnorel.elnorel.feature.account.manage_virtual_fobs

import app.callback.Action

sealed interface ManageVirtualFobsEvent : Action {

    data object CreateWalletPass : ManageVirtualFobsEvent

    data class ShowContent(val bottomBannerState: BottomBannerState? = null) :
        ManageVirtualFobsEvent

    data class SetGoogleEligible(val isEligible: Boolean) : ManageVirtualFobsEvent

}
