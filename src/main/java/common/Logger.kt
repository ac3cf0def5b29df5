package common

/** The app's Koin-provided logger, under the name that the app module binds it by. */
typealias Logger = app.logging2.ApiContextProvider
