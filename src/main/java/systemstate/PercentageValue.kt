package systemstate

/** A percentage that a lock reports in one unsigned byte (0..100), such as its battery level. */
typealias PercentageValue = UByte
