package debug

/** The app's message log ([logging.Logger2]) under the name that these classes give it. */
typealias Logger = logging.Logger2
