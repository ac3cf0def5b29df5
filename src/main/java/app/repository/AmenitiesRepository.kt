package app.repository

/** The amenities repository that AmenitiesRepositoryImpl implements. */
typealias AmenitiesRepository = account.terms.AmenityService
