/*
 * Holds the consent panel's state as one immutable data class, so a change means building a new
 * value, for example with copy.
 */
package consent.panel

/**
 * A null Boolean means not yet known; each draft starts empty with its validity flag false.
 */
data class ConsentPanelUiState(
    val analyticsConsent: Boolean? = null,
    val mustOptIn: Boolean? = null,
    val mustAllowOptOut: Boolean? = null,
    val localeRegionCodes: Set<String> = emptySet(),
    val ipRegionCodes: Set<String> = emptySet(),
    val effectiveRegionCodes: Set<String> = emptySet(),
    val optInRegions: List<String> = emptyList(),
    val optOutRegions: List<String> = emptyList(),

    val optInDraft: String = "",
    val optOutDraft: String = "",
    val isOptInDraftValid: Boolean = false,
    val isOptOutDraftValid: Boolean = false,
    val regionOverride: String? = null,
    val regionOverrideDraft: String = "",
    val isRegionOverrideDraftValid: Boolean = false
)
