package app.repository

/** The delivery-pass repository, which implements ClientRepository. */
typealias ClientRepositoryImpl = account.terms.DeliveryPassRepository
