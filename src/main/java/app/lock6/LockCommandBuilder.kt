package app.lock6

/** The lock command builder, under the names that the Halo touchscreen channel and its operations give it. */
typealias LockCommandBuilder = app.ble.lock.CommandBuilder

typealias FeatureFlagPanelUiEvent = app.ble.lock.CommandBuilder
