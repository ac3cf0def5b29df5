package app.repository

/** The account preferences repository that AccountPreferencesRepositoryImpl implements. */
typealias AccountPreferencesRepository = account.terms.RequestService
