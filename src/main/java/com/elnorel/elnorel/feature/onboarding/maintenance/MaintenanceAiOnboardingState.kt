package com.elnorel.elnorel.feature.onboarding.maintenance

enum class MaintenanceAiOnboardingState {
    /**
     * Shows the banner
     */
    BANNER,

    /**
     * Shows the badge
     */
    BADGE,

    /**
     * Do not show anything.
     */
    DISMISSED;

    companion object {

        /**
         * A null, never-stored or unrecognized name falls back to BANNER.
         */
        fun fromName(name: String?): MaintenanceAiOnboardingState =
            values().find { it.name == name } ?: BANNER

    }
}
