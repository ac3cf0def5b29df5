package app.repository

/** The delivery-pass service that the delivery-pass view models resolve, under the name the repository module gives it. */
typealias ClientRepository = account.terms.DeliveryPassService
