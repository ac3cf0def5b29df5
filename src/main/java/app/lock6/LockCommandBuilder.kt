package app.lock6

/** The steps' command builder, under the names that the Halo touchscreen channel and its operations give it. */
typealias LockCommandBuilder = ble.auth.CommandBuilder

typealias FeatureFlagPanelUiEvent = ble.auth.CommandBuilder
