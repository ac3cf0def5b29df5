package app.repository

/** The remote-config feature flags with their local overrides. */
typealias RemoteConfigRepository = account.terms.FeatureFlagRepository
