package app.consent.usecase

/** The consent use case, under the package that the consent view model imports it from. */
typealias ConsentUseCase = app.rating.ConsentUseCase
