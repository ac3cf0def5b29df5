package app.repository

/** The contacts repository that AndroidContactsRepositoryImpl implements. */
typealias AndroidContactsRepository = account.terms.ReservationFilter
