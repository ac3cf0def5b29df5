/*
 * Events of the developer consent panel, in three groups: clearing the stored consent, editing one
 * region override, and editing opt-in and opt-out region lists, each with its own draft text and a
 * shared reset.
 */
package com.elnorel.elnorel.feature.developer.consent

/**
 * What the consent panel's controls send to [ConsentPanelViewModel.handleUiEvent].
 */
sealed interface ConsentPanelUiEvent {
    data object ClearConsent : ConsentPanelUiEvent
    /**
     * The Set and Add events carry no text of their own, so they act on what the matching Changed
     * events delivered before.
     */
    data class RegionOverrideChanged(val text: String) : ConsentPanelUiEvent
    data object SetRegionOverride : ConsentPanelUiEvent
    data object ClearRegionOverride : ConsentPanelUiEvent
    data class OptInDraftChanged(val text: String) : ConsentPanelUiEvent
    data object AddOptInRegion : ConsentPanelUiEvent
    data class OptInRegionRemoved(val code: String) : ConsentPanelUiEvent
    data class OptOutDraftChanged(val text: String) : ConsentPanelUiEvent
    data object AddOptOutRegion : ConsentPanelUiEvent
    data class OptOutRegionRemoved(val code: String) : ConsentPanelUiEvent
    data object ResetRegions : ConsentPanelUiEvent
}
