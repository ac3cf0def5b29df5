package featureflag

/**
 * An event of the feature flag panel; the lock SDK's utilities log under its name.
 */
interface FeatureFlagPanelUiEvent
