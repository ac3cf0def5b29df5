/*
 * Defines the actions a consent state reducer can receive: raw text drafts, nullable consent
 * flags, the configured opt-in and opt-out region lists with an optional override, and the region
 * code sets derived from locale and IP.
 */
package com.elnorel.elnorel.feature.developer.consent

import app.callback.Action

sealed interface ConsentAction : Action {
    data class SetOptInDraft(val text: String) : ConsentAction
    data class SetOptOutDraft(val text: String) : ConsentAction
    data class SetRegionOverrideDraft(val text: String) : ConsentAction
    data class SetMustOptIn(val mustOptIn: Boolean?) : ConsentAction
    data class SetMustAllowOptOut(val mustAllowOptOut: Boolean?) : ConsentAction
    data class SetConsentStatus(val analyticsConsent: Boolean?) : ConsentAction

    data class SetRegions(
        val optInRegions: List<String>,
        val optOutRegions: List<String>,
        val regionOverride: String?,
    ) : ConsentAction

    /**
     * Carries the locale, IP and effective region code sets in one action.
     */
    data class SetDerivedRegions(
        val localeRegionCodes: Set<String>,
        val ipRegionCodes: Set<String>,
        val effectiveRegionCodes: Set<String>,
    ) : ConsentAction
}
