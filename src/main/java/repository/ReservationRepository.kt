package repository

/** The reservations repository under the name that its implementation gives it. */
typealias ReservationRepository = account.terms.ReservationRepository
