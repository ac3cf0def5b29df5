package x8

/** The app log under the name that these classes give it. */
typealias Logger = logging3.AppLogger
