package dispatchers

/** The app's dispatchers (app.logging2) under the names that these classes give them. */
typealias DispatcherProvider = app.logging2.DispatcherProvider
typealias CoroutineDispatchers = app.logging2.DispatcherProvider
