package logging

/** The lock kit's log calls go to [Logger2]. */
typealias DKLogger = Logger2
