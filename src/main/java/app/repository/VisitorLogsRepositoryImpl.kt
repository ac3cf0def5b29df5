package app.repository

/** The visitor log repository, which is its own implementation. */
typealias VisitorLogsRepositoryImpl = account.terms.DorneLorRepository
