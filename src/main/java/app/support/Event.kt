package app.support

/** A value handled once, as the app's LiveData events carry it. */
typealias Event<T> = com.elnorel.elnorel.utils.Event<T>
