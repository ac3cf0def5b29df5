package com.oblevex.justinmobile.sdk.common

/**
 * Options for unlocking the cilinder.
 *
 * @property unlockingMode Unlocking mode.
 * @property technologyVersion Technology version to be used.
 */
class UnlockingParams(
    val unlockingMode: UnlockingMode,
    val technologyVersion: TechnologyVersion) {

    /**
     * When no setter is called, build gives STANDARD_MODE with V1. Each setter returns this same
     * builder so calls can be chained.
     */
    data class Builder(
        private var unlockingMode: UnlockingMode = UnlockingMode.STANDARD_MODE,
        private var technologyVersion: TechnologyVersion = TechnologyVersion.V1,
    ) {

        fun unlockingMode(unlockingMode: UnlockingMode) = apply { this.unlockingMode = unlockingMode }

        fun technologyVersion(technologyVersion: TechnologyVersion) = apply { this.technologyVersion = technologyVersion }

        /**
         * Each call creates a new UnlockingParams from the current values, so the builder can be
         * reused.
         */
        fun build() = UnlockingParams(unlockingMode, technologyVersion)
    }

}
