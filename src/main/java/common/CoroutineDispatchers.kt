package common

/** The app's dispatchers under the name that these classes give them. */
typealias CoroutineDispatchers = app.logging2.DispatcherProvider
