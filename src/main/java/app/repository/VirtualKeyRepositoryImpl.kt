package app.repository

/** The virtual key repository, which is its own implementation. */
typealias VirtualKeyRepositoryImpl = account.terms.VirtualKeyRepository
